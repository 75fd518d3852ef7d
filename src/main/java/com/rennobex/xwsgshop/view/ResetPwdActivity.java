/*
 * Lets a user reset a password by phone: it asks the server to send an SMS code to the typed
 * number, runs a 60-second countdown on the send button, and then submits the number, code and new
 * password. Taps on the send and commit buttons go through onClick, which checks the network
 * first. The send path starts smsTimeDown and getMsgCode together, while the commit path runs
 * goToChange's checks before changePwd. The countdown shares count, runnable and mHandler: a
 * Runnable that reposts itself lowers count each second, and the Handler either updates the button
 * text or calls initialCode to restore it. A successful reset posts an event, rewrites stored
 * preferences to hold the phone number and closes the screen.
 */
package com.rennobex.xwsgshop.view;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.rennobex.xwsgshop.C;
import com.rennobex.xwsgshop.R;
import com.rennobex.xwsgshop.bean.BaseModel;
import com.rennobex.xwsgshop.bean.UserBean;
import com.rennobex.xwsgshop.network.ApiClient;
import com.rennobex.xwsgshop.network.RetrofitHelper;
import com.rennobex.xwsgshop.network.UrlHelper;

import java.util.HashMap;
import java.util.Map;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import calvaren.risoo2018.com.common.utils.CheckRule;
import calvaren.risoo2018.com.common.utils.EventBusUtil;
import calvaren.risoo2018.com.common.utils.SPUtils;
import calvaren.risoo2018.com.common.utils.ToastUtils;
import calvaren.risoo2018.com.common.view.widget.CommonEditText;

public class ResetPwdActivity extends BaseActivity implements CommonEditText.OnTextChangeListener {


    @BindView(R.id.btn_back)
    TextView btnBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.main_title)
    RelativeLayout mainTitle;
    @BindView(R.id.etTelPhone)
    CommonEditText etTelPhone;
    @BindView(R.id.etTelCode)
    CommonEditText etTelCode;
    @BindView(R.id.tv_code)
    TextView sendCode;
    @BindView(R.id.etPwd)
    CommonEditText etPwd;
    @BindView(R.id.tv_commit)
    TextView tvCommit;
    /**
     * Read from the input fields in onClick and goToChange, then used by getMsgCode and changePwd
     * to build the request maps.
     */
    private String mobile;
    private String code;
    private String password;

    //倒计时
    private final int HANDLER_COUNT_DOWN_SMSCODE = 3333;
    /**
     * It also marks the idle state: onClick only sends a code while count is exactly 60, and
     * initialCode puts it back to 60.
     */
    private int count = 60;//倒计时总时间，单位秒
    /**
     * Holds the current countdown tick so initialCode can cancel its pending post with
     * removeCallbacks.
     */
    private Runnable runnable;

    /**
     * Stops the countdown and returns the send button to its idle state. Removing the callbacks
     * first keeps a queued tick from lowering count again after it is reset to 60. It runs when
     * the countdown reaches zero and when the code request fails or returns a non-success status.
     */
    private void initialCode() {
        mHandler.removeCallbacks(runnable);
        sendCode.setText("获取验证码");//重置验证码
        sendCode.setEnabled(true);
        count = 60;
    }

    /**
     * Built with the looper of the thread that constructs the activity, so ticks and their text
     * updates run on the main thread. Only the countdown message id is handled; other ids are
     * ignored.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case HANDLER_COUNT_DOWN_SMSCODE:
                    // arg1 carries count after the decrement. Example: the first tick, one second
                    // in, sends 59, shown as "59s后可重发". The sixtieth tick sends 0, which calls
                    // initialCode.
                    if (msg.arg1 <= 0) {
                        // 当倒计时结束时
                        initialCode();
                    } else {
                        if (msg.arg1 < 60) {
                            sendCode.setText(String.valueOf(msg.arg1) + "s后可重发");

                        }

                    }
                    break;
                default:
                    break;
            }
        };
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_pwd);
        ButterKnife.bind(this);
        init();
    }

    private void init() {
        tvTitle.setTextColor(getResources().getColor(R.color.C3));
        tvTitle.setText("重设密码");
        mainTitle.setBackgroundColor(getResources().getColor(R.color.white));
        btnBack.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.return_back, 0);

        // All three fields report edits to onChange, which decides whether the commit button is
        // enabled.
        etTelPhone.setOnTextChangeListener(this);
        etTelCode.setOnTextChangeListener(this);
        etPwd.setOnTextChangeListener(this);
    }


    @OnClick({R.id.btn_back, R.id.tv_commit, R.id.tv_code})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.tv_code://获取验证码
                if (isNetworkConnected(ResetPwdActivity.this)) {
                    mobile = etTelPhone.getEditTextValues();
                    // Taps during a running countdown do nothing and show no toast, since count
                    // stays below 60 until initialCode resets it.
                    if (count == 60) {
                        if (TextUtils.isEmpty(mobile)) {
                            ToastUtils.showCustomMessage("请输入手机号码");
                        } else if (CheckRule.checkTelephone(mobile)) {
                            // The countdown starts before the request goes out. If the request
                            // fails or the server answers with a non-success status, getMsgCode()
                            // calls initialCode() to unlock the button early.
                            smsTimeDown();//倒计时
                            getMsgCode();
                        } else {
                            ToastUtils.showCustomMessage("手机号码格式不正确");
                        }
                    }

                } else showNoNetworkToast();

                break;

            case R.id.tv_commit://完成
                if (isNetworkConnected(ResetPwdActivity.this)) {
                    goToChange();
                } else showNoNetworkToast();
                break;
        }

    }

    /**
     * Reads the three fields afresh and checks them in order: phone format, code present, code
     * format, password present, password rule. The first failing check shows its toast and
     * returns, so changePwd only runs when all five pass. Both password checks share one message.
     */
    private void goToChange() {

        mobile = etTelPhone.getEditTextValues();
        code = etTelCode.getEditTextValues();
        password = etPwd.getEditTextValues();
        if (!CheckRule.checkTelephone(mobile)) {
            ToastUtils.showCustomMessage("手机号码格式不正确");
            return;
        }

        if (TextUtils.isEmpty(code)) {
            ToastUtils.showCustomMessage("请输入验证码");
            return;
        }

        if (!CheckRule.checkVerificationCode(code)) {
            ToastUtils.showCustomMessage("验证码不正确，请重新输入");
            return;
        }
        if (TextUtils.isEmpty(password)) {
            ToastUtils.showCustomMessage("请输入8-16位字母或数字密码");
            return;
        }
        if (!CheckRule.isPassword(password)) {
            ToastUtils.showCustomMessage("请输入8-16位字母或数字密码");
            return;
        }

        changePwd();

    }

    /**
     * Disables the button and shows the starting count at once, then schedules the first tick one
     * second later. Each tick decrements count, sends it to mHandler and reposts itself. Ticks go
     * on until mHandler sees zero and initialCode removes the pending post.
     */
    public void smsTimeDown() {
        sendCode.setEnabled(false);//设置倒计时的时间textview不可点击，防止连续点击该按钮
        sendCode.setText(String.valueOf(count) + "s后可重发");
        //每秒向mHandler发送一次剩余秒数
        runnable = new Runnable() {
            @Override
            public void run() {
                Message msg = mHandler.obtainMessage();
                count--;
                msg.what = HANDLER_COUNT_DOWN_SMSCODE;
                msg.arg1 = count;
                mHandler.sendMessage(msg);
                //重新投递同一个runnable对象，继续下一秒
                mHandler.postDelayed(this, 1000);
            }
        };
        mHandler.postDelayed(runnable, 1000);
    }

    /**
     * Sends code, device MAC, phone and new password, signed through getSign with the user key.
     * The request runs on an io thread and results arrive on the main thread.
     */
    private void changePwd() {
        showLoadingDialog("重置中…");
        Map<String, String> map = new HashMap<>();
        map.put("code", code);
        map.put("mac_no", getPhoneMac());
        map.put("mobile", mobile);
        map.put("password", password);
        RetrofitHelper.create(UrlHelper.HTTP_URL, ApiClient.class).passreset(getSign(map),getUserKey())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<String>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        dismissLoadingDialog();
                        showServiceErrorToast();
                    }

                    @Override
                    public void onNext(String jsonStr) {

                        if (!TextUtils.isEmpty(jsonStr)) {
                            dismissLoadingDialog();
                            BaseModel baseModel = getGsonData(jsonStr, BaseModel.class);
                            Log.e("bm", "修改密码getInfo：    " + baseModel.getInfo());
                            ToastUtils.showCustomMessage(baseModel.getInfo());

                            // On success both the server's info and a fixed success message are
                            // shown, and the UserBean event carries the phone with changePwd set
                            // to 1 for subscribers. SPUtils is cleared before "tel" is written, so
                            // the phone number written afterwards survives the clear; swapping the
                            // two calls would erase it.
                            if (baseModel.getStatus() == C.SUCCESS) {
                                ToastUtils.showCustomMessage("密码修改成功");
                                UserBean userBean = new UserBean();
                                userBean.setTelPhone(mobile);
                                userBean.setChangePwd(1);
                                EventBusUtil.sendEvent(userBean);
                                SPUtils.clear();
                                SPUtils.put("tel", mobile);
                                finish();

                            }

                        }
                    }
                });
    }

    /**
     * Asks the server to send an SMS code to mobile with type "2". The countdown is already
     * running when this is called: only failures touch it, and on success it runs out on its own.
     */
    private void getMsgCode() {

        Map<String, String> map = new HashMap<>();
        map.put("mobile", mobile);
        map.put("type", "2");
        RetrofitHelper.create(UrlHelper.HTTP_URL, ApiClient.class).sendsms(getSign(map),getUserKey())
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
                        showServiceErrorToast();
                        initialCode();
                    }

                    @Override
                    public void onNext(String jsonStr) {
                        Log.e("bm", "修改密码获取验证码jsonStr：    " + jsonStr);
                        if (!TextUtils.isEmpty(jsonStr)) {
                            BaseModel baseModel = getGsonData(jsonStr, BaseModel.class);
                            Log.e("bm", "修改密码获取验证码getInfo：    " + baseModel.getInfo());
                            ToastUtils.showCustomMessage(baseModel.getInfo());

                            if (baseModel.getStatus() != C.SUCCESS)
                                initialCode();


                        }
                    }
                });
    }


    /**
     * When change is true the commit button is enabled at once. Otherwise it is disabled only if
     * phone, code and password are all empty, and any non-empty field keeps it enabled, since
     * goToChange does the real validation.
     */
    @Override
    public void onChange(int id, boolean change) {
        if (change) {
            tvCommit.setEnabled(true);
        } else {
            if (TextUtils.isEmpty(etPwd.getEditTextValues()) &&
                    TextUtils.isEmpty(etTelPhone.getEditTextValues()) &&
                    TextUtils.isEmpty(etTelCode.getEditTextValues())
                    ) {
                tvCommit.setEnabled(false);

            } else
                tvCommit.setEnabled(true);
        }
    }
}
