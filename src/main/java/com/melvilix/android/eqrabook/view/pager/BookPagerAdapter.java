/*
 * Supplies the tab fragments for a pager and picks the set from the tab count given at
 * construction. With four tabs it shows spamming, pending, mine and public; with any other count
 * it shows only mine and public. Each getItem call builds a new fragment instance, and
 * FragmentStatePagerAdapter decides when to call it and saves each page's state.
 */
package com.melvilix.android.eqrabook.view.pager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.melvilix.android.eqrabook.view.fragment.MineFragment;
import com.melvilix.android.eqrabook.view.fragment.PendingFragment;
import com.melvilix.android.eqrabook.view.fragment.PublicFragment;
import com.melvilix.android.eqrabook.view.fragment.SpammingFragment;

public class BookPagerAdapter extends FragmentStatePagerAdapter {
    int mNumOfTabs = 0;

    public BookPagerAdapter(FragmentManager cFragmentManger, int mNumOfTabs) {
        super(cFragmentManger);
        this.mNumOfTabs = mNumOfTabs;
    }

    @Override
    public Fragment getItem(int position) {

        // With exactly four tabs, positions 0 to 3 map to the four fragments. Otherwise only
        // positions 0 and 1 are mapped.
        if(mNumOfTabs == 4) {
            if (position == 0) {
                return new SpammingFragment();

            } else if (position == 1) {
                return new PendingFragment();

            } else if (position == 2) {
                return new MineFragment();

            } else if (position == 3) {
                return new PublicFragment();
            }
        }else {
            if (position == 0) {
                return new MineFragment();

            } else if (position == 1) {
                return new PublicFragment();
            }
        }
        // A position outside the mapping returns null, for example position 2 when the count is 3.
        return null;
    }

    @Override
    public int getCount() {

        // The count comes straight from the constructor argument, so it must agree with the
        // mapping in getItem.
        return mNumOfTabs;
    }
}
