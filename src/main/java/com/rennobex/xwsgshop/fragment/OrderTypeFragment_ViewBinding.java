/*
 * ButterKnife binding for OrderTypeFragment: the constructor finds orderLv in the inflated view
 * and fails if that id is absent. unbind clears orderLv and the target, so a second unbind throws
 * IllegalStateException.
 */
package com.rennobex.xwsgshop.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.rennobex.xwsgshop.R;

import library.PullToRefreshRecyclerView;

public class OrderTypeFragment_ViewBinding<T extends OrderTypeFragment> implements Unbinder {
  protected T target;

  @UiThread
  public OrderTypeFragment_ViewBinding(T target, View source) {
    this.target = target;

    target.orderLv = Utils.findRequiredViewAsType(source, R.id.orderLv, "field 'orderLv'", PullToRefreshRecyclerView.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.orderLv = null;

    this.target = null;
  }
}
