/*
 * Settings screen that styles its title bar and routes taps to password reset, the about page, an
 * update check or logout. Logout needs a logged-in user and a confirmation. It then clears stored
 * preferences, posts an event to hide the cart count, and opens MainActivity. The activity listens
 * on EventBus between onStart and onDestroy; a UserBean event with changePwd of 1 sends the user
 * to login and closes this screen.
 */
package com.rennobex.xwsgshop.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.rennobex.xwsgshop.C;
import com.rennobex.xwsgshop.MainActivity;
import com.rennobex.xwsgshop.R;
import com.rennobex.xwsgshop.bean.BaseEvent;
import com.rennobex.xwsgshop.bean.UpdateAppModel;
import com.rennobex.xwsgshop.bean.UserBean;
import com.rennobex.xwsgshop.dialog.TwoBtnDialog;
import com.rennobex.xwsgshop.upgrade.AppUpgradeUtil;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import calvaren.risoo2018.com.common.utils.ActivityStack;
import calvaren.risoo2018.com.common.utils.EventBusUtil;
import calvaren.risoo2018.com.common.utils.SPUtils;
import calvaren.risoo2018.com.common.view.widget.ItemView;

/**
 * 设置
 */

public class SettingActivity extends BaseActivity {
    @BindView(R.id.btn_back)
    TextView btnBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.main_title)
    RelativeLayout mainTitle;
    @BindView(R.id.itemPwd)
    ItemView itemPwd;
    @BindView(R.id.itemAbout)
    ItemView itemAbout;
    @BindView(R.id.tv_exit)
    TextView tvExit;
    @BindView(R.id.itemUpgrade)
    ItemView itemUpgrade;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        // Adds this activity to the shared ActivityStack as it is created.
        ActivityStack.getInstance().pushActivity(this);
        ButterKnife.bind(this);
        init();
    }

    private void init() {
        mainTitle.setBackgroundColor(getResources().getColor(R.color.white));
        btnBack.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.return_back, 0);
        tvTitle.setTextColor(getResources().getColor(R.color.C3));
        tvTitle.setText("设置");
        tvExit.setSelected(true);
    }

    @OnClick({R.id.btn_back, R.id.itemAbout, R.id.itemPwd, R.id.itemUpgrade, R.id.tv_exit})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back://返回
                finish();
                break;
            case R.id.itemPwd://重置密码
                readyGo(ResetPwdActivity.class);
                break;
            case R.id.itemAbout://关于
                readyGo(AboutActivity.class);
                break;
            case R.id.tv_exit://退出登录
                // When isLogin is false, no dialog is shown, only a toast.
                if (isLogin()) {
                    showExitDialog();
                } else {
                    showToast("您还未登陆，无法退出登录！", Toast.LENGTH_SHORT);
                }
                break;
            case R.id.itemUpgrade://检查新版本
                checkUpdate();
                break;
        }
    }

    private void showExitDialog() {
        final TwoBtnDialog btnDialog = new TwoBtnDialog(this);
        btnDialog.setContent("确定退出当前帐号吗？");
        btnDialog.show();
        btnDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.tv_right:
                        // Clears everything SPUtils stores. The HOME_HID_CARTNUM event is posted
                        // before MainActivity is opened, then the dialog is dismissed.
                        SPUtils.clear();
                        BaseEvent baseEvent = new BaseEvent();
                        baseEvent.setCode(C.EVENTBUS_CODE.HOME_HID_CARTNUM);
                        EventBusUtil.sendEvent(baseEvent);
                        readyGo(MainActivity.class);
                        btnDialog.dismiss();
                        break;
                    case R.id.tv_left:
                        btnDialog.dismiss();
                        break;
                }
            }
        });
    }

    public void checkUpdate() {
        // The update check runs only with a network connection; otherwise the no-network toast is
        // shown.
        if (isNetworkConnected(this)) {
            AppUpgradeUtil updateApk = new AppUpgradeUtil();
            updateApk.checkUpdate(this, new AppUpgradeUtil.updateListener() {
                @Override
                public void onCancel() {
                    Log.e("bm", "取消更新");
                }

                @Override
                public void onNoUpdate() {
                    Log.e("bm", "已经是最新版本");
                }

                @Override
                public void onCheckUpdateFailed(UpdateAppModel updateAppModel) {
                    Log.e("bm", "更新失败");
                    // Shows the server's info text when a model with status SUCCESS came back; for
                    // a null model or any other status, it shows the generic update_error string.
                    if (updateAppModel != null && updateAppModel.getStatus() == C.SUCCESS) {
                        showToast(updateAppModel.getInfo(), Toast.LENGTH_LONG);
                    } else {
                        showToast(getResources().getString(R.string.update_error), Toast.LENGTH_LONG);
                    }
                }
            });
        } else {
            showNoNetworkToast();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Coming back from the install-unknown-apps permission request runs the update check
        // again.
        if (requestCode == C.REQUESTCODE.INSTALL_UNKNOWN_APP_SOURCES) {//返回后重新检查更新
            checkUpdate();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registration lets onEventMain receive UserBean events until onDestroy unregisters this
        // activity.
        EventBusUtil.register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBusUtil.unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMain(UserBean event) {
        // Only a non-null event with changePwd equal to 1 opens LoginActivity and closes this
        // screen; other events are ignored.
        if (event != null && event.getChangePwd() == 1) {
            Log.e("bm", "Setting--TEL====" + event.getTelPhone());
            readyGo(LoginActivity.class);
            finish();
        }
    }
}
