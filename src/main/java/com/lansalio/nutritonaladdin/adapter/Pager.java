/*
 * Supplies the category tab pages to a pager, with FragmentStatePagerAdapter keeping each page's
 * fragment state. Each page's fragment is chosen from its title text: a title containing Frozen,
 * Regular or Exotic gets the matching fragment, checked in that order. getCount returns the tab
 * count given to the constructor. title must hold at least that many entries, since getPageTitle
 * indexes it directly.
 */
package com.lansalio.nutritonaladdin.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.lansalio.nutritonaladdin.fragment.ExoticFragment;
import com.lansalio.nutritonaladdin.fragment.FrozenFragment;
import com.lansalio.nutritonaladdin.fragment.RegularFragment;

import java.util.ArrayList;

public class Pager extends FragmentStatePagerAdapter {

    // integer to count number of tabs
    private int tabCount;
    /**
     * Page titles by position; they both label the tabs and decide each page's fragment type.
     */
    ArrayList<String> title;

    //Constructor to the class
    public Pager(FragmentManager fm, int tabCount, ArrayList<String> title) {
        super(fm);
        //Initializing tab count
        this.tabCount = tabCount;
        this.title = title;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return title.get(position);
    }

    //Overriding method getItem
    @Override
    public Fragment getItem(int position) {
        //Returning the current tabs
        switch (position) {
            case 0:
                // contains is case sensitive, and Frozen is tested first, so a title "Frozen
                // Regular" yields FrozenFragment.
                if (title.get(0).contains("Frozen")) {
                    return new FrozenFragment();
                } else if (title.get(0).contains("Regular")) {
                    return new RegularFragment();
                } else if (title.get(0).contains("Exotic")) {
                    return new ExoticFragment();
                }

            case 1:
                if (title.get(1).contains("Frozen")) {
                    return new FrozenFragment();
                } else if (title.get(1).contains("Regular")) {
                    return new RegularFragment();
                } else if (title.get(1).contains("Exotic")) {
                    return new ExoticFragment();
                }

            case 2:
                if (title.get(2).contains("Frozen")) {
                    return new FrozenFragment();
                } else if (title.get(2).contains("Regular")) {
                    return new RegularFragment();
                } else if (title.get(2).contains("Exotic")) {
                    return new ExoticFragment();
                }

            // Positions past 2 get no fragment from this adapter.
            default:
                return null;
        }
    }

    //Overriden method getCount to get the number of tabs
    @Override
    public int getCount() {
        // Comes straight from the constructor and is not checked against the title list.
        return tabCount;
    }
}
