/*
 * Drives a four-level province, city, area and street picker shown in a PopupWindow, and writes
 * the joined names of the current choices into the caller's TextView. Province data loads at
 * construction, and city data loads on the UI thread when a province is picked. Area and street
 * lists each load on a new thread, where ChildHandler calls AddressUtil and posts the level number
 * back to MainHandler on the main looper; MainHandler fills the adapter, switches the visible list
 * and closes the TipDialog. The name and code fields are shared by all handlers: each level's pick
 * sets them, and tapping a tab clears the levels below it. setSelection decides which of the four
 * lists is shown and how many tabs appear.
 */
package com.rennobex.xwsgshop.widget;

import addressutil.bean.StreetModel;
import addressutil.util.AddressUtil;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.rennobex.xwsgshop.R;
import com.rennobex.xwsgshop.adapter.AddressChoiceAdapter;
import com.rennobex.xwsgshop.dialog.TipDialog;

import java.util.LinkedList;

/**
 * 地址选择utils
 */
public class PopupAddressUtil {

    /**
     * lvs and tvs hold the lists and tabs in level order 0 to 3 (province, city, area, street);
     * setSelection indexes both by that number, and findViewByIds replaces these empty arrays with
     * the inflated views.
     */
    private ListView[] lvs = new ListView[4];
    private TextView[] tvs = new TextView[4];
    private PopupWindow window;
    private View view;
    private ImageView btnBack;
    private ListView lvProvince, lvCity, lvArea, lvStreet;
    private TextView tvProvince, tvCity, tvArea, tvStreet, tvName;

    /**
     * The load methods assign the new list returned by AddressUtil rather than filling these, so
     * each adapter has to be given the list again through setDatas after a load.
     */
    private LinkedList<StreetModel> provinceModelList = new LinkedList<>();
    private LinkedList<StreetModel> cityModelList = new LinkedList<>();
    private LinkedList<StreetModel> areaModelList = new LinkedList<>();
    private LinkedList<StreetModel> streetModelList = new LinkedList<>();

    private Context context;

    /**
     * Name and code of the current choice per level; an empty string means not chosen yet, so the
     * label built as province + city + area + street leaves unchosen levels out. For example,
     * province "A" and city "B" with nothing below gives "AB".
     */
    private String province = "", city = "", area = "", street = "", provinceCode = "", cityCode = "", areaCode = "", streetCode = "";
    private AddressChoiceAdapter adapterProvince, adapterCity, adapterArea, adapterStreet;

    private Handler mHandler;  //主线程Handler

    private Handler childHandler;  //子线程的Handler

    /**
     * Each area or street request starts a fresh thread, and its reference replaces the previous
     * one here.
     */
    private Thread areaThread;

    private Thread streetThread;

    private TipDialog mTipDialog;

    /**
     * init runs here, so the popup, the province list and all listeners are ready before show is
     * called; tvName receives the joined address text.
     */
    public PopupAddressUtil(Context context, TextView tvName) {
        this.context = context;
        this.tvName = tvName;
        init();
    }

    /**
     * 隐藏
     */
    public void dismiss() {
        // Writes the current joined address to tvName before closing, unlike the back button,
        // which only closes the window.
        tvName.setText(province + city + area + street);
        window.dismiss();
    }

    /**
     * 显示
     */
    public void show(View view) {
        // Below API 24 the popup drops down under the anchor; from API 24 on it is placed at x 0
        // with y equal to the popup content's current height plus the status bar height.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            window.showAsDropDown(view, 0, 0);
        } else {
            window.showAtLocation(view, Gravity.NO_GRAVITY, 0, this.view.getHeight() + getStatusBarHeight());
        }
        window.update();
    }

    private int getStatusBarHeight() {
        int statusBarHeight = 0;
        // Looks up the system dimen status_bar_height; if the lookup returns no id (0), the height
        // stays 0.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            //根据资源ID获取响应的尺寸值
            statusBarHeight = context.getResources().getDimensionPixelSize(resourceId);
        }
        return statusBarHeight;
    }


    private void init() {
        mTipDialog = new TipDialog(context);
        window = new PopupWindow(context);
        // MainHandler runs on the main looper, so it can update adapters, views and the dialog
        // after a background load.
        mHandler = new MainHandler(Looper.getMainLooper()); //获取主线程的Looper
        window.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        window.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setFocusable(true);
        window.setTouchable(true);
        window.setBackgroundDrawable(new BitmapDrawable());
        view = LayoutInflater.from(context).inflate(R.layout.activity_area_choice, null);
        window.setContentView(view);
        // Order matters: findViewByIds loads province data and creates the adapters, and
        // setOnClick needs the views it finds.
        findViewByIds();
        setOnClick();
    }

    private void findViewByIds() {
        tvProvince = view.findViewById(R.id.tv_province);
        tvCity = view.findViewById(R.id.tv_city);
        tvArea = view.findViewById(R.id.tv_area);
        tvStreet = view.findViewById(R.id.tv_street);
        lvProvince = view.findViewById(R.id.lv_province);
        lvCity = view.findViewById(R.id.lv_city);
        lvArea = view.findViewById(R.id.lv_area);
        lvStreet = view.findViewById(R.id.lv_street);
        btnBack = view.findViewById(R.id.btn_back);
        lvs = new ListView[]{lvProvince, lvCity, lvArea, lvStreet};
        tvs = new TextView[]{tvProvince, tvCity, tvArea, tvStreet};
        // getProvinceData runs before setAdapters, so adapterProvince receives the list
        // AddressUtil returned rather than the initial empty one; its setSelection(0) also makes
        // the province list the first one shown.
        getProvinceData();
        setAdapters();
    }

    private void setOnClick() {
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                window.dismiss();
            }
        });

        lvProvince.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A province pick runs on the UI thread: it stores name and code, updates the tab
                // and label, then loads cities synchronously and shows the city list.
                province = provinceModelList.get(position).getName();
                provinceCode = provinceModelList.get(position).getCode();
                Log.e("bm", "provinceCode=" + provinceCode);
                tvProvince.setText(province);
                tvName.setText(province + city + area + street);
                getCityData(provinceModelList.get(position).getCode());
            }
        });

        lvCity.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // An open dialog is dismissed first so show() starts it fresh; MainHandler closes
                // it when the area list arrives.
                if (mTipDialog.isShowing()) {
                    mTipDialog.dismiss();
                }
                mTipDialog.show();
                city = cityModelList.get(position).getName();
                tvCity.setText(city);
                cityCode = cityModelList.get(position).getCode();
                tvName.setText(province + city + area + street);
                // MyRunnable(2) reads cityCode on the new thread, so cityCode has to be set before
                // start.
                areaThread = new Thread(new MyRunnable(2));
                areaThread.start();
            }
        });

        lvArea.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mTipDialog.isShowing()) {
                    mTipDialog.dismiss();
                }
                mTipDialog.show();
                area = areaModelList.get(position).getName();
                areaCode = areaModelList.get(position).getCode();
                tvArea.setText(area);
                tvName.setText(province + city + area + street);
                // MyRunnable(3) loads streets for the areaCode set just above, and MainHandler
                // then shows the street list.
                streetThread = new Thread(new MyRunnable(3));
                streetThread.start();
            }
        });

        lvStreet.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The last level completes the address, so this pick stores the street, updates
                // the label and closes the popup.
                street = streetModelList.get(position).getName();
                streetCode = streetModelList.get(position).getCode();
                tvStreet.setText(street);
                tvName.setText(province + city + area + street);
                Log.e("bm", province + " " + city + " " + area + " " + street);
                window.dismiss();
            }
        });

        tvProvince.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returning to the province level clears the chosen city, area and street and
                // empties the city and area lists, so the next pick loads them again.
                setSelection(0);
                resetCity();
                resetArea();
                resetStreet();
            }
        });

        tvCity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("bm", "tvCity");
                resetArea();
                resetStreet();
                // Shows the city list if it is still loaded; otherwise it reloads the list from
                // provinceCode, which also shows it.
                if (cityModelList != null && cityModelList.size() > 0) {
                    setSelection(1);
                } else {
                    getCityData(provinceCode);
                }
            }
        });

        tvArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("bm", "tvArea");

                resetStreet();
                // Same pattern as the city tab, but a reload goes through a loader thread with the
                // dialog shown until MainHandler finishes.
                if (areaModelList != null && areaModelList.size() > 0) {
                    setSelection(2);
                } else {
                    if (mTipDialog.isShowing()) {
                        mTipDialog.dismiss();
                    }
                    mTipDialog.show();
                    areaThread = new Thread(new MyRunnable(2));
                    areaThread.start();
                }
            }
        });
    }

    /**
     * 重置乡镇
     */
    private void resetStreet() {
        // Clears only the street choice and its tab text; streetModelList keeps its entries.
        street = "";
        streetCode = "";
        tvStreet.setText("请选择");
        tvName.setText(province + city + area + street);
    }

    /**
     * 重置地区
     */
    private void resetArea() {
        area = "";
        areaCode = "";
        // Emptying the list makes the area tab's handler treat the level as not loaded and fetch
        // it again.
        areaModelList.clear();
        tvArea.setText("请选择");
        tvName.setText(province + city + area + street);
    }

    /**
     * 重置城市
     */
    private void resetCity() {
        city = "";
        cityCode = "";
        cityModelList.clear();
        tvCity.setText("请选择");
        tvName.setText(province + city + area + street);
    }

    /**
     * 设置省
     */
    public void setProvince(String name, String code) {
        // Presets a choice and switches to that level's list without loading any data, so the list
        // shows whatever its adapter already holds; setCity and setArea behave the same for levels
        // 1 and 2.
        province = name;
        provinceCode = code;
        tvProvince.setText(name);
        setSelection(0);
    }

    /**
     * 设置市
     */
    public void setCity(String name, String code) {
        city = name;
        cityCode = code;
        tvCity.setText(name);
        setSelection(1);
    }

    /**
     * 设置地区
     */
    public void setArea(String name, String code) {
        area = name;
        areaCode = code;
        tvArea.setText(name);
        setSelection(2);
    }

    /**
     * 设置乡镇
     */
    public void setStreet(String name, String code) {
        // Unlike the other setters, this one also starts a street load for the current areaCode,
        // so areaCode should be set first, for example through setArea; MainHandler then fills the
        // street list.
        street = name;
        streetCode = code;
        tvStreet.setText(name);
        setSelection(3);
        if (mTipDialog.isShowing()) {
            mTipDialog.dismiss();
        }
        mTipDialog.show();
        streetThread = new Thread(new MyRunnable(3));
        streetThread.start();
    }

    private void setAdapters() {
        // Only the province adapter gets data here; the other three receive theirs after each
        // load.
        adapterProvince = new AddressChoiceAdapter(context);
        lvProvince.setAdapter(adapterProvince);
        adapterProvince.setDatas(provinceModelList);
        adapterProvince.notifyDataSetChanged();
        adapterCity = new AddressChoiceAdapter(context);
        lvCity.setAdapter(adapterCity);
        adapterArea = new AddressChoiceAdapter(context);
        lvArea.setAdapter(adapterArea);
        adapterStreet = new AddressChoiceAdapter(context);
        lvStreet.setAdapter(adapterStreet);
    }

    /**
     * 加载省数据
     */
    private void getProvinceData() {
        provinceModelList = AddressUtil.getProvinceData(context);
        setSelection(0);
    }

    /**
     * 加载城市数据
     */
    private void getCityData(String code) {
        // Runs on the calling thread; the adapter gets the new list, then the city list is shown
        // with the province and city tabs.
        cityModelList = AddressUtil.getCityData(context, code);
        adapterCity.setDatas(cityModelList);
        setSelection(1);
    }

    /**
     * 加载地区数据
     */
    private void getAreaData(String code) {
        // Called on a loader thread from ChildHandler; it only assigns the field, and MainHandler
        // hands the list to adapterArea afterwards.
        areaModelList = AddressUtil.getAreaData(context, code);
    }

    /**
     * 加载乡镇数据
     */
    private void getStreetData(String code) {
        // Same as getAreaData, but for the streets of the given area code, read through
        // getStreetDataByReader.
        streetModelList = AddressUtil.getStreetDataByReader(context, code);
    }

    /**
     * Shows only list pos and marks only tab pos selected, then shows tabs 0 through pos. For
     * example, pos 2 shows the area list with the province, city and area tabs and hides the
     * street tab; a pos outside 0 to 3 hides every list and tab.
     */
    private void setSelection(int pos) {
        for (int i = 0; i < 4; i++) {
            if (pos != i) {
                lvs[i].setVisibility(View.GONE);
                tvs[i].setSelected(false);
            } else {
                lvs[i].setVisibility(View.VISIBLE);
                tvs[i].setSelected(true);
            }
        }
        for (int i = 0; i < 4; i++) {
            tvs[i].setVisibility(View.GONE);
        }
        switch (pos) {
            case 0:
                tvs[0].setVisibility(View.VISIBLE);
                break;
            case 1:
                tvs[0].setVisibility(View.VISIBLE);
                tvs[1].setVisibility(View.VISIBLE);
                break;
            case 2:
                tvs[0].setVisibility(View.VISIBLE);
                tvs[1].setVisibility(View.VISIBLE);
                tvs[2].setVisibility(View.VISIBLE);
                break;
            case 3:
                tvs[0].setVisibility(View.VISIBLE);
                tvs[1].setVisibility(View.VISIBLE);
                tvs[2].setVisibility(View.VISIBLE);
                tvs[3].setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getArea() {
        return area;
    }

    public String getStreet() {
        return street;
    }

    public String getProvinceCode() {
        return provinceCode;
    }

    public String getCityCode() {
        return cityCode;
    }

    public String getAreaCode() {
        return areaCode;
    }

    public String getStreetCode() {
        return streetCode;
    }


    private class MainHandler extends Handler {
        private MainHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            System.out.println("主线程收到:" + msg.obj);
            // msg.obj carries the boxed level number the loader thread sent, 2 for areas and 3 for
            // streets; the dialog is closed for either.
            int type = (int) msg.obj;
            if (type == 2) {
                adapterArea.setDatas(areaModelList);
                setSelection(2);
                childHandler.removeCallbacks(areaThread);
            } else if (type == 3) {
                adapterStreet.setDatas(streetModelList);
                setSelection(3);
                childHandler.removeCallbacks(streetThread);
            }
            mTipDialog.dismiss();
        }
    }

    /**
     * Does the same work as MyRunnable as a Thread subclass: it prepares a looper, creates
     * childHandler, queues one request of its type and loops.
     */
    private class MyThread extends Thread {
        private int type;

        private MyThread(int type) {
            this.type = type;
        }

        @Override
        public void run() {
            super.run();
            Looper.prepare(); //初始化Looper指定当前Handler是child线程
            childHandler = new ChildHandler(Looper.myLooper()); //初始化Handler,并指定所在线程为当前线程
            Message message = new Message();
            message.obj = type;
            childHandler.sendMessage(message);
            Looper.loop();  //启动消息循环，进行阻塞

        }
    }

    private class ChildHandler extends Handler {//子线程的Handler类
        private ChildHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            System.out.println("子线程收到:" + msg.obj);
            // This runs on the loader thread, so the AddressUtil read happens off the UI thread
            // and uses cityCode or areaCode as they are at this moment; the type is then sent to
            // mHandler for the UI update.
            int type = (int) msg.obj;
            if (type == 2) {
                getAreaData(cityCode);
            } else if (type == 3) {
                getStreetData(areaCode);
            }
            Message message = new Message();
            message.obj = type;
            mHandler.sendMessage(message);
            // The one request of this loader is done, so its looper stops and the thread ends.
            getLooper().quit();
        }
    }

    /**
     * Each run turns the new thread into a looper thread: it creates childHandler there, queues
     * one load request of the given type and then loops until childHandler has handled it.
     */
    private class MyRunnable implements Runnable {
        int type;

        public MyRunnable(int type) {
            this.type = type;
        }

        @Override
        public void run() {
            // Looper.prepare has to come before ChildHandler is built on Looper.myLooper(),
            // because the new thread has no looper of its own.
            Looper.prepare();
            childHandler = new ChildHandler(Looper.myLooper());
            Message message = new Message();
            message.obj = type;
            childHandler.sendMessage(message);
            // Blocks this thread while its looper runs; the queued request is handled inside this
            // call, which returns once childHandler quits the looper.
            Looper.loop();
        }
    }

}
