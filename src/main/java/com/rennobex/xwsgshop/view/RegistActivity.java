/*
 * Registration screen that collects a phone number, SMS verification code and password, and
 * registers the user. Tapping the code button starts a 60-second countdown driven by a Handler and
 * a self-reposting Runnable, and requests an SMS through a signed Retrofit/Rx call. Submitting
 * validates the three fields and the agreement checkbox before a signed registration request; on
 * success the phone number is returned to the caller via setResult. The count field is shared by
 * the countdown and the click handler, and its value 60 marks "no countdown running".
 */
package com.rennobex.xwsgshop.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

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

import calvaren.risoo2018.com.common.utils.CheckRule;
import calvaren.risoo2018.com.common.utils.ToastUtils;
import calvaren.risoo2018.com.common.view.widget.CommonEditText;

/**
 * 功能：注册、获取验证码
 */
public class RegistActivity extends BaseActivity implements CommonEditText.OnTextChangeListener {
    @BindView(R.id.btn_back)
    TextView btnBack;
    @BindView(R.id.cb_remember)
    CheckBox cbRemember;
    /**
     * Message `what` used by the countdown Runnable so handleMessage can recognise its ticks.
     */
    private final int HANDLER_COUNT_DOWN_SMSCODE = 3333;
    @BindView(R.id.etTelPhone)
    CommonEditText  etTelPhone;
    @BindView(R.id.etTelCode)
    CommonEditText etTelCode;
    @BindView(R.id.etPwd)
    CommonEditText etPwd;
    @BindView(R.id.tv_code)
    TextView sendCode;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    /**
     * 1 when the agreement checkbox is checked, 0 otherwise; submission only proceeds while it is
     * 1.
     */
    private int isRememberUserRule = 1;//是否同意《用户协议》，默认同意
    @BindView(R.id.tv_commit)
    TextView tvCommit;
    @BindView(R.id.tv_service)
    TextView tvService;
    @BindView(R.id.main_title)
    RelativeLayout mainTitle;
    /**
     * Seconds left in the resend countdown; it stays at 60 when idle, and the code button only
     * reacts while it equals 60.
     */
    private int count = 60;
    private Runnable runnable;
    private String mobile;
    private String code;
    private String password;

    /**
     * Stops the countdown and restores the idle state. Removing the pending Runnable prevents
     * further ticks, and resetting count to 60 lets the code button start a new countdown. Called
     * when the countdown reaches zero or the SMS request reports a non-success status.
     */
    private void initialCode() {
        mHandler.removeCallbacks(runnable);
        sendCode.setText("获取验证码");
        sendCode.setEnabled(true);
        count = 60;
    }

    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case HANDLER_COUNT_DOWN_SMSCODE :
                    // The Runnable decrements count before sending it, so arg1 runs 59, 58, … 0;
                    // at 0 the countdown is reset.
                    if(msg.arg1 <= 0){
                        initialCode();
                    }else{
                        if (msg.arg1 < 60){
                            sendCode.setText(String.valueOf(msg.arg1) +"s后可重发");
                        }
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_regist);
        ButterKnife.bind(this);
        init();
    }

    private void init() {
        mainTitle.setBackgroundColor(getResources().getColor(R.color.white));

        //箭头图标
        btnBack.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.return_back, 0);

        cbRemember.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked){
                    isRememberUserRule = 1;
                }else{
                    isRememberUserRule = 0;
                }
            }
        });

        etTelPhone.setOnTextChangeListener(this);
        etTelCode.setOnTextChangeListener(this);
        etPwd.setOnTextChangeListener(this);
    }


    @OnClick({R.id.btn_back, R.id.tv_code, R.id.tv_commit, R.id.tv_service})
    public void onClick(View v) {
        switch (v.getId()) {
//回退
            case R.id.btn_back:
                finish();
                break;
//获取验证码
            case R.id.tv_code:
                // The count == 60 guard below ignores taps while a countdown is running, so only
                // one Runnable chain exists at a time.
                if (isNetworkConnected(this)) {
                    mobile=etTelPhone.getEditTextValues();
                    if (count == 60) {
                        if (TextUtils.isEmpty(mobile) ) {
                            ToastUtils.showCustomMessage("请输入手机号码");
                            return;
                        }
                        if (!CheckRule.checkTelephone(mobile)){
                            ToastUtils.showCustomMessage("手机号码格式不正确");
                            return;
                        }
                        if (!isNetworkConnected(this)) {
                            showNoNetworkToast();
                        } else {
                            // The countdown starts before the request is sent; getMsgCode resets
                            // it if the server reports a non-success status.
                            smsTimeDown();
                            getMsgCode();
                        }
                    }
                }else{
                    showNoNetworkToast();
                }

                break;
//提交注册
            case R.id.tv_commit:
                if (isNetworkConnected(this)){
                    // Submission is blocked with a toast unless the agreement checkbox is checked.
                    if (isRememberUserRule==1){
                        goToRegist();
                    }else {
                        ToastUtils.showCustomMessage("请同意《用户服务协议》");
                    }
                }else{
                    showNoNetworkToast();
                }
                break;
            case R.id.tv_service:
                Bundle bundle=new Bundle();
                // Opens the user agreement page in WebViewActivity, passing its URL and a page
                // type in the bundle.
                bundle.putString("url", UrlHelper.HTTP_URL + "/v1/h5/agreement");
                bundle.putInt("type", C.WEBVIEW.TYPE_USER);
                readyGo(WebViewActivity.class,bundle);
                break;
        }

    }

    /**
     * Reads the three inputs into the fields that regist() later sends, then checks them in order:
     * phone format, code present, code format, password present, password format, network. Only
     * the first failing check shows a toast, and regist() runs only if all pass.
     */
    private void goToRegist() {
        mobile = etTelPhone.getEditTextValues();
        code = etTelCode.getEditTextValues();
        password = etPwd.getEditTextValues();


        if (!CheckRule.checkTelephone(mobile)){
            ToastUtils.showCustomMessage("手机号码格式不正确");

        }else if (TextUtils.isEmpty(code)){
            ToastUtils.showCustomMessage("请输入验证码");

        }else if (!CheckRule.checkVerificationCode(code)){
            ToastUtils.showCustomMessage("验证码不正确，请重新输入");
        }else if (TextUtils.isEmpty(password)){
            ToastUtils.showCustomMessage("请输入8-16位字母或数字密码");
        }else if (!CheckRule.isPassword(password)){
            ToastUtils.showCustomMessage("请输入8-16位字母或数字密码");
        }else if (isNetworkConnected(this)){
            regist();
        }else {
            showNoNetworkToast();
        }




    }

    /**
     * Shows the full count at once, then every 1000 ms the Runnable decrements count, queues a
     * tick message and reposts itself. Example: after 1 s the text reads "59s后可重发"; after 60 s
     * count is 0 and that tick calls initialCode. The tick message is queued immediately while the
     * repost is delayed, so the handler removes the repost before it can run again.
     */
    public void smsTimeDown() {
        sendCode.setEnabled(false);
        sendCode.setText(String.valueOf(count) + "s后可重发");
        runnable = new Runnable() {
            @Override
            public void run() {
                final Message message = mHandler.obtainMessage();
                count--;
                message.what = HANDLER_COUNT_DOWN_SMSCODE;
                message.arg1 = count;
                mHandler.sendMessage(message);
                mHandler.postDelayed(this, 1000);
            }
        };
        mHandler.postDelayed(runnable, 1000);
    }


    /**
     * 注册
     */
    private void regist() {
        showLoadingDialog("注册中…");
        // Request parameters are signed with getSign and sent together with the user key; code,
        // mobile and password come from the values goToRegist just read.
        Map<String, String> map = new HashMap<>();
        map.put("code", code);
        map.put("mac_no", getPhoneMac());//手机MAC
        map.put("mobile", mobile);
        map.put("password", password);
        RetrofitHelper.create(UrlHelper.HTTP_URL, ApiClient.class).regist(getSign(map), getUserKey())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<String>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // On a request error the loading dialog is closed and no further feedback
                        // is given.
                        dismissLoadingDialog();
                    }

                    @Override
                    public void onNext(String jsonStr) {
                        dismissLoadingDialog();
                        // An empty response body is treated as a server error.
                        if (!TextUtils.isEmpty(jsonStr)) {
                              BaseModel bm= getGsonData(jsonStr,BaseModel.class);
                            Log.e("bm","注册getInfo：    "+bm.getInfo());
                            // On success the phone number is passed back under "tel" so the
                            // calling screen can use it. A FAIL status shows the server's message,
                            // and any other status shows nothing.
                            if (bm.getStatus()==C.SUCCESS){
                                ToastUtils.showCustomMessage("注册成功");
                                Intent intent = new Intent();
                                intent.putExtra("tel",mobile);
                                setResult(C.REQUESTCODE.RESULT,intent);
                                finish();
                            }else if (bm.getStatus() == C.FAIL){
                                ToastUtils.showCustomMessage(bm.getInfo());
                            }

                        }else {
                            showServiceErrorToast();
                        }

                    }
                });

    }

    /**
     * 通过接口获取验证码
     */
    private void getMsgCode() {
        Map<String, String> map = new HashMap<>();
        map.put("mobile", mobile);
        // The "type" value is sent as given to the SMS endpoint.
        map.put("type", "1");
        RetrofitHelper.create(UrlHelper.HTTP_URL, ApiClient.class).sendsms(getSign(map), getUserKey())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<String>() {
                    @Override
                    public void onCompleted() {
                        Log.e("bm", "获取验证码   onCompleted");
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e("bm", "获取验证码   onError" + e.toString());
                    }

                    @Override
                    public void onNext(String jsonStr) {

                        Log.e("bm", "注册获取验证码jsonStr：    " + jsonStr);
                        if (!TextUtils.isEmpty(jsonStr)) {
                            BaseModel bm= getGsonData(jsonStr,BaseModel.class);
                            Log.e("bm","注册获取验证码getInfo：    "+bm.getInfo());
                            ToastUtils.showCustomMessage(bm.getInfo());
                            // The server message is always shown; on a non-success status the
                            // countdown is reset so the user can request a code again right away.
                            if (bm.getStatus() != C.SUCCESS){
                                initialCode();
                            }
                        }else {
                            showServiceErrorToast();
                        }
                    }
                });
    }






    /**
     * Enables the submit button whenever any field reports a change. On a "no change" report it
     * disables the button only when all three fields are empty, so it stays enabled while any
     * field has text.
     */
    @Override
    public void onChange(int id, boolean isChange) {
        if (isChange){
            tvCommit.setEnabled(true);
        }else{
            if (TextUtils.isEmpty(etPwd.getEditTextValues())&&TextUtils.isEmpty(etTelPhone.getEditTextValues())&&TextUtils.isEmpty(etTelCode.getEditTextValues())){
                tvCommit.setEnabled(false);
            }else{
                tvCommit.setEnabled(true);
            }
        }
    }
}
