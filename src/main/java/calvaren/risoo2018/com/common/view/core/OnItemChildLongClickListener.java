/*
 * Long-click callback for a child view at a position; it returns a boolean.
 */
package calvaren.risoo2018.com.common.view.core;

import android.view.View;
import android.view.ViewGroup;

public interface OnItemChildLongClickListener {
    boolean onItemChildLongClick(ViewGroup parent, View view, int position);
}
