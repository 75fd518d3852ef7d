/*
 * Long-click callback for an item view at a position; it returns a boolean.
 */
package calvaren.risoo2018.com.common.view.core;

import android.view.View;
import android.view.ViewGroup;

public interface OnRVItemLongClickListener {
    boolean onRVItemLongClick(ViewGroup parent, View view, int position);
}
