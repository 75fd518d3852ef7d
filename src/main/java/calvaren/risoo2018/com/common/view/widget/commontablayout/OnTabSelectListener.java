/*
 * Receives the tab position on a new selection or a repeated one.
 */
package calvaren.risoo2018.com.common.view.widget.commontablayout;

public interface OnTabSelectListener {
    void onTabSelect(int position);

    void onTabReselect(int position);
}
