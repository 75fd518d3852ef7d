/*
 * Screen that collects a six-character points payment password and reports whether the server
 * accepted it. init reads payType from the intent and watches the input. Each time the length
 * reaches 6, completeOrders signs the password and token, calls ApiClient.payScorePwd, and returns
 * RESULT_OK with a boolean "success" extra. For a login-expired status it moves to the login
 * screen instead. The back icon and four surrounding views all close the screen, and every close
 * uses the overridden finish with its exit animation.
 */
package com.rennobex.xwsgshop.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.rennobex.xwsgshop.C;
import com.rennobex.xwsgshop.R;
import com.rennobex.xwsgshop.bean.BaseModel;
import com.rennobex.xwsgshop.network.ApiClient;
import com.rennobex.xwsgshop.network.RetrofitHelper;
import com.rennobex.xwsgshop.network.UrlHelper;

import java.util.HashMap;
import java.util.Map;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import calvaren.risoo2018.com.common.utils.ToastUtils;
import calvaren.risoo2018.com.common.view.widget.PwdInputView;

/**
 * 输入积分支付密码
 */
public class InputJiFenPwdActivity extends BaseActivity {


    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.pwdInputView)
    PwdInputView pwdInputView;
    @BindView(R.id.view1)
    View view1;
    @BindView(R.id.view2)
    View view2;
    @BindView(R.id.view3)
    View view3;
    @BindView(R.id.view4)
    View view4;
    /**
     * Defaults to 1 when the intent carries no "payType" extra.
     */
    private int payType = 1;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_input_jifenpay_pwd);
        ButterKnife.bind(this);
        init();
    }

    /**
     * All five views only close the screen. The four plain views act as tap-outside areas around
     * the password box.
     */
    @OnClick({R.id.iv_back, R.id.view1, R.id.view2, R.id.view3, R.id.view4})
    public void click(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.view1:
                finish();
                break;
            case R.id.view2:
                finish();
                break;
            case R.id.view3:
                finish();
                break;
            case R.id.view4:
                finish();
                break;
        }
    }


    private void init() {
        payType = getIntent().getIntExtra("payType", 1);
        pwdInputView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The request fires whenever the length becomes exactly 6, including after
                // deleting and re-entering a digit.
                if (s.length() == 6) {
                    // Types 1 and 2 run the same verification; any other payType sends nothing.
                    if (payType == 1) {
                        completeOrders();
                    } else if(payType == 2) {
                        completeOrders();
                    }
                }
            }
        });
    }

    /**
     * 返回结果
     */
    private void returnBack() {
        // Reports the result code C.REQUESTCODE.RESULT without any intent data, then closes.
        setResult(C.REQUESTCODE.RESULT);
        finish();
    }

    private void completeOrders() {
        if (isNetworkConnected(this) == false) {
            ToastUtils.showCustomMessage(getResources().getString(R.string.network_exception));
            return;
        }

        showLoadingDialog("");
        Map<String, String> map = new HashMap<>();
        // The entered password is trimmed and signed together with the token; the request itself
        // carries only the sign and the user key.
        map.put("pay_password", pwdInputView.getText().toString().trim());
        map.put("token", getToken());
        Log.e("bm", "sign==" + getSign(map));

        RetrofitHelper.create(UrlHelper.HTTP_URL, ApiClient.class).payScorePwd(getSign(map), getUserKey())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<String>() {
                    @Override
                    public void onCompleted() {
                        Log.e("bm", "验证积分密码   onCompleted");
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e("bm", "验证积分密码   onError" + e.toString());
                        dismissLoadingDialog();
                        showServiceErrorToast();
                    }

                    @Override
                    public void onNext(String jsonStr) {
                        dismissLoadingDialog();
                        if (!TextUtils.isEmpty(jsonStr)) {
                            BaseModel baseModel = getGsonData(jsonStr,BaseModel.class);
                            // getGsonData returns null when decoding or parsing fails, including
                            // when the "status" field is missing.
                            if (baseModel == null) {
                                showServiceErrorToast();
                                return;
                            }
                            Log.e("bm", "验证积分密码  getInfo：    " + baseModel.getInfo());
                            ToastUtils.showCustomMessage(baseModel.getInfo());
                            // For a login-expired status, getGsonData has already cleared stored
                            // data and opened LoginActivity; this branch also closes the password
                            // screen.
                            if (baseModel.getStatus()==C.LOGIN){
                                readyGoThenKill(LoginActivity.class);
                            }else {
                                Intent intent = new Intent();
                                // The caller receives RESULT_OK in both cases, so it has to read
                                // the "success" extra to learn the outcome.
                                if (baseModel.getStatus() == C.SUCCESS) {  // 通知上个页面验证结果
                                    intent.putExtra("success", true);
                                } else {
                                    intent.putExtra("success", false);
                                }
                                setResult(Activity.RESULT_OK, intent);
                                finish();
                            }
                        } else {
                            // An empty response shows the server-error toast and leaves the screen
                            // open for another try.
                            showServiceErrorToast();
                        }
                    }
                });
    }

    @Override
    public void finish() {
        // Every close path, including the result branches, ends here: no enter animation, and
        // activity_close for the exit.
        super.finish();
        overridePendingTransition(0, R.anim.activity_close);
    }


}
