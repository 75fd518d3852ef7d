/*
 * Swaps one view at a time into the slot the data view occupies in its parent, with no extra
 * wrapper layout. currentView records what sits in the slot, and every show call funnels into
 * showCaseLayout(View), which removes currentView and inserts the new view at the same child
 * index. The parent and layout params are read from the data view on the first swap, so the data
 * view must already be attached by then. Views come from the Builder, and the two listeners are
 * bound once, at build time.
 */
package com.rennobex.xwsgshop.loading;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rennobex.xwsgshop.R;

/**
 * Shows a data view or, in its place inside the same parent, a loading, empty or error view.
 * The refresh listener goes to the error view's button (retry), the skip-to-detail listener to the
 * empty view's button (the emptyBtn of EmptyView).
 */
public class VaryViewHelper implements ICaseViewHelper {
    private Context context;
    private View dataView;
    private View loadingView;
    private View emptyView;
    private View errorView;
    private View currentView;
    private ViewGroup parentView;
    private ViewGroup.LayoutParams params;

    private VaryViewHelper(Builder builder) {
        context = builder.context;
        dataView = builder.dataView;
        loadingView = builder.loadingView;
        emptyView = builder.emptyView;
        errorView = builder.errorView;
        // The data view is assumed to be in the slot at build time, so showDataView before any
        // other call does nothing.
        currentView = dataView;
        setButtonListener(errorView, builder.refreshListener);
        setButtonListener(emptyView, builder.skipToDetailListener);
    }

    /**
     * Looks up R.id.emptyBtn in the given case view, whether it is the empty or the error view. A
     * missing view, listener or button leaves the listener unbound without error.
     */
    private static void setButtonListener(View caseView, View.OnClickListener listener) {
        if (caseView == null || listener == null) {
            return;
        }
        View button = caseView.findViewById(R.id.emptyBtn);
        if (button != null) {
            button.setOnClickListener(listener);
        }
    }

    public void showDataView() {
        restoreLayout();
    }

    public void showLoadingView() {
        showCaseLayout(loadingView);
    }

    public void showEmptyView() {
        showCaseLayout(emptyView);
    }

    public void showErrorView() {
        showCaseLayout(errorView);
    }

    /**
     * Finds the data view's place the first time a case view is shown; the data view must be
     * attached to its parent by then.
     */
    private boolean findPlace() {
        // The parent is cached after the first success, so later moves of the data view to another
        // parent are not followed. If the data view is still detached, false is returned and
        // nothing is swapped.
        if (parentView == null) {
            parentView = (ViewGroup) dataView.getParent();
            if (parentView == null) {
                return false;
            }
            // These params are captured once and reused for every view put into the slot, so each
            // case view gets the data view's size and margins.
            params = dataView.getLayoutParams();
        }
        return true;
    }

    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public View getCurrentView() {
        return currentView;
    }

    @Override
    public View getDataView() {
        return dataView;
    }

    @Override
    public View inflate(int pId) {
        // A null root means the inflated view is detached and its root layout attributes are
        // dropped. This is why showCaseLayout supplies the data view's params.
        return LayoutInflater.from(context).inflate(pId, null, false);
    }

    @Override
    public void restoreLayout() {
        showCaseLayout(dataView);
    }

    @Override
    public void showCaseLayout(int pId) {
        // Each call inflates a new view, so it never equals currentView and always replaces the
        // slot with a fresh copy.
        showCaseLayout(inflate(pId));
    }

    @Override
    public void showCaseLayout(View pView) {
        // A null view, showing the view already in place, or an unattached data view all return
        // without change. For example, showEmptyView with no empty view set is a no-op.
        if (pView == null || pView == currentView || !findPlace()) {
            return;
        }
        // The view is detached from any earlier parent first, because addView throws if the child
        // still has one.
        if (pView.getParent() != null) {
            ((ViewGroup) pView.getParent()).removeView(pView);
        }
        // The new view takes currentView's index, so siblings keep their order. For example, with
        // children [header, data, footer], the data view at index 1 is replaced by the loading
        // view at index 1.
        int index = parentView.indexOfChild(currentView);
        parentView.removeViewAt(index);
        parentView.addView(pView, index, params);
        currentView = pView;
    }

    /**
     * Every setter is optional. showCaseLayout still needs the data view before it can swap
     * anything, and inflate needs the context.
     */
    public static class Builder {
        private Context context;
        private View dataView;
        private View loadingView;
        private View emptyView;
        private View errorView;
        private View.OnClickListener refreshListener;
        private View.OnClickListener skipToDetailListener;

        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        public Builder setDataView(View dataView) {
            this.dataView = dataView;
            return this;
        }

        public Builder setLoadingView(View loadingView) {
            this.loadingView = loadingView;
            return this;
        }

        public Builder setEmptyView(View emptyView) {
            this.emptyView = emptyView;
            return this;
        }

        public Builder setErrorView(View errorView) {
            this.errorView = errorView;
            return this;
        }

        /**
         * Runs when the error view's button is clicked (retry).
         */
        public Builder setRefreshListener(View.OnClickListener refreshListener) {
            this.refreshListener = refreshListener;
            return this;
        }

        /**
         * Runs when the empty view's button is clicked.
         */
        public Builder setSkipToDetailListener(View.OnClickListener skipToDetailListener) {
            this.skipToDetailListener = skipToDetailListener;
            return this;
        }

        public VaryViewHelper build() {
            return new VaryViewHelper(this);
        }
    }
}
