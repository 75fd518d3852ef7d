package calvaren.risoo2018.com.common.view.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * ListView/GridView adapter: every row inflates itemLayoutId once, keeps a ViewHodler on the row
 * and is filled by bindDatas each time it is shown.
 */
public abstract class AbsBaseAdapter<T> extends BaseAdapter {

    private Context context;
    private int itemLayoutId;
    /**
     * Kept by reference, so the caller's list and this one are the same.
     */
    private List<T> datas = new ArrayList<>();

    public AbsBaseAdapter(Context context, int itemLayoutId) {
        this.context = context;
        this.itemLayoutId = itemLayoutId;
    }

    /**
     * Replaces the rows and refreshes the list; null empties it.
     */
    public void setDatas(List<T> datas) {
        this.datas = datas == null ? new ArrayList<T>() : datas;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public T getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHodler viewHodler;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(itemLayoutId, parent, false);
            viewHodler = new ViewHodler(convertView);
            convertView.setTag(viewHodler);
        } else {
            viewHodler = (ViewHodler) convertView.getTag();
        }
        bindDatas(viewHodler, getItem(position), position);
        return convertView;
    }

    public abstract void bindDatas(ViewHodler viewHodler, T data, int position);

    /**
     * Finds the row's child views once and caches them by id.
     */
    public static class ViewHodler {
        private final View itemView;
        private final SparseArray<View> views = new SparseArray<>();

        public ViewHodler(View itemView) {
            this.itemView = itemView;
        }

        public View getView(int viewId) {
            View view = views.get(viewId);
            if (view == null) {
                view = itemView.findViewById(viewId);
                views.put(viewId, view);
            }
            return view;
        }
    }
}
