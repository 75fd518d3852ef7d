/*
 * Callback for a checked-state change of a compound button at a position inside a parent.
 */
package calvaren.risoo2018.com.common.view.core;

import android.view.ViewGroup;
import android.widget.CompoundButton;

public interface OnItemChildCheckedChangeListener {
    void onItemChildCheckedChanged(ViewGroup parent, CompoundButton buttonView, int position, boolean isChecked);
}
