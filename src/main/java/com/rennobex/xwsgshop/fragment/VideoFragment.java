/*
 * Sets up a list screen whose state views are managed by a VaryViewHelper, but loads no data. init
 * wires a loading layout, an empty view, a network-failure view and two click listeners, then
 * shows the empty view at once. loadDatas only defers to BaseFragment, and each inner listener
 * shows one short toast.
 */
package com.rennobex.xwsgshop.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.rennobex.xwsgshop.R;
import com.rennobex.xwsgshop.dialog.TipDialog;
import com.rennobex.xwsgshop.loading.VaryViewHelper;

import calvaren.risoo2018.com.common.view.widget.EmptyView;

public class VideoFragment extends BaseFragment {

    private TipDialog mTipDialog;
    private VaryViewHelper mVaryViewHelper;
    Unbinder unbinder;

    @BindView(R.id.lv)
    ListView lv;

    @Override
    protected int getContentView() {
        return R.layout.fragment_video;
    }

    @Override
    protected void init(View view) {
        super.init(view);
        // The helper wraps the ListView found by id; ErrorClickListener is registered as the
        // refresh listener and RefreshClickListener as the skip-to-detail listener.
        mVaryViewHelper = new VaryViewHelper.Builder()
                .setContext(getActivity())
                .setDataView(view.findViewById(R.id.lv))
                .setLoadingView(LayoutInflater.from(getActivity()).inflate(R.layout.layout_loadingview, null))
                .setEmptyView(new EmptyView.Builder().setContext(getActivity())
                        .setType(EmptyView.TYPE_EMPTY_UPGRADE).build())
                .setErrorView(new EmptyView.Builder().setContext(getActivity())
                        .setType(EmptyView.TYPE_EMPTY_NETWORK_FAIL).build())
                .setRefreshListener(new ErrorClickListener())
                .setSkipToDetailListener(new RefreshClickListener())
                .build();
        mVaryViewHelper.showEmptyView();
    }

    @Override
    protected void loadDatas() {
        super.loadDatas();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        unbinder = ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    /**
     * A non-static inner class, so it can reach the fragment's showToast and getActivity().
     */
    public class ErrorClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            showToast(getActivity(), "重新加载吧~~~", 0);
        }
    }

    public class RefreshClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            showToast(getActivity(), "数据为空~~~", 0);
        }
    }
}
