/*
 * Shows a list of top-level categories beside a frame holding one TypeContentFragment per
 * category. init starts getTypesData. On a successful, non-empty reply the categories fill the
 * list, addFragment creates one child per category, and selectIndex(0) shows the first.
 * dataBeanList and fragmentList share indexes, so one list position picks both the highlighted
 * category and the child to show. The layout button switches between list and grid by posting a
 * TypeStyleModel, which every registered TypeContentFragment receives.
 */
package com.rennobex.xwsgshop.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.rennobex.xwsgshop.C;
import com.rennobex.xwsgshop.R;
import com.rennobex.xwsgshop.adapter.Type1Adapter;
import com.rennobex.xwsgshop.bean.Type1Model;
import com.rennobex.xwsgshop.bean.TypeStyleModel;
import com.rennobex.xwsgshop.network.ApiClient;
import com.rennobex.xwsgshop.network.RetrofitHelper;
import com.rennobex.xwsgshop.network.UrlHelper;
import com.rennobex.xwsgshop.view.SearchActivity;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import calvaren.risoo2018.com.common.utils.EventBusUtil;

public class TypesFragment extends BaseFragment{
    private List<Fragment> fragmentList = new ArrayList<>();
    private List<Type1Model.DataBean> dataBeanList = new ArrayList<>();
    private Type1Adapter type1Adapter;
    Unbinder unbinder;
    @BindView(R.id.lv_type1)
    ListView lvType1;
    @BindView(R.id.layout_search)
    RelativeLayout layoutSearch;
    @BindView(R.id.frameLayout)
    FrameLayout frameLayout;
    @BindView(R.id.iv_change_layout)
    ImageView ivChangeLayout;
    /**
     * Counts layout-button taps; its parity picks the next style. It starts at 0, so the first tap
     * switches to list, because the content fragments start as grids.
     */
    private int count;

    /**
     * The child currently shown; showFragment hides it before showing the next one.
     */
    protected Fragment curFragment;

    public TypesFragment() {
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_types;
    }

    @Override
    protected void init(View view) {
        super.init(view);
        // The adapter is attached to the ListView only once data arrives.
        type1Adapter = new Type1Adapter(getActivity());
        getTypesData();
        lvType1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps are ignored until the categories have loaded.
                if(dataBeanList!=null&&dataBeanList.size()>0){
                    Log.e("bm", "lv--onItemClick--position=="+position+" name="+dataBeanList.get(position).getName());
                    selectIndex(position);
                    type1Adapter.notifyDataSetChanged();
                }
            }
        });
    }

    private void getTypesData() {
        subscriptions.add(RetrofitHelper.create(UrlHelper.HTTP_URL, ApiClient.class)
                .getGoodType("", getUserKey())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<String>() {
                    @Override
                    public void onCompleted() {
                        Log.e("bm", "获取产品分类 " + " onCompleted");
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e("bm", "获取产品分类 " + " onError" + e.toString());
                        showServiceErrorToast();
                    }

                    @Override
                    public void onNext(String jsonStr) {
                        Log.e("bm", "获取产品分类" + "jsonStr：    " + jsonStr);
                        if (!TextUtils.isEmpty(jsonStr)) {
                            Type1Model baseModel = getGsonData(jsonStr, Type1Model.class);
                            Log.e("bm", "获取产品分类" + "getInfo：    " + baseModel.getInfo());
                            if (baseModel.getStatus() == C.SUCCESS) {
                                if (baseModel.getData() != null && baseModel.getData().size() > 0) {
                                    dataBeanList.clear();
                                    dataBeanList.addAll(baseModel.getData());
                                    lvType1.setAdapter(type1Adapter);
                                    type1Adapter.setDatas(dataBeanList);
                                    type1Adapter.notifyDataSetChanged();
                                    // Children are created before selectIndex(0), because it reads
                                    // fragmentList at the same index.
                                    addFragment();
                                    selectIndex(0);
                                }
                            }
                        } else {
                            showServiceErrorToast();
                        }
                    }
                }));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        unbinder = ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @OnClick({R.id.iv_change_layout, R.id.layout_search})
    public void click(View view) {
        switch (view.getId()) {
            case R.id.iv_change_layout:
                TypeStyleModel typeStyleModel = new TypeStyleModel();
                // Alternates on each tap: count 0 sends type 1 (list) with the style2 icon, count
                // 1 sends type 0 (grid) with the style1 icon, and so on.
                if (count % 2 == 0) {
                    ivChangeLayout.setImageResource(R.mipmap.icon_list_style2);
                    typeStyleModel.setType(1);//列表
                } else {
                    ivChangeLayout.setImageResource(R.mipmap.icon_list_style1);
                    typeStyleModel.setType(0);//宫格
                }
                EventBusUtil.sendEvent(typeStyleModel);
                count++;
                break;
            case R.id.layout_search:
                readyGo(SearchActivity.class);
                break;
            default:
                break;
        }
    }


    /**
     * Marks only the chosen category with tag 1 and clears all others, then shows the child at the
     * same index; index must be valid in both lists.
     */
    private void selectIndex(int index) {
        for (int i = 0; i < dataBeanList.size(); i++) {
            dataBeanList.get(i).setTag(0);
        }
        dataBeanList.get(index).setTag(1);
        showFragment(fragmentList.get(index), R.id.frameLayout);
    }

    /**
     * fragment切换
     *
     * @param fragment
     */
    protected void showFragment(Fragment fragment, int id) {
        // Children are hidden rather than replaced, so each keeps its view and loaded pages while
        // another category is shown.
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        if (curFragment != null) {
            ft.hide(curFragment);
        }
        if (fragment.isAdded()) {
            ft.show(fragment);
        } else {
            ft.add(id, fragment).show(fragment);
        }
        // commitAllowingStateLoss lets the switch go through even after the host's state has been
        // saved.
        ft.commitAllowingStateLoss();
        curFragment = fragment;
    }


    /**
     * Appends one TypeContentFragment per category, in list order, each holding the category id
     * under "id", which its getContentView reads back.
     */
    private void addFragment() {
        TypeContentFragment contentFragment;
        for (int i = 0; i < dataBeanList.size(); i++) {
            contentFragment = new TypeContentFragment();
            Bundle bundle = new Bundle();
            bundle.putString("id", dataBeanList.get(i).getId());
            contentFragment.setArguments(bundle);
            fragmentList.add(contentFragment);
        }
    }
}
