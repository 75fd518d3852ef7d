/*
 * Binds and clears TypeContentFragment's mPtrrv. The constructor looks up R.id.ptrrv in the
 * inflated view and throws if it is missing or of the wrong type. unbind nulls both the field and
 * the target, so a second unbind throws IllegalStateException.
 */
package com.rennobex.xwsgshop.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.rennobex.xwsgshop.R;

import library.PullToRefreshRecyclerView;

public class TypeContentFragment_ViewBinding<T extends TypeContentFragment> implements Unbinder {
  protected T target;

  @UiThread
  public TypeContentFragment_ViewBinding(T target, View source) {
    this.target = target;

    target.mPtrrv = Utils.findRequiredViewAsType(source, R.id.ptrrv, "field 'mPtrrv'", PullToRefreshRecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mPtrrv = null;

    this.target = null;
  }
}
