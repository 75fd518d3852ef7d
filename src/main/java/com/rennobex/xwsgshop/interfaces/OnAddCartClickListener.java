/*
 * Callback for add-to-cart taps, one method per list source, each given the tapped position.
 */
package com.rennobex.xwsgshop.interfaces;

/**
 * Description: com.rennobex.xwsgshop.interfaces
 * 加入购物车接口
 */
public interface OnAddCartClickListener {
	void onAddCartForHot(int position);
	
	void onAddCartForType(int position);
	
	void onAddCartForSearch(int position);
	
}
