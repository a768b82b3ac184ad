/*
 * Serves fragments to a ViewPager by position from the given list. Each element must be a
 * Fragment, or getItem throws ClassCastException when the element is cast.
 */
package com.ixnotix.baobeimall.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class FragmentViewPagerAdapter extends FragmentPagerAdapter {

    private List fragments;
    public FragmentViewPagerAdapter(FragmentManager fm, ArrayList<Object> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return (Fragment) fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
