package com.rennobex.xwsgshop.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.rennobex.xwsgshop.R;

import calvaren.risoo2018.com.common.view.fragment.BaseFragmentFactory;

/**
 * MainActivity's five tabs in the order home, pak, type, shop, mine. A tab's fragment is made on
 * its first showing, added to activity_main's fl_content tagged with its position, and cached.
 */
public class FragmentFactory extends BaseFragmentFactory {

    @Override
    protected void createFragment(int position, FragmentTransaction ft, Bundle savedInstanceState) {
        Fragment fragment;
        switch (position) {
            case PAGE_ONE:
                fragment = new HomeFragment();
                break;
            case PAGE_TWO:
                fragment = new NewsFragment();
                break;
            case PAGE_THREE:
                fragment = new TypesFragment();
                break;
            case PAGE_FOURTH:
                fragment = new ShopFragment();
                break;
            case PAGE_FIVE:
                fragment = new MineFragment();
                break;
            default:
                return;
        }
        fmHashMap.put(position, fragment);
        baseFragment = fragment;
        ft.add(R.id.fl_content, fragment, String.valueOf(position));
    }
}
