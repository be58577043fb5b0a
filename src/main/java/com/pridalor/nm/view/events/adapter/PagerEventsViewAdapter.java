/*
 * Feeds a fixed set of fragments to a ViewPager2: the constructor copies the given list, and each
 * page position returns the fragment at the same index.
 */
package com.pridalor.nm.view.events.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.ArrayList;

public class PagerEventsViewAdapter extends FragmentStateAdapter {

    private final ArrayList<Fragment> listFragments = new ArrayList<>();

    public PagerEventsViewAdapter(@NonNull FragmentManager fragmentManager, @NonNull Lifecycle lifecycle, ArrayList<Fragment> list) {
        super(fragmentManager, lifecycle);

        // Because the list is copied, later edits to the caller's list do not change the pages,
        // and the page count stays as it was at construction.
        listFragments.clear();
        listFragments.addAll(list);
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
