package com.rennobex.xwsgshop.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rennobex.xwsgshop.dialog.TipDialog;
import com.rennobex.xwsgshop.view.BaseActivity;

import java.util.Map;

import rx.subscriptions.CompositeSubscription;

/**
 * Base of the app's fragments. onCreateView only inflates getContentView(), so a subclass can bind
 * ButterKnife to the returned view; init(view) and then loadDatas() run once the view exists.
 * The sign, decoding, session, network and navigation helpers are those of the hosting
 * BaseActivity. The loading dialog is the fragment's own, so fragments shown side by side (pager
 * tabs) each close the dialog they opened. Requests added to subscriptions are cancelled when the
 * view is destroyed, so no callback reaches the unbound views; a new view loads its data again.
 */
public abstract class BaseFragment extends Fragment {

    private TipDialog tipDialog;
    protected final CompositeSubscription subscriptions = new CompositeSubscription();

    protected abstract int getContentView();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getContentView(), container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        init(view);
        loadDatas();
    }

    @Override
    public void onDestroyView() {
        subscriptions.clear();
        super.onDestroyView();
    }

    /**
     * Sets up the views; the ButterKnife fields are bound by then.
     */
    protected void init(View view) {
    }

    /**
     * Loads the fragment's data after init.
     */
    protected void loadDatas() {
    }

    private BaseActivity getBaseActivity() {
        return (BaseActivity) getActivity();
    }

    public void showLoadingDialog(String txt) {
        tipDialog = new TipDialog(getActivity());
        tipDialog.setLoadingText(txt);
        tipDialog.show();
    }

    public void dismissLoadingDialog() {
        if (tipDialog != null && tipDialog.isShowing()) {
            tipDialog.dismiss();
        }
    }

    public String getSign(Map<String, String> map) {
        return getBaseActivity().getSign(map);
    }

    /**
     * As BaseActivity.getGsonData: a status-2 answer clears the session and opens the login screen.
     */
    public <T> T getGsonData(String dataDes, Class cls) {
        return getBaseActivity().<T>getGsonData(dataDes, cls);
    }

    public String getUserKey() {
        return getBaseActivity().getUserKey();
    }

    public String getToken() {
        return getBaseActivity().getToken();
    }

    public boolean isLogin() {
        return getBaseActivity().isLogin();
    }

    public boolean isNetworkConnected(Context context) {
        return getBaseActivity().isNetworkConnected(context);
    }

    public void showServiceErrorToast() {
        getBaseActivity().showServiceErrorToast();
    }

    public void showNoNetworkToast(Context context) {
        getBaseActivity().showNoNetworkToast();
    }

    public void showToast(Context context, String text, int isLong) {
        getBaseActivity().showToast(text, isLong);
    }

    protected void readyGo(Class<?> clazz) {
        getBaseActivity().readyGo(clazz, null);
    }

    protected void readyGo(Class<?> clazz, Bundle bundle) {
        getBaseActivity().readyGo(clazz, bundle);
    }

    protected void readyGoForResult(Class<?> clazz, int requestCode) {
        getBaseActivity().readyGoForResult(clazz, requestCode);
    }
}
