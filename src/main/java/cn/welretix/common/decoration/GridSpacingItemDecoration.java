/*
 * Computes spacing around RecyclerView grid items from their span position so that every column
 * ends up the same width. It reads span index, span count and row from a GridLayoutManager's
 * SpanSizeLookup, or from a StaggeredGridLayoutManager's layout params. headerCount leading and
 * footerCount trailing positions get no spacing. With includeEdge the outer edges get a full gap
 * too; otherwise gaps appear only between items. firstRowPosition is state shared across calls for
 * staggered grids.
 */
package cn.welretix.common.decoration;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

  private int spanCount;
  private int spacing;
  private boolean includeEdge;
  private int headerCount = 0;
  /**
   * The default of 1 leaves the last adapter position without spacing.
   */
  private int footerCount = 1;
  /**
   * First position in the first staggered row that is full-span. It is set once and never reset,
   * so it persists across later layouts.
   */
  private int firstRowPosition = -1;

  public GridSpacingItemDecoration(int spacing) {
    this(spacing, true);
  }

  public GridSpacingItemDecoration(int spacing, boolean includeEdge) {
    this.spacing = spacing;
    this.includeEdge = includeEdge;
  }

  @Override
  public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
    int totalCount = state.getItemCount();
    int position = parent.getChildAdapterPosition(view);
    // Only positions between the headers and the footers get spacing; the rest keep whatever
    // offsets they already have.
    if (headerCount <= position && position <= totalCount - 1 - footerCount) {
      int spanIndex = 0, fullSpanIndex = -1;
      boolean isFullSpan = false;
      RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
      if (layoutManager instanceof GridLayoutManager) {
        GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
        GridLayoutManager.SpanSizeLookup spanSizeLookup = gridLayoutManager.getSpanSizeLookup();
        int totalSpanCount = gridLayoutManager.getSpanCount();
        int spanSize = spanSizeLookup.getSpanSize(position);
        //update span count for every item
        spanCount = totalSpanCount / spanSize;
        spanIndex = spanSizeLookup.getSpanIndex(position, totalSpanCount) / spanSize;
        // Row index counted from the first row after the headers. It stays -1 for staggered grids,
        // which selects the other top-spacing branch.
        fullSpanIndex = spanSizeLookup.getSpanGroupIndex(position, totalSpanCount) - headerCount;
      } else if (layoutManager instanceof StaggeredGridLayoutManager) {
        StaggeredGridLayoutManager.LayoutParams layoutParams =
            (StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams();
        spanIndex = layoutParams.getSpanIndex();
        isFullSpan = layoutParams.isFullSpan();
        spanCount = ((StaggeredGridLayoutManager) layoutManager).getSpanCount();
        fullSpanIndex = -1;
      }

      // Positions are now counted from the first item after the headers.
      position -= headerCount;
      if (includeEdge) {
        //item 左右的间距
        if (isFullSpan) {
          outRect.left = 0;
          outRect.right = 0;
        } else {
          // Each column's left and right gaps together equal the full spacing. With spacing 30 and
          // 3 columns, the columns get left/right values of 30/10, 20/20 and 10/30.
          outRect.left = spacing - spanIndex * spacing / spanCount;
          outRect.right = (spanIndex + 1) * spacing / spanCount;
        }
        //上下间距
        if (fullSpanIndex > -1) {
          // Only items in the first row get a top gap; every item gets a bottom gap below.
          if (fullSpanIndex < 1 && position < spanCount) {
            outRect.top = spacing;
          }
        } else {
          // A full-span item in the first staggered row ends that row for top-spacing purposes, so
          // later items get no top gap.
          if (firstRowPosition == -1 && position < spanCount && isFullSpan) {
            firstRowPosition = position;
          }
          if ((firstRowPosition == -1 || position < firstRowPosition) && position < spanCount) {
            outRect.top = spacing;
          }
        }
        outRect.bottom = spacing;
      } else {
        if (isFullSpan) {
          outRect.left = 0;
          outRect.right = 0;
        } else {
          // Without edges each column's gaps sum to spacing*(n-1)/n. With spacing 30 and 3
          // columns, the values are 0/20, 10/10 and 20/0.
          outRect.left = spanIndex * spacing / spanCount;
          outRect.right = spacing - (spanIndex + 1) * spacing / spanCount;
        }
        if (fullSpanIndex > -1) {
          if (fullSpanIndex >= 1) {
            outRect.top = spacing;
          }
        } else {
          if (firstRowPosition == -1 && position < spanCount && isFullSpan) {
            firstRowPosition = position;
          }
          // Every item gets a top gap except those in the first row, which is cut short by a
          // full-span item in the same way as above.
          if (!(position < spanCount
              && (!isFullSpan || position == 0)
              && (firstRowPosition == -1 || position == 0))) {
            outRect.top = spacing;
          }
        }
      }
    }
  }

  public GridSpacingItemDecoration setFooterCount(int footerCount) {
    this.footerCount = footerCount;
    return this;
  }

  public GridSpacingItemDecoration setHeaderAndFooterCount(int headerCount, int footerCount) {
    this.headerCount = headerCount;
    this.footerCount = footerCount;
    return this;
  }
}
