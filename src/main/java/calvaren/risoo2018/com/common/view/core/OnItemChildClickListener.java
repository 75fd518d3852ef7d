/*
 * Callback for a click on a child view at a position in a parent.
 */
package calvaren.risoo2018.com.common.view.core;

import android.view.View;
import android.view.ViewGroup;

public interface OnItemChildClickListener {
    void onItemChildClick(ViewGroup parent, View view, int position);
}
