/*
 * Draws a divider after each RecyclerView item whose adapter position falls between startSkip and
 * itemCount-1-endSkip. The divider is either the theme's listDivider drawable or, after setColor
 * or setColorWithOffsets, a solid painted rectangle. getItemOffsets reserves the gap below each
 * item in a vertical list, or to its right in a horizontal one, and onDraw paints into that gap.
 * Setting a color clears the drawable, so from then on only the paint path runs. The drawable path
 * sizes the gap by the drawable's intrinsic size; the paint path uses dividerSize and dp insets.
 */
package cn.welretix.common.decoration;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {

  /**
   * Read once in the constructor to load the theme's default list divider.
   */
  private static final int[] ATTRS = new int[]{android.R.attr.listDivider};
  private Context context;
  private Drawable divider;
  /**
   * Counts of leading and trailing positions that get no divider. With 10 items, startSkip 0 and
   * endSkip 1, positions 0..8 get one and the last item does not.
   */
  private int startSkip;
  private int endSkip;
  private Paint dividerPaint;
  private int dividerSize;
  private int orientation;

  /**
   * Pixel insets, converted from dp, that shorten the painted line at its start and end. They are
   * used only by the paint path.
   */
  private int leadingOffset;
  private int trailingOffset;

  /**
   * Scratch rectangle reused for every child on each draw rather than allocated per child.
   */
  private Rect bounds = new Rect();

  public DividerItemDecoration(Context context, int orientation) {
    this(context, orientation, 0, 1);
  }

  public DividerItemDecoration(Context context, int orientation, int startSkip, int endSkip) {
    this.context = context;
    this.startSkip = startSkip;
    this.endSkip = endSkip;
    // Validates and throws on a bad orientation before the drawable is loaded.
    setOrientation(orientation);

    TypedArray styledAttrs = context.obtainStyledAttributes(ATTRS);
    // This is null if the theme defines no listDivider. With no paint set either, getItemOffsets
    // reserves nothing and onDraw returns at once.
    divider = styledAttrs.getDrawable(0);
    styledAttrs.recycle();
  }

  /**
   * Draws vertical lines along each item's right edge; onDraw uses it for horizontal lists.
   */
  private void drawVertical(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
    canvas.save();
    final int top;
    final int bottom;
    // When the list clips to padding, lines are clipped and limited to the padded area; otherwise
    // they span the full height.
    if (parent.getClipToPadding()) {
      top = parent.getPaddingTop();
      bottom = parent.getHeight() - parent.getPaddingBottom();
      canvas.clipRect(parent.getPaddingLeft(), top,
          parent.getWidth() - parent.getPaddingRight(), bottom);
    } else {
      top = 0;
      bottom = parent.getHeight();
    }

    final int childCount = parent.getChildCount();
    // With an empty adapter this is -1, so no child passes the range check.
    final int endEdge = state.getItemCount() - 1;
    for (int childIndex = 0; childIndex < childCount; childIndex++) {
      final View child = parent.getChildAt(childIndex);
      // A child with no adapter position yields -1 here, which fails the check whenever startSkip
      // is 0 or more.
      final int childAdapterPosition = parent.getChildAdapterPosition(child);
      if (childAdapterPosition >= startSkip && childAdapterPosition <= endEdge - endSkip) {
        if (divider != null) {
          parent.getDecoratedBoundsWithMargins(child, bounds);
          // Adds the translation so the line follows an item while it animates.
          final int right = bounds.right + Math.round(child.getTranslationX());
          final int left = right - divider.getIntrinsicWidth();
          divider.setBounds(left, top, right, bottom);
          divider.draw(canvas);
        }

        if (dividerPaint != null) {
          final RecyclerView.LayoutParams layoutParams =
              (RecyclerView.LayoutParams) child.getLayoutParams();
          final int left;
          final int right;
          // The paint path measures from the child's edge plus its margin, not from the decorated
          // bounds.
          left = child.getRight() + layoutParams.rightMargin;
          right = left + dividerSize;
          canvas.drawRect(left, top + leadingOffset, right, bottom - trailingOffset, dividerPaint);
        }
      }
    }
    canvas.restore();
  }

  private void drawHorizontal(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
    canvas.save();
    final int left;
    final int right;

    if (parent.getClipToPadding()) {
      left = parent.getPaddingLeft();
      right = parent.getWidth() - parent.getPaddingRight();
      canvas.clipRect(left, parent.getPaddingTop(),
          right, parent.getHeight() - parent.getPaddingBottom());
    } else {
      left = 0;
      right = parent.getWidth();
    }

    final int childCount = parent.getChildCount();
    final int endEdge = state.getItemCount() - 1;
    for (int childIndex = 0; childIndex < childCount; childIndex++) {
      final View child = parent.getChildAt(childIndex);
      final int childAdapterPosition = parent.getChildAdapterPosition(child);
      if (childAdapterPosition >= startSkip && childAdapterPosition <= endEdge - endSkip) {
        if (divider != null) {
          parent.getDecoratedBoundsWithMargins(child, bounds);
          int bottom = bounds.bottom + Math.round(child.getTranslationY());
          int top = bottom - divider.getIntrinsicHeight();
          divider.setBounds(left, top, right, bottom);
          divider.draw(canvas);
        }

        if (dividerPaint != null) {
          final RecyclerView.LayoutParams layoutParams =
              (RecyclerView.LayoutParams) child.getLayoutParams();
          final int top;
          final int bottom;
          top = child.getBottom() + layoutParams.bottomMargin;
          bottom = top + dividerSize;
          canvas.drawRect(left + leadingOffset, top, right - trailingOffset, bottom, dividerPaint);
        }
      }
    }
    canvas.restore();
  }

  @Override
  public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
    // With neither a drawable nor a paint, no space is reserved.
    if (divider == null && dividerPaint == null) {
      outRect.set(0, 0, 0, 0);
      return;
    }
    final int endEdge = state.getItemCount() - 1;
    final int childAdapterPosition = parent.getChildAdapterPosition(view);
    final boolean showDivider =
        childAdapterPosition >= startSkip && childAdapterPosition <= endEdge - endSkip;
    if (orientation == RecyclerView.VERTICAL) {
      if (showDivider) {
        // A vertical list reserves the divider's thickness below the item: the drawable's
        // intrinsic height, or dividerSize for a painted line.
        outRect.set(0, 0, 0, divider != null ? divider.getIntrinsicHeight() : dividerSize);
      } else {
        outRect.set(0, 0, 0, 0);
      }
    } else {
      if (showDivider) {
        outRect.set(0, 0, divider != null ? divider.getIntrinsicWidth() : dividerSize, 0);
      } else {
        outRect.set(0, 0, 0, 0);
      }
    }
  }

  @Override
  public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
    if (parent.getLayoutManager() == null || (divider == null && dividerPaint == null)) {
      return;
    }
    // In a vertical list the dividers are horizontal lines, so the names are crossed on purpose.
    if (orientation == RecyclerView.VERTICAL) {
      drawHorizontal(c, parent, state);
    } else {
      drawVertical(c, parent, state);
    }
  }


  /**
   * Rounds to the nearest pixel. At density 1.5, 3.3dp gives 4.95 + 0.5 = 5.45, which truncates to
   * 5.
   */
  public int dpToPx(float dp) {
    DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
    return (int) ((dp * displayMetrics.density) + 0.5f);
  }

  /**
   * Sets the orientation for this divider.
   *
   * @param orientation {@link RecyclerView#HORIZONTAL} or {@link RecyclerView#VERTICAL}
   */
  public DividerItemDecoration setOrientation(int orientation) {
    if (orientation != RecyclerView.HORIZONTAL && orientation != RecyclerView.VERTICAL) {
      throw new IllegalArgumentException(
          "Invalid orientation. It should be either HORIZONTAL or VERTICAL");
    }
    this.orientation = orientation;
    return this;
  }


  /**
   * Sets the divider color and the line thickness.
   */
  public DividerItemDecoration setColor(int color, int size) {
    return setColorWithOffsets(color, size, 0, 0);
  }

  /**
   * Sets the divider color, the line thickness and optional inset from the edges.
   */
  public DividerItemDecoration setColorWithOffsets(
      int color, int size, float leadingOffset, float trailingOffset) {
    // color is a color resource id resolved through ContextCompat. size is used as pixels
    // unchanged, while the offsets are in dp.
    dividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    dividerPaint.setStyle(Paint.Style.FILL);
    dividerPaint.setColor(ContextCompat.getColor(context, color));
    dividerSize = size;

    this.leadingOffset = dpToPx(leadingOffset);
    this.trailingOffset = dpToPx(trailingOffset);

    // Dropping the drawable makes both getItemOffsets and the draw methods use the paint and
    // dividerSize.
    divider = null;
    return this;
  }
}
