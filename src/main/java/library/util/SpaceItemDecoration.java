/*
 * Spaces RecyclerView grid items with a left and a bottom margin. The left margin is cleared for
 * items that start a row, counted after headCount headers, and for position 0 when headers exist.
 */
package library.util;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
    private int marginLeft;
    private int marginBottom;
    private int spanCount;
    private int headCount;

    /**
     * @param marginLeft  之间间距
     * @param marginBottom 之间间距
     * @param spanCount  gridview列数
     * @param headCount  gridview HeaderView个数
     */
    public SpaceItemDecoration(int marginLeft, int marginBottom, int spanCount, int headCount) {
        this.marginLeft = marginLeft;
        this.marginBottom = marginBottom;
        this.spanCount = spanCount;
        this.headCount = headCount;
    }


    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.left = marginLeft;
        outRect.bottom = marginBottom;
        ////第一个item的index  是headCount
        if (parent.getChildLayoutPosition(view) % spanCount == headCount) {
            outRect.left = 0;
        }
        // Position 0 is a header when headCount is above zero.
        if (headCount > 0 && parent.getChildLayoutPosition(view) == 0) {
            outRect.left = 0;
        }
    }
}
