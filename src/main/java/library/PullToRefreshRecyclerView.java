/*
 * Hosts a RecyclerView that it creates itself inside the swipe layout, and turns downward scrolls
 * into load-more requests. Each onScrolled with a positive dy runs checkLoadMore. That method
 * calls the PagingableListener only when paging is on, no load or refresh is running, and the last
 * attached child is the adapter's final item. Two flags hold the shared state. hasMoreItems is set
 * by onFinishLoading and forced true by setOnRefreshComplete. isLoading is set when a request
 * fires and cleared by onFinishLoading or setOnLoadMoreComplete. The BaseLoadMoreView decoration
 * follows isLoading through posted setShowing calls.
 */
package library;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.ViewGroup;

import library.footer.loadmore.BaseLoadMoreView;

/**
 * A RecyclerView inside a SwipeRefreshLayout: pull down to refresh (setOnRefreshListener,
 * setOnRefreshComplete), and paging: while paging is on (onFinishLoading(true, ...), or a completed
 * refresh) a scroll that shows the last row asks the PagingableListener for more, once, until
 * setOnLoadMoreComplete or onFinishLoading. The optional load-more footer shows while it loads.
 */
public class PullToRefreshRecyclerView extends SwipeRefreshLayout {

    /**
     * The only child this class adds; all the list setters below forward to it.
     */
    private final RecyclerView mRecyclerView;
    private PagingableListener mPagingableListener;
    private BaseLoadMoreView mLoadMoreFooter;
    private boolean hasMoreItems;
    /**
     * Stays true from the moment a request fires until a completion call clears it, so further
     * scrolls past the end do not ask again.
     */
    private boolean isLoading;

    public PullToRefreshRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRecyclerView = new RecyclerView(context);
        addView(mRecyclerView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Upward scrolls and callbacks with dy 0, such as those after a layout pass, never
                // check for more.
                if (dy > 0) {
                    checkLoadMore();
                }
            }
        });
    }

    private void checkLoadMore() {
        RecyclerView.Adapter adapter = mRecyclerView.getAdapter();
        int childCount = mRecyclerView.getChildCount();
        // The childCount test keeps getChildAt(childCount - 1) below from asking for index -1 when
        // nothing is attached.
        if (mPagingableListener == null || !hasMoreItems || isLoading || isRefreshing()
                || adapter == null || childCount == 0) {
            return;
        }
        // Compares the adapter position of the last attached child with the final index; with 20
        // items a child at position 19 fires a request and one at 18 does not.
        int lastVisible = mRecyclerView.getChildAdapterPosition(mRecyclerView.getChildAt(childCount - 1));
        if (lastVisible == adapter.getItemCount() - 1) {
            // The flag is set before the listener runs, so a listener that calls
            // setOnLoadMoreComplete or onFinishLoading right away still leaves isLoading false
            // afterwards.
            isLoading = true;
            showFooter(true);
            mPagingableListener.onLoadMoreItems();
        }
    }

    private void showFooter(final boolean show) {
        if (mLoadMoreFooter != null) {
            // The footer is captured now, so a pending post still reaches this decoration even if
            // setLoadMoreFooter swaps it first.
            final BaseLoadMoreView footer = mLoadMoreFooter;
            // Item decorations cannot change while the RecyclerView scrolls or lays out.
            mRecyclerView.post(new Runnable() {
                @Override
                public void run() {
                    footer.setShowing(show);
                }
            });
        }
    }

    public RecyclerView getRecyclerView() {
        return mRecyclerView;
    }

    public void setSwipeEnable(boolean enable) {
        setEnabled(enable);
    }

    public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        mRecyclerView.setLayoutManager(layoutManager);
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        mRecyclerView.setAdapter(adapter);
    }

    public void setPagingableListener(PagingableListener pagingableListener) {
        mPagingableListener = pagingableListener;
    }

    public void setLoadMoreFooter(BaseLoadMoreView loadMoreFooter) {
        // Removes the previous decoration so that only one footer adds room under the last row.
        if (mLoadMoreFooter != null) {
            mRecyclerView.removeItemDecoration(mLoadMoreFooter);
        }
        mLoadMoreFooter = loadMoreFooter;
        mRecyclerView.addItemDecoration(loadMoreFooter);
    }

    /**
     * Ends a load; hasMoreItems turns paging on or off. needSetSelection scrolls to the last row.
     */
    public void onFinishLoading(boolean hasMoreItems, boolean needSetSelection) {
        this.hasMoreItems = hasMoreItems;
        isLoading = false;
        showFooter(false);
        RecyclerView.Adapter adapter = mRecyclerView.getAdapter();
        // Skips the scroll on an empty adapter, where getItemCount() - 1 would be -1.
        if (needSetSelection && adapter != null && adapter.getItemCount() > 0) {
            mRecyclerView.scrollToPosition(adapter.getItemCount() - 1);
        }
    }

    public void setOnRefreshComplete() {
        setRefreshing(false);
        // Turns paging back on even after an earlier onFinishLoading(false, ...); isLoading and
        // the footer are left as they are.
        hasMoreItems = true;
    }

    public void setOnLoadMoreComplete() {
        // Leaves hasMoreItems unchanged, so the next scroll to the end asks again.
        isLoading = false;
        showFooter(false);
    }

    /**
     * Called from checkLoadMore once for each request; until the implementation ends the load with
     * setOnLoadMoreComplete or onFinishLoading, no further request fires.
     */
    public interface PagingableListener {
        void onLoadMoreItems();
    }
}
