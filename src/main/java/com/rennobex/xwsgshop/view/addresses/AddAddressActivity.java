/*
 * Collects a recipient name, phone number, region and detailed street address, checks them in a
 * fixed order when the commit button is tapped, and posts them as a signed request to add a
 * shipping address. The region text is shown in tvName, which is written by PopupAddressUtil or by
 * a result with request code 2. The region codes are read from the popup only at submit time. Name
 * and phone can be filled from TelBookActivity through request code 1. A success status sends a
 * refresh event over EventBusUtil and closes the screen, and text-change callbacks toggle the
 * commit button's selected look.
 */
package com.rennobex.xwsgshop.view.addresses;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.rennobex.xwsgshop.C;
import com.rennobex.xwsgshop.R;
import com.rennobex.xwsgshop.bean.BaseEvent;
import com.rennobex.xwsgshop.bean.BaseModel;
import com.rennobex.xwsgshop.network.ApiClient;
import com.rennobex.xwsgshop.network.RetrofitHelper;
import com.rennobex.xwsgshop.network.UrlHelper;
import com.rennobex.xwsgshop.view.BaseActivity;
import com.rennobex.xwsgshop.view.TelBookActivity;
import com.rennobex.xwsgshop.widget.PopupAddressUtil;

import java.util.HashMap;
import java.util.Map;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import calvaren.risoo2018.com.common.utils.CheckRule;
import calvaren.risoo2018.com.common.utils.EventBusUtil;
import calvaren.risoo2018.com.common.utils.ToastUtils;
import calvaren.risoo2018.com.common.view.widget.ClearableEditText;
import calvaren.risoo2018.com.common.view.widget.CommonEditText;

public class AddAddressActivity extends BaseActivity implements CommonEditText.OnTextChangeListener{

    @BindView(R.id.btn_back)
    TextView btnBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.main_title)
    RelativeLayout mainTitle;
    @BindView(R.id.et_name)
    ClearableEditText etName;
    @BindView(R.id.iv_telbook)
    ImageView ivTelbook;
    @BindView(R.id.et_tel)
    ClearableEditText etTel;
    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.layout_choice)
    RelativeLayout layoutChoice;
    @BindView(R.id.et_address)
    ClearableEditText etAddress;
    @BindView(R.id.cb_default_address)
    CheckBox cbDefaultAddress;
    @BindView(R.id.tv_commit)
    TextView tvCommit;

    private PopupAddressUtil popupWindow;
    /**
     * Sent as is_default. It starts as "1" and only the checkbox listener changes it, so it stays
     * "1" until the box is toggled.
     */
    private String isDefault = "1";//0,1
    private String name;
    private String tel;
    private String address;
    private String addressDetail;
    /**
     * These four codes are copied from the popup in addAddress just before the request, not when
     * the user picks a region.
     */
    private String provinceCode;
    private String cityCode;
    private String areaCode;
    private String streetCode;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_add);
        ButterKnife.bind(this);

        tvTitle.setText("收货地址选择");
        tvTitle.setTextColor(getResources().getColor(R.color.C3));
        mainTitle.setBackgroundColor(getResources().getColor(R.color.white));
        btnBack.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.return_back, 0);

        // The popup writes the chosen region text into tvName, and getStrings later reads that
        // label as the address.
        popupWindow = new PopupAddressUtil(this, tvName);

        cbDefaultAddress.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    isDefault = "1";
                } else {
                    isDefault = "0";
                }
            }
        });

        // All three fields report to onChange, which drives the commit button's selected state.
        etName.setOnTextChangeListener(this);
        etTel.setOnTextChangeListener(this);
        etAddress.setOnTextChangeListener(this);
    }

    @OnClick({R.id.btn_back, R.id.iv_telbook, R.id.layout_choice, R.id.tv_commit})
    public void click(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.iv_telbook:
                // Request code 1 is matched in onActivityResult to fill the name and phone fields.
                readyGoForResult(TelBookActivity.class, 1);
                break;
            case R.id.layout_choice:
                popupWindow.show(layoutChoice);
                break;
            case R.id.tv_commit:
                // The checks run in order and stop at the first failure, which shows its toast and
                // sends nothing. For example, with a name filled in and the phone "123",
                // checkTelephone fails, so only the format toast appears.
                if (isNetworkConnected(AddAddressActivity.this)) {
                    getStrings();
                    if (!TextUtils.isEmpty(name)) {
                        if (!TextUtils.isEmpty(tel)) {
                            if (CheckRule.checkTelephone(tel)) {
                                // Rejects both empty text and the literal prompt text, so the
                                // label counts as unset until a region is picked.
                                if (!TextUtils.isEmpty(address) && !address.equals("请选择")) {
                                    if (!TextUtils.isEmpty(addressDetail)) {
                                        // The length is counted after trimming, so four characters
                                        // padded with spaces are still rejected.
                                        if (addressDetail.length() >= 5) {
                                            addAddress();
                                        } else {
                                            showToast("详细地址不少于5个字", 0);
                                        }
                                    } else {
                                        showToast("请输入详细地址", 0);
                                    }
                                } else {
                                    showToast("请选择所在地区", 0);
                                }
                            } else {
                                showToast("手机格式不正确", 0);
                            }
                        } else {
                            showToast("请输入手机号码", 0);
                        }
                    } else {
                        showToast("请输入收货人姓名", 0);
                    }
                } else {
                    showNoNetworkToast();
                }
                break;
        }
    }

    /**
     * Trims every value. The region comes from the label text, not from the popup's codes.
     */
    private void getStrings() {
        name = etName.getText().toString().trim();
        tel = etTel.getText().toString().trim();
        address = tvName.getText().toString().trim();
        addressDetail = etAddress.getText().toString().trim();
    }

    /**
     * Builds the form map, signs it with getSign and sends it with the user key. The request is
     * fired only after every check in click has passed.
     */
    private void addAddress() {
        provinceCode = popupWindow.getProvinceCode();
        cityCode = popupWindow.getCityCode();
        areaCode = popupWindow.getAreaCode();
        streetCode = popupWindow.getStreetCode();

        // The dialog is dismissed in onError and onNext but not in onCompleted.
        showLoadingDialog("提交中…");
        Map<String, String> data = new HashMap<>();
        data.put("address", addressDetail);
        data.put("arear_id", areaCode);
        data.put("city_id", cityCode);
        data.put("is_default", isDefault);
        data.put("mobile", tel);
        data.put("name", name);
        data.put("provence_id", provinceCode);
        data.put("street_id", streetCode);
        data.put("token", getToken());

        // The request runs on the io scheduler and its callbacks run on the main thread, so they
        // can touch views and finish the activity.
        RetrofitHelper.create(UrlHelper.HTTP_URL, ApiClient.class)
                .addAddress(getSign(data), getUserKey())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<String>() {
                    @Override
                    public void onCompleted() {
                        Log.e("bm", "添加收货地址   onCompleted");
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e("bm", "添加收货地址   onError" + e.toString());
                        dismissLoadingDialog();
                        showServiceErrorToast();
                    }

                    @Override
                    public void onNext(String string) {
                        dismissLoadingDialog();

                        // An empty response body is treated like a failed call.
                        if (!TextUtils.isEmpty(string)) {
                            BaseModel baseModel = getGsonData(string, BaseModel.class);
                            Log.e("bm", "添加收货地址getInfo：    " + baseModel.getInfo());
                            // The server's info message is shown whatever the status is.
                            ToastUtils.showCustomMessage(baseModel.getInfo());
                            // Only the success status broadcasts REFRESH_ADDRESS and closes the
                            // screen. On any other status the user stays on the form to correct
                            // it.
                            if (baseModel.getStatus() == C.SUCCESS) {
                                BaseEvent event = new BaseEvent();
                                event.setCode(C.EVENTBUS_CODE.REFRESH_ADDRESS);
                                EventBusUtil.sendEvent(event);
                                finish();
                            }
                        } else {
                            showServiceErrorToast();
                        }
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both branches need the RESULT code. Code 1 replaces the name and phone. Code 2 changes
        // only the region label, and leaves the popup's region codes as they are.
        if (requestCode == 1 && resultCode == C.REQUESTCODE.RESULT) {
            if (data != null) {
                // trim is called directly on the extras, so each result must carry both "name" and
                // "tel".
                etName.setText(data.getStringExtra("name").trim());
                etTel.setText(data.getStringExtra("tel").trim());
            }
        } else if (requestCode == 2 && resultCode == C.REQUESTCODE.RESULT && data != null) {
            Log.e("bm", "address=" + data.getStringExtra("address"));
            tvName.setText(data.getStringExtra("address"));
        }
    }

    @Override
    public void onChange(int id, boolean isHasContent) {
        if (isHasContent) {
            tvCommit.setSelected(true);
        } else {
            tvCommit.setSelected(false);
        }
    }
}
