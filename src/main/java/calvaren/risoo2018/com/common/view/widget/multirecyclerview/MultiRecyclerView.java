package calvaren.risoo2018.com.common.view.widget.multirecyclerview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * RecyclerView whose rows can stand for a state of the list instead of data
 * (see inter.OtherStateBindListener).
 */
public class MultiRecyclerView extends RecyclerView {

    public enum ViewState {
        LOADING, EMPTY, ERROR
    }

    public MultiRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
