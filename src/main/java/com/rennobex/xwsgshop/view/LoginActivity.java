/*
 * Login screen: it takes a phone number and password, checks them locally, then sends them with
 * the device MAC to the login endpoint. On success it stores the phone, the token and a logged-in
 * flag through SPUtils, then finishes. The submit button is enabled or disabled by the change
 * callback from both CommonEditText fields. The title back button and the hardware back key both
 * finish with RESULT_OK and an empty Intent. The saved phone is put back into the field on each
 * resume, and a UserBean event can also fill it.
 */
package com.rennobex.xwsgshop.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.rennobex.xwsgshop.C;
import com.rennobex.xwsgshop.R;
import com.rennobex.xwsgshop.bean.BaseEvent;
import com.rennobex.xwsgshop.bean.LoginModel;
import com.rennobex.xwsgshop.bean.UserBean;
import com.rennobex.xwsgshop.network.ApiClient;
import com.rennobex.xwsgshop.network.RetrofitHelper;
import com.rennobex.xwsgshop.network.UrlHelper;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import calvaren.risoo2018.com.common.utils.CheckRule;
import calvaren.risoo2018.com.common.utils.EventBusUtil;
import calvaren.risoo2018.com.common.utils.SPUtils;
import calvaren.risoo2018.com.common.utils.StringUtil;
import calvaren.risoo2018.com.common.utils.ToastUtils;
import calvaren.risoo2018.com.common.view.widget.CommonEditText;

/**
 * Describe:登录界面
 */

public class LoginActivity extends BaseActivity implements CommonEditText.OnTextChangeListener{

    @BindView(R.id.main_title)
    RelativeLayout mainTitle;
    @BindView(R.id.btn_back)
    TextView btnBack;
    @BindView(R.id.etTelPhone)
    CommonEditText etTelPhone;
    @BindView(R.id.etPwd)
    CommonEditText etPwd;
    @BindView(R.id.tv_forgetpwd)
    TextView tvForgetpwd;
    @BindView(R.id.tv_commit)
    TextView tvCommit;
    @BindView(R.id.tv_regist)
    TextView tvRegist;
    /**
     * Copies of both fields, taken when submit is tapped; login() and saveUser() read these rather
     * than the widgets, so they use the values that passed the checks.
     */
    private String tel,pwd;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        ButterKnife.bind(this);
        // Both fields report to onChange, which decides whether submit is enabled.
        etTelPhone.setOnTextChangeListener(this);
        etPwd.setOnTextChangeListener(this);
        init();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restores the phone that saveUser stored under "tel"; before any successful login the
        // default empty string is used.
        etTelPhone.setEditTextValues((String) SPUtils.get("tel",""));
    }

    private void init() {
        mainTitle.setBackgroundColor(getResources().getColor(R.color.white));
        btnBack.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.return_back, 0);
        // Passes the range from index 6 to the end of the register text to StringUtil.setColor,
        // along with two color resources.
        tvRegist.setText(StringUtil.setColor(this, tvRegist.getText().toString(), 6, tvRegist.getText().toString().length(), R.color.C3, R.color.C02));
    }

    @OnClick({R.id.btn_back, R.id.tv_forgetpwd, R.id.tv_commit, R.id.tv_regist})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                Intent intent = new Intent();
                // This is the same result that onKeyDown returns for the hardware back key.
                setResult(RESULT_OK, intent);
                finish();
                break;
            case R.id.tv_forgetpwd:
                readyGo(ResetPwdActivity.class);
                break;
            case R.id.tv_commit:
                tel = etTelPhone.getEditTextValues();
                pwd = etPwd.getEditTextValues();
                // The checks run in order and stop at the first failure: empty phone, phone format
                // per CheckRule.checkTelephone, empty password, then CheckRule.isPassword, each
                // with its own toast. The network is checked only after all four pass.
                if(tel == null || TextUtils.isEmpty(tel)){
                    showToast("请输入手机号码",0);
                }else if(!CheckRule.checkTelephone(tel)){
                    showToast("手机号码格式不正确",0);
                }else if(pwd == null || TextUtils.isEmpty(pwd)){
                    showToast("请输入登录密码",0);
                }else if(!CheckRule.isPassword(pwd)){
                    showToast("请输入8-16位字母或数字密码",0);
                }else{
                    if (!isNetworkConnected(this)) {
                        showNoNetworkToast();
                    } else {
                        login();
                    }
                }
                break;
            case R.id.tv_regist:
                readyGoForResult(RegistActivity.class,C.REQUESTCODE.REQUSET_REGISTER);
                break;
        }
    }

    /**
     * 登录接口
     */
    private void login() {
        // The dialog is dismissed in onNext and in onError.
        showLoadingDialog("登录中…");
        Map<String, String> treeMap = new HashMap<>();
        // The map holds the MAC, phone and password; it goes through getSign, and the signed value
        // plus getUserKey() are what ApiClient.login receives.
        treeMap.put("mac_no", getPhoneMac());
        treeMap.put("mobile", tel);
        treeMap.put("password", pwd);
        // The request runs on the io scheduler and its callbacks run on the main thread, so the
        // subscriber can touch dialogs and views directly.
        RetrofitHelper.create(UrlHelper.HTTP_URL, ApiClient.class).login(getSign(treeMap),getUserKey())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<String>() {
                    @Override
                    public void onCompleted() {
                        Log.e("bm", "登录   onCompleted");
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e("bm", "登录   onError" + e.toString());
                        dismissLoadingDialog();
                        showServiceErrorToast();
                    }

                    @Override
                    public void onNext(String jsonStr) {
                        dismissLoadingDialog();
                        if (!TextUtils.isEmpty(jsonStr)) {
                            LoginModel baseModel = getGsonData(jsonStr, LoginModel.class);
                            Log.e("bm", "登录getInfo：    " + baseModel.getInfo());
                            // The server's info text is shown for every parsed reply, success or
                            // not; only C.SUCCESS goes on to store the token, post the event and
                            // close the screen.
                            ToastUtils.showCustomMessage(baseModel.getInfo());
                            if(baseModel.getStatus() == C.SUCCESS){
                                saveUser(baseModel.getData().getToken());
                                BaseEvent baseEvent = new BaseEvent();
                                baseEvent.setCode(C.EVENTBUS_CODE.HOME_REFRESH_CARTNUM);
                                EventBusUtil.sendEvent(baseEvent);
                                Intent intent = new Intent();
                                setResult(RESULT_OK, intent);
                                finish();
                            }
                        } else {
                            showServiceErrorToast();
                        }
                    }
                });
    }

    private void saveUser(String token) {
        // Stores the phone checked at submit time, the token from the reply and an IS_LOGIN flag
        // of true; onResume reads "tel" back.
        SPUtils.put("tel",tel);
        SPUtils.put(C.User.SP_TOKEN,token);
        SPUtils.put("IS_LOGIN",true);
    }

    @Override
    public void onChange(int id, boolean change) {
        // A change of true always enables submit. On false, submit is disabled only when both
        // fields are empty, so a filled phone with a cleared password leaves it enabled.
        if(change){
            tvCommit.setEnabled(true);
        }else{
            if(TextUtils.isEmpty(etPwd.getEditTextValues())&&TextUtils.isEmpty(etTelPhone.getEditTextValues())){
                tvCommit.setEnabled(false);
            }else{
                tvCommit.setEnabled(true);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key, so the superclass does not handle it; other keys
        // are passed on to it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent();
            setResult(RESULT_OK, intent);
            finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registration happens on every onStart, and removal only in onDestroy.
        EventBusUtil.register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBusUtil.unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMain(UserBean event) {
        // A non-null UserBean replaces the phone field with its telephone value, delivered on the
        // main thread because of ThreadMode.MAIN.
        if (null != event) {
            Log.e("bm","TEL===="+event.getTelPhone());
            etTelPhone.setEditTextValues(event.getTelPhone());
        }
    }
}
