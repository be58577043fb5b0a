/*
 * Serves a fixed set of prebuilt fragments to a ViewPager2, copied at construction; each page
 * position is an index into that list.
 */
package com.pridalor.nm.view.mychallenge.adapters;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.ArrayList;

public class PagerMyChallengeViewAdapter extends FragmentStateAdapter {

    private final ArrayList<Fragment> listFragments = new ArrayList<>();

    public PagerMyChallengeViewAdapter(@NonNull FragmentManager fragmentManager, @NonNull Lifecycle lifecycle, ArrayList<Fragment> listFragments) {
        super(fragmentManager, lifecycle);
        this.listFragments.clear();
        this.listFragments.addAll(listFragments);
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        return listFragments.get(position);
    }

    @Override
    public int getItemCount() {
        return listFragments.size();
    }
}
