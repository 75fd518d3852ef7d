/*
 * Click callback for an item view at a position within a parent.
 */
package calvaren.risoo2018.com.common.view.core;

import android.view.View;
import android.view.ViewGroup;

public interface OnRVItemClickListener {
    void onRVItemClick(ViewGroup parent, View view, int position);
}
