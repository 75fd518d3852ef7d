/*
 * Edits an existing delivery address. onCreate reads the stored values from the launching Intent,
 * fills the form, seeds the region popup with the stored names and codes, and then attaches
 * listeners. On commit, getStrings reloads the form text into the same fields and a fixed chain of
 * checks runs. editAddress then reads the region codes back from the popup and sends a signed
 * parameter map on an io thread, handling the reply on the main thread. A successful reply
 * finishes the activity, while the back button and system back both go through a confirm dialog.
 * The isDefault field is shared by the checkbox listener, the Intent load and the request.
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
import com.rennobex.xwsgshop.bean.BaseModel;
import com.rennobex.xwsgshop.dialog.TwoBtnDialog;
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
import calvaren.risoo2018.com.common.utils.ToastUtils;
import calvaren.risoo2018.com.common.view.widget.ClearableEditText;
import calvaren.risoo2018.com.common.view.widget.CommonEditText;

public class EditAddressActivity extends BaseActivity implements CommonEditText.OnTextChangeListener {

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
    @BindView(R.id.tv_commit)
    TextView tvCommit;
    @BindView(R.id.cb_default_address)
    CheckBox cbDefaultAddress;
    private TwoBtnDialog twoBtnDialog;
    /**
     * These fields start as Intent extras and getStrings overwrites name, tel, address and
     * addressDetail before each commit. getIntentData replaces the initial "1" of isDefault, and
     * after that the checkbox keeps it at "1" or "0".
     */
    private String id, name, tel, address, addressDetail, isDefault = "1",
            provinceCode, cityCode, areaCode, streetCode, province, city, area, street;
    /**
     * The popup is anchored on tvName and holds the chosen region names and codes. editAddress
     * reads the codes from it, not from the fields above.
     */
    private PopupAddressUtil popupWindow;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_add);
        // Binding has to come before the view calls below, because every @BindView field is null
        // until then.
        ButterKnife.bind(this);
        tvTitle.setText("修改收货地址");
        tvTitle.setTextColor(getResources().getColor(R.color.C3));
        mainTitle.setBackgroundColor(getResources().getColor(R.color.white));
        btnBack.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.return_back, 0);
        // The popup must exist before setDeaultValues runs, because that method pushes the stored
        // region into it.
        popupWindow = new PopupAddressUtil(EditAddressActivity.this, tvName);
        getIntentData();
        setDeaultValues();
        setListener();
    }

    private void getIntentData() {
        id = getIntent().getStringExtra("id");
        name = getIntent().getStringExtra("name");
        tel = getIntent().getStringExtra("tel");
        addressDetail = getIntent().getStringExtra("addressDetail");
        isDefault = getIntent().getStringExtra("isDefault");
        provinceCode = getIntent().getStringExtra("provinceCode");
        cityCode = getIntent().getStringExtra("cityCode");
        areaCode = getIntent().getStringExtra("areaCode");
        streetCode = getIntent().getStringExtra("streetCode");
        province = getIntent().getStringExtra("province");
        city = getIntent().getStringExtra("city");
        area = getIntent().getStringExtra("area");
        street = getIntent().getStringExtra("street");
    }

    private void setDeaultValues() {
        // The region text is the four names joined with no separator. For example, province "A",
        // city "B", area "C" and street "D" give "ABCD" in tvName.
        address = province + city + area + street;
        etName.setText(name);
        etTel.setText(tel);
        tvName.setText(address);
        etAddress.setText(addressDetail);
        // Only the exact value "1" checks the box, and any other value leaves it unchecked.
        if (isDefault.equals("1")) {
            cbDefaultAddress.setChecked(true);
        } else {
            cbDefaultAddress.setChecked(false);
        }
        // The commit button starts selected because the form arrives prefilled. After that,
        // onChange toggles it.
        tvCommit.setSelected(true);
        // The popup receives the stored names with their codes. editAddress later reads the codes
        // back from the popup at submit time.
        popupWindow.setProvince(province, provinceCode);
        popupWindow.setCity(city, cityCode);
        popupWindow.setArea(area, areaCode);
        popupWindow.setStreet(street, streetCode);
    }

    private void setListener() {
        // The checkbox keeps isDefault in step, and that value is sent as is_default.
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
        // The activity listens to all three text fields, but onChange ignores which field fired.
        etName.setOnTextChangeListener(this);
        etTel.setOnTextChangeListener(this);
        etAddress.setOnTextChangeListener(this);
    }

    @OnClick({R.id.btn_back, R.id.tv_commit, R.id.layout_choice, R.id.iv_telbook})
    public void click(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                showDialog();
                break;
            case R.id.iv_telbook:
                // Request code 1 is the one onActivityResult matches to take name and tel from the
                // picked contact.
                readyGoForResult(TelBookActivity.class, 1);
                break;
            case R.id.layout_choice:
                popupWindow.show(layoutChoice);
                break;
            case R.id.tv_commit:
                // The checks run in a fixed order and only the first failure shows a toast. The
                // order is: network, name present, tel present, tel format per CheckRule, a region
                // chosen and not the prompt text, detail present, and detail at least 5
                // characters. For example, a trimmed detail of "abcd" has length 4 and stops at
                // the last check.
                if (isNetworkConnected(this)) {
                    // This must run before the checks so that they test the current trimmed form
                    // text and not the Intent values.
                    getStrings();
                    if (!TextUtils.isEmpty(name)) {
                        if (!TextUtils.isEmpty(tel)) {
                            if (CheckRule.checkTelephone(tel)) {
                                if (!TextUtils.isEmpty(address) && !address.equals("请选择")) {
                                    if (!TextUtils.isEmpty(addressDetail)) {
                                        if (addressDetail.length() >= 5) {
                                            editAddress();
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

    private void showDialog() {
        // A new dialog is built on every back press, and the field only keeps the latest one for
        // the click listener.
        twoBtnDialog = new TwoBtnDialog(EditAddressActivity.this, R.layout.dialog_cancel_editaddress);
        twoBtnDialog.show();
        twoBtnDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    // The left button discards the edits and closes the screen, while the right
                    // button only closes the dialog.
                    case R.id.tv_left:
                        twoBtnDialog.dismiss();
                        finish();
                        break;
                    case R.id.tv_right:
                        twoBtnDialog.dismiss();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        showDialog();
    }

    private void getStrings() {
        name = etName.getText().toString().trim();
        tel = etTel.getText().toString().trim();
        // The region text is read from tvName, which the popup updates. It is used only for
        // validation and is not sent.
        address = tvName.getText().toString().trim();
        addressDetail = etAddress.getText().toString().trim();
    }

    private void editAddress() {
        // The popup's current codes overwrite the codes taken from the Intent, so a region picked
        // in the popup is what gets submitted.
        provinceCode = popupWindow.getProvinceCode();
        cityCode = popupWindow.getCityCode();
        areaCode = popupWindow.getAreaCode();
        streetCode = popupWindow.getStreetCode();
        showLoadingDialog("提交中…");
        // The map goes through getSign, and its result is passed to editAddress together with
        // getUserKey. Parameter names are sent exactly as written here.
        Map<String, String> map = new HashMap<>();
        map.put("address", addressDetail);
        map.put("arear_id", areaCode);
        map.put("city_id", cityCode);
        map.put("id", id);
        map.put("is_default", isDefault);
        map.put("mobile", tel);
        map.put("name", name);
        map.put("provence_id", provinceCode);
        map.put("street_id", streetCode);
        map.put("token", getToken());
        // The request runs on an io thread and its callbacks run on the main thread, so they can
        // touch the loading dialog, toasts and finish.
        RetrofitHelper.create(UrlHelper.HTTP_URL, ApiClient.class)
                .editAddress(getSign(map), getUserKey())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<String>() {
                    @Override
                    public void onCompleted() {
                        Log.e("bm", "修改收货地址   onCompleted");
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e("bm", "修改收货地址   onError" + e.toString());
                        // On error the loading dialog is closed and a generic service-error toast
                        // is shown. The form stays as it was so the user can retry.
                        dismissLoadingDialog();
                        showServiceErrorToast();
                    }

                    @Override
                    public void onNext(String jsonStr) {
                        dismissLoadingDialog();
                        if (!TextUtils.isEmpty(jsonStr)) {
                            BaseModel baseModel = getGsonData(jsonStr, BaseModel.class);
                            Log.e("bm", "修改收货地址getInfo：    " + baseModel.getInfo());
                            // Only SUCCESS closes the screen, and FAIL shows the server's info
                            // text. Any other status just leaves the dialog dismissed and the form
                            // open.
                            if (baseModel.getStatus() == C.SUCCESS) {
                                finish();
                            } else if (baseModel.getStatus() == C.FAIL) {
                                ToastUtils.showCustomMessage(baseModel.getInfo());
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
        // Only a reply to request 1 with the RESULT code is used. A null data intent is ignored,
        // and the contact's trimmed name and tel replace the two fields.
        if (requestCode == 1
                && resultCode == C.REQUESTCODE.RESULT) {
            if (data != null) {
                etName.setText(data.getStringExtra("name").trim());
                etTel.setText(data.getStringExtra("tel").trim());
            }
        }
    }

    @Override
    public void onChange(int id, boolean haveText) {
        // The button state follows only the field that changed last. For example, clearing the
        // name selects nothing, but typing in tel afterwards reselects the button even though name
        // is empty.
        if (haveText) {
            tvCommit.setSelected(true);
        } else {
            tvCommit.setSelected(false);
        }
    }

}
