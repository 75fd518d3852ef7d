package library.footer.loadmore;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * The "loading more" footer of a PullToRefreshRecyclerView, drawn by its RecyclerView: while it
 * shows, the last row gets loadMorePadding px of room below it and onDrawLoadMore draws in that
 * room. This base draws nothing; subclasses draw the text and the progress.
 */
public class BaseLoadMoreView extends RecyclerView.ItemDecoration {

    private static final long FRAME_DELAY_MS = 50;

    protected Context mContext;
    protected RecyclerView mRecyclerView;
    private int loadMorePadding = 100;
    private String loadmoreString = "";
    private boolean showing;

    public BaseLoadMoreView(Context context, RecyclerView recyclerView) {
        mContext = context;
        mRecyclerView = recyclerView;
    }

    public int getLoadMorePadding() {
        return loadMorePadding;
    }

    public void setLoadMorePadding(int loadMorePadding) {
        this.loadMorePadding = loadMorePadding;
    }

    public String getLoadmoreString() {
        return loadmoreString;
    }

    public void setLoadmoreString(String loadmoreString) {
        this.loadmoreString = loadmoreString;
    }

    /**
     * Shows or hides the footer; called by PullToRefreshRecyclerView when loading starts and ends.
     */
    public void setShowing(boolean showing) {
        if (this.showing != showing) {
            this.showing = showing;
            if (!mRecyclerView.isComputingLayout()) {
                mRecyclerView.invalidateItemDecorations();
            }
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (showing && parent.getChildAdapterPosition(view) == state.getItemCount() - 1) {
            outRect.set(0, 0, 0, loadMorePadding);
        } else {
            outRect.set(0, 0, 0, 0);
        }
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (showing && parent.getChildCount() > 0) {
            onDrawLoadMore(c, parent);
            // Next frame of the progress while it shows.
            parent.postInvalidateDelayed(FRAME_DELAY_MS);
        }
    }

    public void onDrawLoadMore(Canvas canvas, RecyclerView parent) {
    }
}
