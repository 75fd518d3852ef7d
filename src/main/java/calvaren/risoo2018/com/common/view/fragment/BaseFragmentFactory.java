/*
 * Shows one fragment per page index in a fragment manager and keeps fragments in a static map that
 * all instances share. showFragment records the index and opens a transaction. It hides every
 * mapped fragment, then either shows the cached fragment or calls createFragment so a subclass can
 * build one, and commits while allowing state loss. showFragment never writes to the map itself,
 * so a page is reused only if other code stores it there.
 */
package calvaren.risoo2018.com.common.view.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class BaseFragmentFactory {
    public static final int PAGE_ONE = 0;
    public static final int PAGE_TWO = 1;
    public static final int PAGE_THREE = 2;
    public static final int PAGE_FOURTH = 3;
    public static final int PAGE_FIVE = 4;

    /**
     * Static, so it holds the last index passed to showFragment by any instance.
     */
    public static int currentPosition;

    public static HashMap<Integer, Fragment> fmHashMap = new HashMap<>();
    public Fragment baseFragment;

    /**
     * show一个Fragment
     **/
    public void showFragment(int position, FragmentManager fm, Bundle savedInstanceState) {
        currentPosition = position;

        FragmentTransaction ft = fm.beginTransaction();

        // Cleared so the previous page's fragment is never kept; a cached entry or createFragment
        // can set it again.
        baseFragment = null;

        hideFragments(ft, fm);
        // A key that maps to null shows nothing and does not call createFragment either.
        if (fmHashMap.containsKey(position)) {
            if (fmHashMap.get(position) != null) {
                baseFragment = fmHashMap.get(position);
                ft.show(baseFragment);
            }
        } else {
            createFragment(position, ft, savedInstanceState);
        }
        // Unlike commit, this does not throw when the state is already saved, but the change may
        // be lost if the activity is restored.
        ft.commitAllowingStateLoss();
    }

    /**
     * 重写这个创建Fragment
     **/
    protected void createFragment(int position, FragmentTransaction ft, Bundle savedInstanceState) {
    }

    /**
     * hide所有Fragment
     **/
    public static void hideFragments(FragmentTransaction ft, FragmentManager manager) {

        Set<java.util.Map.Entry<Integer, Fragment>> entrySet = fmHashMap.entrySet();
        Iterator<java.util.Map.Entry<Integer, Fragment>> itm = entrySet.iterator();

        while (itm.hasNext()) {
            java.util.Map.Entry<Integer, Fragment> me = itm.next();
            Integer key = me.getKey();
            Fragment fragment = me.getValue();
            // A null entry is looked up by a tag made from its key, so key 2 looks for tag "2".
            if (fragment == null) {
                fragment = manager.findFragmentByTag(key + "");
            }
            ft.hide(fragment);
        }
    }

    /**
     * 清空缓存的Fragment
     **/
    public static void clearFragmentMap() {
        if (fmHashMap != null)
            fmHashMap.clear();
    }

    public static Fragment getPositionFragment(int position) {
        Fragment pf = null;
        // Gives null both for an unknown index and for an index mapped to null.
        if (fmHashMap.get(position) != null) {
            pf = fmHashMap.get(position);
        }
        return pf;
    }

}
