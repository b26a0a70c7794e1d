/*
 * Title-less dialog with a transparent window around a given layout, plus chainable helpers that
 * bind views of that layout by id. Several methods are aliases: the click-listener setters all
 * reach setOnClickListener, and the dismiss setters all reach setDismissId.
 */
package cn.welretix.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.LayoutRes;

public class DialogBuilder extends Dialog {

    public interface DialogClickListener {
        void onClick(View v, DialogBuilder d);
    }

    private DialogBuilder(Context context, int layoutId) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(layoutId);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public static DialogBuilder create(Context context, @LayoutRes int layoutId) {
        return new DialogBuilder(context, layoutId);
    }

    public void setWidth(int width) {
        getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Looks the id up in the dialog's content. T is inferred from the caller's assignment, so a
     * mismatched type fails with a ClassCastException at the call site.
     */
    public <T extends View> T findView(int id) {
        return findViewById(id);
    }

    public <T extends View> T getView(int id) {
        return findView(id);
    }

    /**
     * Each id must name a view in the layout. One listener serves all the given ids; it receives
     * the clicked view and this dialog, so it can tell the views apart and dismiss the dialog.
     */
    public DialogBuilder setOnClickListener(DialogClickListener listener, int... ids) {
        for (int id : ids) {
            findView(id).setOnClickListener(v -> listener.onClick(v, this));
        }
        return this;
    }

    public DialogBuilder setOnViewClickListener(DialogClickListener listener, int... ids) {
        return setOnClickListener(listener, ids);
    }

    public DialogBuilder setClickListener(DialogClickListener listener, int... ids) {
        return setOnClickListener(listener, ids);
    }

    public DialogBuilder setConfirmListener(DialogClickListener listener, int... ids) {
        return setOnClickListener(listener, ids);
    }

    public DialogBuilder setDismissId(int id) {
        // Tapping the view only closes the dialog, and any click listener set earlier on that view
        // is replaced.
        findView(id).setOnClickListener(v -> dismiss());
        return this;
    }

    public DialogBuilder setCancelView(int id) {
        return setDismissId(id);
    }

    public DialogBuilder setDismissView(int id) {
        return setDismissId(id);
    }

    public DialogBuilder setDismissClick(int id) {
        return setDismissId(id);
    }

    public DialogBuilder setCancelButton(int id) {
        return setDismissId(id);
    }

    public DialogBuilder setDismissOnClick(int id) {
        return setDismissId(id);
    }

    /**
     * Alpha runs from 0 for invisible to 1 for opaque.
     */
    public void setViewAlpha(int id, float alpha) {
        findView(id).setAlpha(alpha);
    }
}
