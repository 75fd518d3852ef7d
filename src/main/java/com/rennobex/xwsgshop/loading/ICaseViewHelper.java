/*
 * Contract for a screen that swaps its data view for a status layout, given as a layout id or a
 * view, and later restores it.
 */
package com.rennobex.xwsgshop.loading;

import android.content.Context;
import android.view.View;

/**
 * Description: com.rennobex.xwsgshop.loading
 * 特殊状态视图的接口
 */
public interface ICaseViewHelper {

	Context getContext();

	View getCurrentView();

	View getDataView();

	View inflate(int pId);

	void restoreLayout();

	//	无数据，无网络，网络错误请求失败等情况
	void showCaseLayout(int pId);

	void showCaseLayout(View pView);

}
