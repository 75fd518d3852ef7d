/*
 * Adds nothing to RecyclerView.ViewHolder; the row's view goes straight to the superclass, which
 * keeps it as itemView.
 */
package calvaren.risoo2018.com.common.view.widget.multirecyclerview.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Row holder of MultiRecyclerView.
 */
public class BaseViewHolder extends RecyclerView.ViewHolder {

    public BaseViewHolder(View itemView) {
        super(itemView);
    }
}
