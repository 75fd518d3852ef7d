/*
 * Feeds a fixed list of fragments to a pager through the state-saving pager adapter, with optional
 * page titles. getItem and getCount read the caller's list directly, so adding to or removing from
 * that list changes what the adapter reports.
 */
package calvaren.risoo2018.com.common.view.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class BaseFragmentAdapter<T extends Fragment> extends FragmentStatePagerAdapter {

    private List<T> fragments;
    private FragmentManager fm;
    /**
     * Starts empty, so the two-argument constructor gives every page an empty title; the
     * three-argument constructor replaces it with the caller's list.
     */
    private List<String> titleList = new ArrayList<>();

    public BaseFragmentAdapter(FragmentManager fm, List<T> fragments) {
        super(fm);
        this.fragments = fragments;
        this.fm = fm;
    }

    public BaseFragmentAdapter(FragmentManager fm, List<T> fragments, List<String> titleList) {
        super(fm);
        this.fm = fm;
        this.fragments = fragments;
        this.titleList = titleList;
    }

    @Override
    public T getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The index wraps over the titles, so with 2 titles position 3 reads titleList.get(1);
        // with no titles the result is an empty string.
        return titleList.size() <= 0 ? "" : titleList.get(position % titleList.size());
    }
}
