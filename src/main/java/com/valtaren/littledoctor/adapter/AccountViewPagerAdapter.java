/*
 * Pager adapter for the full order list. It supplies six pages, each built by a different
 * SampleFragment class with its own position, and takes the tab titles from the array given to the
 * constructor.
 */
package com.valtaren.littledoctor.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.valtaren.littledoctor.fragment.SampleFragment;
import com.valtaren.littledoctor.fragment.SampleFragment01;
import com.valtaren.littledoctor.fragment.SampleFragment02;
import com.valtaren.littledoctor.fragment.SampleFragment03;
import com.valtaren.littledoctor.fragment.SampleFragment04;
import com.valtaren.littledoctor.fragment.SampleFragment05;

/**
 * 全部订单列表
 */

public class AccountViewPagerAdapter extends FragmentPagerAdapter{
    /**
     * The page count is fixed at six, so the titles array needs at least six entries; otherwise
     * getPageTitle throws for the missing positions.
     */
    final int PAGE_COUNT = 6;
    private String[] titles;

    public AccountViewPagerAdapter(FragmentManager fm, String[] titles) {
        super(fm);
        this.titles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        // Stays null for a position outside 0–5; getCount keeps the pager from asking for such a
        // position.
        Fragment fragment = null;
        switch (position){
            case 0:
                // Each fragment receives its own position; for example, page 3 is
                // SampleFragment03.newInstance(3).
                fragment = SampleFragment.newInstance(position);
                break;
            case 1:
                fragment = SampleFragment01.newInstance(position);
                break;
            case 2:
                fragment = SampleFragment02.newInstance(position);
                break;
            case 3:
                fragment = SampleFragment03.newInstance(position);
                break;
            case 4:
                fragment = SampleFragment04.newInstance(position);
                break;
            case 5:
                fragment = SampleFragment05.newInstance(position);
                break;
        }
        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }

    @Override
    public int getCount() {
        return PAGE_COUNT;
    }
}
