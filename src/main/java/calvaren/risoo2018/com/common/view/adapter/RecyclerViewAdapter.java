/*
 * Adapts a list to a RecyclerView with an optional header and footer around the data rows.
 * getItemCount and getItemViewType lay positions out as header first, data next and footer last.
 * onCreateViewHolder reuses the header and footer View objects and inflates only data rows, and
 * onBindViewHolder maps an adapter position back to a data index before calling fillData. The
 * list, header and footer are shared state, and each setter follows its change with a notify call.
 */
package calvaren.risoo2018.com.common.view.adapter;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import calvaren.risoo2018.com.common.view.core.OnRVItemClickListener;
import calvaren.risoo2018.com.common.view.core.OnRVItemLongClickListener;

/**
 * RecyclerView adapter over a list of M, with at most one header row above and one footer row
 * below the data rows. fillData gets the index in the data list; the item click listeners get the
 * adapter position, which counts the header.
 */
public abstract class RecyclerViewAdapter<M> extends RecyclerView.Adapter<RecyclerViewAdapter.RecyclerViewHolder> {

    /**
     * Keys for the three row kinds; only TYPE_ITEM rows are bound through fillData or get click
     * listeners.
     */
    private static final int TYPE_HEADER = 1;
    private static final int TYPE_ITEM = 2;
    private static final int TYPE_FOOTER = 3;

    protected Context mContext;
    protected RecyclerView mRecyclerView;
    protected int mItemLayoutId;
    /**
     * Kept by reference, so getDatas is the live list.
     */
    protected List<M> mDatas = new ArrayList<>();
    private View mHeaderView;
    private View mFooterView;
    private OnRVItemClickListener mOnRVItemClickListener;
    private OnRVItemLongClickListener mOnRVItemLongClickListener;

    public RecyclerViewAdapter(RecyclerView recyclerView, int itemLayoutId) {
        mRecyclerView = recyclerView;
        mContext = recyclerView.getContext();
        mItemLayoutId = itemLayoutId;
    }

    protected abstract void fillData(ViewHolderHelper viewHolderHelper, int position, M model);

    private int getHeaderCount() {
        return mHeaderView == null ? 0 : 1;
    }

    @Override
    public int getItemCount() {
        // Header and footer count one each when set: a header, three data items and a footer give
        // 5.
        return getHeaderCount() + mDatas.size() + (mFooterView == null ? 0 : 1);
    }

    @Override
    public int getItemViewType(int position) {
        if (mHeaderView != null && position == 0) {
            return TYPE_HEADER;
        }
        // The header is checked first, so with no data and both views set, position 0 is the
        // header and position 1 the footer.
        if (mFooterView != null && position == getItemCount() - 1) {
            return TYPE_FOOTER;
        }
        return TYPE_ITEM;
    }

    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            // The same header View is returned every time a header holder is created, so it must
            // first leave any parent it still has.
            return new RecyclerViewHolder(fullWidth(mHeaderView));
        }
        if (viewType == TYPE_FOOTER) {
            return new RecyclerViewHolder(fullWidth(mFooterView));
        }
        View itemView = LayoutInflater.from(mContext).inflate(mItemLayoutId, parent, false);
        final RecyclerViewHolder holder = new RecyclerViewHolder(itemView);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time because the holder may have moved since it
                // was bound. NO_POSITION means the holder is being removed or its position is not
                // yet known, and such clicks are dropped. The listener receives the adapter
                // position, so with a header the data index is position minus one.
                int position = holder.getAdapterPosition();
                if (mOnRVItemClickListener != null && position != RecyclerView.NO_POSITION) {
                    mOnRVItemClickListener.onRVItemClick(mRecyclerView, v, position);
                }
            }
        });
        itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                int position = holder.getAdapterPosition();
                if (mOnRVItemLongClickListener != null && position != RecyclerView.NO_POSITION) {
                    return mOnRVItemLongClickListener.onRVItemLongClick(mRecyclerView, v, position);
                }
                return false;
            }
        });
        return holder;
    }

    /**
     * A header or footer inflated without a parent has no layout params; it takes the full width.
     */
    private View fullWidth(View view) {
        // A View can belong to only one parent, and adding one that already has a parent throws,
        // so it is detached first.
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        if (!(view.getLayoutParams() instanceof RecyclerView.LayoutParams)) {
            view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        return view;
    }

    @Override
    public void onBindViewHolder(RecyclerViewHolder holder, int position) {
        if (getItemViewType(position) == TYPE_ITEM) {
            // With a header, adapter position 1 maps to data index 0; header and footer rows are
            // never bound.
            int dataPosition = position - getHeaderCount();
            fillData(holder.viewHolderHelper, dataPosition, mDatas.get(dataPosition));
        }
    }

    /**
     * In a grid the header and the footer span the whole row.
     */
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        // The lookup is installed only if the GridLayoutManager is already set when the adapter is
        // attached, so setLayoutManager must come before setAdapter.
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager gridManager = (GridLayoutManager) manager;
            gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return getItemViewType(position) == TYPE_ITEM ? 1 : gridManager.getSpanCount();
                }
            });
        }
    }

    public List<M> getDatas() {
        return mDatas;
    }

    /**
     * Replaces the data and refreshes; null empties it.
     */
    public void setDatas(List<M> datas) {
        mDatas = datas == null ? new ArrayList<M>() : datas;
        notifyDataSetChanged();
    }

    public void addMoreDatas(List<M> datas) {
        if (datas != null && datas.size() > 0) {
            // The inserted range starts right after the last data row: with a header and 5 items,
            // adding 3 notifies positions 6 to 8, and the footer moves below them. The items are
            // added to the same list the caller passed to setDatas.
            int start = getHeaderCount() + mDatas.size();
            mDatas.addAll(datas);
            notifyItemRangeInserted(start, datas.size());
        }
    }

    public void removeItem(M model) {
        // Removes only the first element equal to model, and refreshes only if something was
        // removed.
        if (mDatas.remove(model)) {
            notifyDataSetChanged();
        }
    }

    public void clear() {
        mDatas.clear();
        notifyDataSetChanged();
    }

    public void setHeaderView(View headerView) {
        mHeaderView = headerView;
        notifyDataSetChanged();
    }

    public void setFooterView(View footerView) {
        mFooterView = footerView;
        notifyDataSetChanged();
    }

    public void removeFooterView() {
        if (mFooterView != null) {
            mFooterView = null;
            notifyDataSetChanged();
        }
    }

    public void setOnRVItemClickListener(OnRVItemClickListener onRVItemClickListener) {
        mOnRVItemClickListener = onRVItemClickListener;
    }

    public void setOnRVItemLongClickListener(OnRVItemLongClickListener onRVItemLongClickListener) {
        mOnRVItemLongClickListener = onRVItemLongClickListener;
    }

    public static class RecyclerViewHolder extends RecyclerView.ViewHolder {
        final ViewHolderHelper viewHolderHelper;

        RecyclerViewHolder(View itemView) {
            super(itemView);
            viewHolderHelper = new ViewHolderHelper(itemView);
        }
    }
}
