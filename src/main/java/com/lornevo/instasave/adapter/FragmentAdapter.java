/*
 * Pager adapter over a fragment list it holds by reference, so the caller can edit the list in
 * place and call notifyDataSetChanged; getItemPosition's answer then makes every page rebuild.
 */
package com.lornevo.instasave.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.List;

public class FragmentAdapter extends FragmentStatePagerAdapter {
    private List<Fragment> fragments;
    public FragmentAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // Forces pages to be recreated after the list changes
        return POSITION_NONE;
    }
}
