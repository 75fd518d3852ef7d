/*
 * Callbacks for rows shown for a MultiRecyclerView view state. They report whether the row takes
 * clicks, bind its holder for the state, and handle clicks on it.
 */
package calvaren.risoo2018.com.common.view.widget.multirecyclerview.inter;

import android.view.View;

import calvaren.risoo2018.com.common.view.widget.multirecyclerview.MultiRecyclerView;
import calvaren.risoo2018.com.common.view.widget.multirecyclerview.adapter.BaseViewHolder;

public interface OtherStateBindListener {

	boolean clickable();

	void onBindView(BaseViewHolder holder, MultiRecyclerView.ViewState state);

	void onItemClick(View view, MultiRecyclerView.ViewState state);
}
