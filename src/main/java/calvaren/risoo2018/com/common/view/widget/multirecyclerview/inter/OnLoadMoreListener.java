/*
 * A single no-argument callback, onLoadMore, with no parameters or result.
 */
package calvaren.risoo2018.com.common.view.widget.multirecyclerview.inter;

public interface OnLoadMoreListener {

	void onLoadMore();
}
