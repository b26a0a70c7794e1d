/*
 * An EditText that tells an optional listener when the paste item of its text context menu is
 * chosen, then lets the normal paste run.
 */
package cn.welretix.lyrics.utli;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

public class PasteEditText extends AppCompatEditText{
    public PasteEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public interface OnPasteListener{
        void onPaste();
    }

    private OnPasteListener pasteListener;

    public void setPasteListener(OnPasteListener pasteListener){
        this.pasteListener = pasteListener;
    }

    @Override
    public boolean onTextContextMenuItem(int id) {
        // The listener runs before super performs the paste, so it sees the text as it was before
        // the paste.
        if (id == android.R.id.paste) {
            if (pasteListener!=null){
                pasteListener.onPaste();
            }
        }
        return super.onTextContextMenuItem(id);
    }
}
