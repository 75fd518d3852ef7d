/*
 * Shows a full-width popup that lists distributors, lets the user pick one, and reports the chosen
 * id and address to a listener on confirm. init inflates the layout and builds the adapter,
 * passing this object as the adapter's selection callback. setList fills the adapter, and onCheck
 * records the choice and marks only the matching rows as checked. The confirm button passes the
 * recorded id and address to OnChangeListener, then dismisses the popup.
 */
package com.rennobex.xwsgshop.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.rennobex.xwsgshop.R;
import com.rennobex.xwsgshop.adapter.DistributorAdapter;
import com.rennobex.xwsgshop.bean.AddressListBean;
import com.rennobex.xwsgshop.bean.DistributorListBean;

import java.util.ArrayList;
import java.util.List;

import calvaren.risoo2018.com.common.view.widget.NoScrollListView;

public class PopDistributorUtil implements DistributorAdapter.OnSelecorListener {
	private Context context;
	private PopupWindow window;
	private View view;
	private ListView listView;
	private TextView tv_cancel;
	private TextView tv_sure;

	private DistributorAdapter adapter;
	private OnChangeListener onChangeListener;
	private List<DistributorListBean.DataBean> list = new ArrayList<>();
	private AddressListBean.DataBean.ListBean bean;
	/**
	 * Last choice recorded by onCheck; null until a row is picked, and kept across setList calls.
	 */
	private String id,address;


	public PopDistributorUtil(Context context, NoScrollListView listView) {
		this.context = context;
		// This reference is replaced during init by the list view found in the popup's own layout.
		this.listView = listView;
		init();
	}

	public void dismiss() {
		window.dismiss();
	}

	public void show(View parent) {
		// Placed at the top-left of the parent's window with no gravity; the width fills the
		// window and the height wraps the content.
		window.showAtLocation(parent, Gravity.NO_GRAVITY, 0, 0);
		window.update();
	}

	public void setList(List<DistributorListBean.DataBean> list) {
		if (this.list != null)
			this.list.clear();
		setEnable();
		// The adapter gets this same list instance as both its selection list and its display
		// data, so later changes to it show in both.
		this.list.addAll(list);//自身显示的集合
		adapter.setDataBeanList(this.list);//选中集合
		adapter.setDatas(this.list);
	}


	/**
	 * 初始化布局
	 */
	private void init() {
		window = new PopupWindow(this.context);
		window.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		window.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		window.setFocusable(true);
		window.setTouchable(true);
		window.setBackgroundDrawable(new BitmapDrawable());
		this.view = LayoutInflater.from(this.context).inflate(R.layout.pop_distributor, null);
		window.setContentView(view);
		findViewByIds();
		setOnClick();
	}

	private void setOnClick() {
		tv_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();
			}
		});
		tv_sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (onChangeListener != null) {
					// If no row was picked since creation, id and address are both still null
					// here.
					onChangeListener.onChange(id,address);
				}
				dismiss();
			}
		});
	}

	/**
	 * 绑定控件
	 */
	private void findViewByIds() {
		this.listView = view.findViewById(R.id.lv);
		tv_cancel = view.findViewById(R.id.tv_cancel);
		tv_sure = view.findViewById(R.id.tv_sure);
		adapter = new DistributorAdapter(context,this);
		this.listView.setAdapter(adapter);
	}

	@Override
	public void onCheck(String id, String address) {
		this.id = id;
		this.address = address;
		// Rows are matched by shop id: each entry whose id equals the picked one is checked and
		// all others are cleared, so duplicate ids would all show as checked.
		for (int i = 0; i < adapter.dataBeanList.size(); i++) {
			if (adapter.dataBeanList.get(i).getShop_id().equals(id)) {
				adapter.dataBeanList.get(i).setChecked(true);
			}else {
				adapter.dataBeanList.get(i).setChecked(false);
			}
		}
		// Needed so the list redraws with the new checked states.
		adapter.notifyDataSetChanged();
	}

	private void setEnable() {
		for (int j = 0; j < list.size(); j++) {
			list.get(j).setChecked(false);
		}
	}

	public interface OnChangeListener {
		void onChange(String id,String address);
	}

	public void setOnChangeListener(OnChangeListener onChangeListener) {
		this.onChangeListener = onChangeListener;
	}
}
