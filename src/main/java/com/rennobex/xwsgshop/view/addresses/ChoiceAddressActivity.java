/*
 * Shows the signed-in user's delivery addresses so one can be chosen, and lets the user add, edit,
 * delete or mark an address as default. onCreate builds the views, wires the adapter and list
 * callbacks, then fetches the full list. Each request puts the token into a parameter map, passes
 * it through getSign with getUserKey, runs on an IO thread and is handled on the main thread. The
 * list field feeds the adapter, and every row position used by a callback indexes into it. When
 * started with a type extra of 2, setting a default hands that address back to the caller and
 * closes the screen.
 */
package com.rennobex.xwsgshop.view.addresses;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.rennobex.xwsgshop.C;
import com.rennobex.xwsgshop.R;
import com.rennobex.xwsgshop.adapter.AddressAdapter;
import com.rennobex.xwsgshop.bean.AddressListBean;
import com.rennobex.xwsgshop.bean.BaseModel;
import com.rennobex.xwsgshop.dialog.TwoBtnDialog;
import com.rennobex.xwsgshop.loading.VaryViewHelper;
import com.rennobex.xwsgshop.network.ApiClient;
import com.rennobex.xwsgshop.network.RetrofitHelper;
import com.rennobex.xwsgshop.network.UrlHelper;
import com.rennobex.xwsgshop.view.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import calvaren.risoo2018.com.common.utils.ToastUtils;
import calvaren.risoo2018.com.common.view.widget.EmptyView;

public class ChoiceAddressActivity extends BaseActivity {
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_menuAdd)
    TextView tvMenuAdd;
    @BindView(R.id.btn_back)
    TextView btnBack;
    @BindView(R.id.tv_name_tel)
    TextView tvNameTel;
    @BindView(R.id.tv_default)
    TextView tvDefault;
    @BindView(R.id.tv_address)
    TextView tvAddress;
    @BindView(R.id.main_title)
    RelativeLayout mainTitle;
    @BindView(R.id.lv_address)
    ListView lvAddress;
    @BindView(R.id.layout_p)
    LinearLayout layoutP;

    /**
     * Local copy of the rows; every position from the adapter callbacks and the long-click
     * listener is an index into it, so each change here is followed by setDatas to keep the
     * displayed rows in step.
     */
    private List<AddressListBean.DataBean.ListBean> list = new ArrayList<>();
    private AddressAdapter addressAdapter;
    private VaryViewHelper mVaryViewHelper;
    /**
     * Never changed in this class, so each list request asks for page 0.
     */
    private int page = 0;
    private String id;
    private TwoBtnDialog twoBtnDialog;
    /**
     * Compared with the "type" extra read in initView; a match makes a successful default change
     * return the address as the activity result.
     */
    public static int TYPE_ORDER_CHIOCE = 2;
    private int type;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_choice);
        ButterKnife.bind(this);
        initView();
        // Tapping a row's default control marks that address as default on the server.
        addressAdapter.setOnClickDefaultListener(new OnClickDefaultListener() {
            @Override
            public void onClick(int position) {
                setDefaultAddress(position);
            }
        });
        // Opens the editor with every field of the row, under request code 2 so onActivityResult
        // reloads the list afterwards.
        addressAdapter.setOnClickEditListener(new OnClickEditListener() {
            @Override
            public void onClick(int position) {
                Intent intent = new Intent(ChoiceAddressActivity.this,EditAddressActivity.class);
                intent.putExtra("id",list.get(position).getId());
                intent.putExtra("name",list.get(position).getName());
                intent.putExtra("tel",list.get(position).getMobile());
                intent.putExtra("addressDetail",list.get(position).getAddress());
                intent.putExtra("isDefault",list.get(position).getIs_default());
                intent.putExtra("provinceCode",list.get(position).getProvence_id());
                intent.putExtra("cityCode",list.get(position).getCity_id());
                intent.putExtra("areaCode",list.get(position).getArear_id());
                intent.putExtra("streetCode",list.get(position).getStreet_id());
                intent.putExtra("province",list.get(position).getProvence_name());
                intent.putExtra("city",list.get(position).getCity_name());
                intent.putExtra("area",list.get(position).getArear_name());
                intent.putExtra("street",list.get(position).getStreet_name());
                startActivityForResult(intent,2);
            }
        });

        lvAddress.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Returning false leaves the long click unconsumed, as defined by Android's
                // listener contract.
                showDeleteDialog(position);

                return false;
            }
        });
        // The empty view is shown straight after the request starts; showView later replaces it
        // with the data view or keeps it. With no network the request returns early, so the empty
        // view stays.
        getAddressList();
        mVaryViewHelper.showEmptyView();
    }

    /**
     * 初始化
     */
    private void initView() {

        // Defaults to 0 when the caller passes no type, which never equals TYPE_ORDER_CHIOCE, so
        // defaults are then set without closing.
        type = getIntent().getIntExtra("type",0);
        // The data view is layoutP; the loading, empty and error views swap with it through
        // showDataView and showEmptyView.
        mVaryViewHelper = new VaryViewHelper.Builder()
                .setContext(this)
                .setDataView(layoutP)
                .setLoadingView(LayoutInflater.from(this).inflate(R.layout.layout_loadingview, null))
                .setEmptyView(new EmptyView.Builder().setContext(this).setType(EmptyView.TYPE_EMPTY_NO_ADDRESES).build())
                .setErrorView(new EmptyView.Builder().setContext(this).setType(EmptyView.TYPE_EMPTY_NETWORK_FAIL).build())
                .setRefreshListener(new ErrorClickListener())
                .build();
        tvTitle.setText("收货地址选择");
        tvTitle.setTextColor(getResources().getColor(R.color.C3));
        mainTitle.setBackgroundColor(getResources().getColor(R.color.white));
        btnBack.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.return_back, 0);
        tvMenuAdd.setText("新增地址");
        tvMenuAdd.setTextColor(getResources().getColor(R.color.C3));
        addressAdapter = new AddressAdapter(this);
        lvAddress.setAdapter(addressAdapter);

    }

    /**
     * Refresh handler for the error view; it only shows a toast and does not request the list
     * again.
     */
    public class ErrorClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            showToast("数据加载失败~~~", Toast.LENGTH_SHORT);
        }
    }

    /**
     * 删除地址
     *
     * @param position
     */
    private void showDeleteDialog(final int position) {
        // A new dialog is built per long click and stored in the field, so the network callbacks
        // in delAddress dismiss the one for the current deletion.
        twoBtnDialog = new TwoBtnDialog(ChoiceAddressActivity.this);
        twoBtnDialog.setContent("确定删除该地址？");
        twoBtnDialog.show();
        twoBtnDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.tv_left:

                        twoBtnDialog.dismiss();
                        break;
                    case R.id.tv_right:

                        // The position captured at long-click time is passed on, so the same index
                        // is removed from list after the server confirms.
                        delAddress(position, list.get(position).getId());
                        break;
                }
            }
        });
    }


    /**
     * 设置页面的显示
     */
    private void showView() {

        // Picks the data or empty view from the row count, then fills the header with the default
        // address.
        if (list != null && list.size() > 0) {

            mVaryViewHelper.showDataView();
        } else {
            mVaryViewHelper.showEmptyView();
        }
        // If several rows have is_default "1", the last one wins; if none has it, the header keeps
        // its previous text.
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getIs_default().equals("1")) {

                tvNameTel.setText(list.get(i).getName() + list.get(i).getMobile());
                tvAddress.setText(list.get(i).getProvence_name() + list.get(i).getCity_name() + list.get(i).getArear_name() + list.get(i).getStreet_name() + list.get(i).getAddress());
            }
        }

    }

    @OnClick({R.id.btn_back, R.id.tv_menuAdd})
    public void click(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.tv_menuAdd:
                // Request code 1 marks a return from the add screen; onActivityResult reloads on
                // it.
                readyGoForResult(AddAddressActivity.class, 1);

                break;
        }

    }

    /**
     * 重写返回结果处理
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads after add (1) or edit (2) whatever the result code, so a cancelled edit still
        // triggers a fetch.
        if (requestCode == 1 || requestCode == 2) {
            getAddressList();
        }
    }

    /*****************************************
     * 获取收货地址列表
     **********************************************/
    private void getAddressList() {
        if (!isNetworkConnected(this)) {
            ToastUtils.showCustomMessage(getResources().getString(R.string.network_exception));
            return;
        }
        showLoadingDialog("");
        Map<String, String> map = new HashMap<String, String>();
        // With page 0 and a page size of 10000, a single request returns the whole list rather
        // than paging.
        map.put("page", page + "");
        map.put("pageSize", 10000 + "");
        map.put("token", getToken());


        RetrofitHelper.create(UrlHelper.HTTP_URL, ApiClient.class)
                .getAddressList(getSign(map), getUserKey())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<String>() {
                    @Override
                    public void onCompleted() {
                        Log.e("bm", "收货地址列表   onCompleted");
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On transport failure the list and the shown view are left as they were;
                        // showView is not called.
                        Log.e("bm", "收货地址列表   onError" + e.toString());
                        dismissLoadingDialog();
                        showServiceErrorToast();
                    }

                    @Override
                    public void onNext(String jsonStr) {
                        dismissLoadingDialog();
                        if (!TextUtils.isEmpty(jsonStr)) {
                            AddressListBean baseModel = getGsonData(jsonStr, AddressListBean.class);
                            Log.e("bm", "收货地址列表getInfo：    " + baseModel.getInfo());
                            // Only SUCCESS replaces the rows; FAIL shows the server's message, and
                            // any other status leaves the list unchanged.
                            if (baseModel.getStatus() == C.SUCCESS) {

                                list.clear();
                                list.addAll(baseModel.getData().getList());
                                addressAdapter.setDatas(list);

                            } else if (baseModel.getStatus() == C.FAIL) {
                                ToastUtils.showCustomMessage(baseModel.getInfo());
                            }
                        } else {
                            showServiceErrorToast();
                        }
                        // Runs for every response, including empty and failed ones, so the view
                        // always matches the current list.
                        showView();
                    }
                });

    }

    /*****************************************
     * 删除收货地址
     **********************************************/
    private void delAddress(final int pos, String id) {
        showLoadingDialog("删除中…");
        Map<String, String> map = new HashMap<String, String>();
        // Concatenating with "" turns a null id into the text "null" instead of a null map value.
        map.put("id", "" + id);
        map.put("token", getToken());


        RetrofitHelper.create(UrlHelper.HTTP_URL, ApiClient.class)
                .delAddress(getSign(map), getUserKey())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<String>() {
                    @Override
                    public void onCompleted() {
                        Log.e("bm", "收货地址列表   onCompleted");
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e("bm", "收货地址列表   onError" + e.toString());
                        dismissLoadingDialog();
                        showServiceErrorToast();
                        // The dialog closes on transport errors too, so the user is not left on a
                        // confirmation whose request already failed.
                        twoBtnDialog.dismiss();
                    }

                    @Override
                    public void onNext(String jsonStr) {
                        dismissLoadingDialog();
                        if (!TextUtils.isEmpty(jsonStr)) {
                            BaseModel baseModel = getGsonData(jsonStr, BaseModel.class);
                            Log.e("bm", "收货地址列表getInfo：    " + baseModel.getInfo());
                            // The server's message is shown whether or not the deletion succeeded.
                            ToastUtils.showCustomMessage(baseModel.getInfo());
                            if (baseModel.getStatus() == C.SUCCESS) {
                                // Removal by index happens only after success; with a non-success
                                // status the dialog stays open and the list is untouched.
                                list.remove(pos);
                                addressAdapter.setDatas(list);
                                twoBtnDialog.dismiss();

                            }
                        } else {
                            showServiceErrorToast();
                        }
                        showView();
                    }
                });

    }

    /*****************************************
     * 修改默认地址
     **********************************************/
    private void setDefaultAddress(final int pos) {
        // The id is read before the request, so the server call uses the row as it was when
        // tapped.
        id = list.get(pos).getId();
        showLoadingDialog("");
        Map<String, String> map = new HashMap<String, String>();
        map.put("id", id);
        map.put("token", getToken());


        RetrofitHelper.create(UrlHelper.HTTP_URL, ApiClient.class)
                .setDefaultAddress(getSign(map), getUserKey())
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
                        dismissLoadingDialog();
                        showServiceErrorToast();
                    }

                    @Override
                    public void onNext(String jsonStr) {
                        dismissLoadingDialog();
                        if (!TextUtils.isEmpty(jsonStr)) {
                            BaseModel baseModel = getGsonData(jsonStr, BaseModel.class);
                            Log.e("bm", "修改收货地址getInfo：    " + baseModel.getInfo());
                            if (baseModel.getStatus() == C.SUCCESS) {
                                // The header is filled from the chosen row right away instead of
                                // through showView; this path puts a space between name and
                                // mobile.
                                tvNameTel.setText(list.get(pos).getName() + " " + list.get(pos).getMobile());
                                tvAddress.setText(list.get(pos).getProvence_name() + list.get(pos).getCity_name() + list.get(pos).getArear_name() + list.get(pos).getStreet_name() + list.get(pos).getAddress());
                                // All flags are cleared before the chosen one is set, so exactly
                                // one row is default locally. Example: three rows, tap position 1,
                                // flags become "0","1","0".
                                for (int i = 0; i < list.size(); i++) {
                                    list.get(i).setIs_default("0");
                                }
                                list.get(pos).setIs_default("1");
                                addressAdapter.setDatas(list);
                                // Only for the order-choice type: the chosen bean goes back under
                                // "data" with RESULT_OK and the screen closes; other types stay
                                // here.
                                if (type == TYPE_ORDER_CHIOCE) {
                                    Intent intent = new Intent();
                                    intent.putExtra("data", list.get(pos));
                                    setResult(RESULT_OK, intent);
                                    finish();
                                }

                            } else if (baseModel.getStatus() == C.FAIL) {
                                ToastUtils.showCustomMessage(baseModel.getInfo());
                            }
                        } else {
                            showServiceErrorToast();
                        }
                    }
                });

    }

    /**
     * Callback the adapter receives in onCreate for the default control; the position indexes
     * list.
     */
    public interface OnClickDefaultListener {
        /**
         * @param position click item position
         */
        void onClick(int position);
    }

    /**
     * Callback the adapter receives in onCreate for the edit control; the position indexes list
     * and selects the row whose fields go to the editor.
     */
    public interface OnClickEditListener {
        /**
         * @param position click item position
         */
        void onClick(int position);
    }
}
