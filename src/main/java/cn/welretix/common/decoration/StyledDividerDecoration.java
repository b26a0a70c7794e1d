/*
 * Reserves and paints per-item bottom and right dividers whose styles come from a swappable
 * DividerProvider, where null means no divider. getItemOffsets decides the gaps: a grid gets a
 * left gap, except in column 0, and a bottom gap, except in the last row; a linear list gets a
 * bottom gap except for the last item. onDraw reads those decoration sizes back and paints only
 * into gaps that exist, so the two methods must agree. Layout managers other than grid and linear
 * are rejected with an exception.
 */
package cn.welretix.common.decoration;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Draws a bottom and a right divider per item, as chosen by the provider; by default every item
 * gets a 2px gray line on both sides where its offsets leave room.
 */
public class StyledDividerDecoration extends RecyclerView.ItemDecoration {

  /**
   * Consulted per adapter position in both getItemOffsets and onDraw. It starts as the gray
   * default and can be replaced through setDividerProvider.
   */
  private DividerProvider dividerProvider;
  /**
   * A single paint shared by all lines; its color is reset before each rectangle is drawn.
   */
  private Paint paint;

  public StyledDividerDecoration() {
    paint = new Paint();
    dividerProvider = new DefaultDividerProvider();
  }

  private void drawHorizontalDivider(Canvas c, View child, DividerStyle dividerStyle) {
    paint.setColor(dividerStyle.color);
    // Fills from the child's bottom edge downward by the style's height, inset horizontally by the
    // start and end offsets.
    c.drawRect(child.getLeft() + dividerStyle.startOffset, child.getBottom(),
        child.getRight() - dividerStyle.endOffset,
        child.getBottom() + dividerStyle.height, paint);
  }

  private void drawVerticalDivider(Canvas c, View child, DividerStyle dividerStyle) {
    paint.setColor(dividerStyle.color);
    // Fills from the child's right edge rightward by the style's height, inset vertically by the
    // offsets.
    c.drawRect(child.getRight(), child.getTop() + dividerStyle.startOffset,
        child.getRight() + dividerStyle.height,
        child.getBottom() - dividerStyle.endOffset, paint);
  }

  @Override
  public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
    int totalCount = state.getItemCount();
    int childPosition = parent.getChildAdapterPosition(view);
    RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
    //如果是Grid布局
    if (layoutManager instanceof GridLayoutManager) {
      // Grid is tested before linear because GridLayoutManager extends LinearLayoutManager, so
      // grids would otherwise fall into the linear branch.
      GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
      int spanCount = gridLayoutManager.getSpanCount();
      GridLayoutManager.SpanSizeLookup spanSizeLookup = gridLayoutManager.getSpanSizeLookup();
      int column = spanSizeLookup.getSpanIndex(childPosition, spanCount);
      int row = spanSizeLookup.getSpanGroupIndex(childPosition, spanCount);
      // Row of the final item, so that no bottom gap is reserved under the last row.
      int lastRow = spanSizeLookup.getSpanGroupIndex(totalCount - 1, spanCount);
      DividerStyle rightDivider = dividerProvider.getRightDivider(childPosition);
      DividerStyle bottomDivider = dividerProvider.getBottomDivider(childPosition);
      // The gap to an item's left holds the previous item's right divider, but its width is taken
      // from this item's style.
      outRect.left = rightDivider == null ? 0 : rightDivider.height;
      outRect.bottom = bottomDivider == null ? 0 : bottomDivider.height;
      if (column == 0) {
        outRect.left = 0;
      }
      if (lastRow == row) {
        outRect.bottom = 0;
      }
    } else if (layoutManager instanceof LinearLayoutManager) {
      // A linear list has only bottom dividers; right dividers are never reserved here.
      DividerStyle bottomDivider = dividerProvider.getBottomDivider(childPosition);
      outRect.bottom = bottomDivider == null ? 0 : bottomDivider.height;
      if (childPosition == totalCount - 1) {
        outRect.bottom = 0;
      }
    } else {
      // Any other layout manager, including a staggered grid, throws during layout.
      throw new IllegalArgumentException("It is not currently supported StaggeredGridLayoutManager");
    }
  }

  @Override
  public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
    int childCount = parent.getChildCount();
    for (int i = 0; i < childCount; i++) {
      final View view = parent.getChildAt(i);
      int childPosition = parent.getChildAdapterPosition(view);
      final DividerStyle rightDivider = dividerProvider.getRightDivider(childPosition);
      final DividerStyle bottomDivider = dividerProvider.getBottomDivider(childPosition);
      // Drawn only where getItemOffsets reserved the gap: the next item's left one for the right
      // divider, the child's own bottom one for the bottom divider.
      View next = parent.getLayoutManager().findViewByPosition(childPosition + 1);
      // A right divider is skipped when the next position is off screen or when that item has no
      // left gap, for example at the start of a grid row.
      if (rightDivider != null && next != null && parent.getLayoutManager().getLeftDecorationWidth(next) > 0) {
        drawVerticalDivider(c, view, rightDivider);
      }
      if (bottomDivider != null && parent.getLayoutManager().getBottomDecorationHeight(view) > 0) {
        drawHorizontalDivider(c, view, bottomDivider);
      }
    }
  }

  /**
   * Passing NullDividerProvider removes all gaps and lines; the new provider applies from the next
   * layout and draw.
   */
  public void setDividerProvider(DividerProvider dividerProvider) {
    this.dividerProvider = dividerProvider;
  }

  public interface DividerProvider {

    DividerStyle getBottomDivider(int position);

    DividerStyle getRightDivider(int position);
  }

  public static class NullDividerProvider implements DividerProvider {

    @Override
    public DividerStyle getBottomDivider(int position) {
      return null;
    }

    @Override
    public DividerStyle getRightDivider(int position) {
      return null;
    }
  }

  private class DefaultDividerProvider implements DividerProvider {

    /**
     * One 2px gray style is shared as both the bottom and the right divider for every position.
     */
    private DividerStyle divider;

    public DefaultDividerProvider() {
      DividerStyle.Builder builder = new DividerStyle.Builder();
      builder.setColor(Color.GRAY);
      builder.setHeight(2);
      divider = builder.build();
    }

    @Override
    public DividerStyle getBottomDivider(int position) {
      return divider;
    }

    @Override
    public DividerStyle getRightDivider(int position) {
      return divider;
    }
  }
}
