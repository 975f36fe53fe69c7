/*
 * Feeds a pager from two caller-supplied lists. The fragments give the pages and the page count,
 * and the titles give the tab text by the same index, so titles must hold at least as many entries
 * as fragments.
 */
package com.velmelix.qcz.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.velmelix.qcz.activity.BaseFragment;

import java.util.List;

public class FragmentAdapter extends FragmentStatePagerAdapter {

    private List<BaseFragment> fragments;

    private List<String> titles;

    @Override
    public Fragment getItem(int position) {
        // This returns the stored instance rather than creating one, so the pager always gets back
        // the same fragment object for a position.
        return getFragment(position);
    }

    public FragmentAdapter(FragmentManager fm, List<BaseFragment> fragments,
                           List<String> titles) {
        super(fm);
        this.fragments = fragments;
        this.titles = titles;
    }

    public BaseFragment getFragment(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
}
