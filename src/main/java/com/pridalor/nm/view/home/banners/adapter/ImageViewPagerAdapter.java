/*
 * Supplies one BannerImageFragment per Banner to a ViewPager. setBannersList replaces the list,
 * stores the image size and file index, and notifies the pager; getItemPosition then forces every
 * page to be rebuilt, and getItem reads the stored values each time it creates a fragment.
 */
package com.pridalor.nm.view.home.banners.adapter;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.pridalor.nm.model.Banner;
import com.pridalor.nm.view.home.banners.BannerImageFragment;

import java.util.ArrayList;
import java.util.List;

public class ImageViewPagerAdapter extends FragmentStatePagerAdapter {
    private final List<Banner> mBannersList=new ArrayList<>();
    private int bannerHeight,bannerWidth,bannerPos;

    public ImageViewPagerAdapter(FragmentManager fm) {
        super(fm,FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    public ImageViewPagerAdapter(FragmentManager fm, View view) {
        super(fm,FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    @Override
    public int getCount() {
        return mBannersList.size();
    }

    @Override
    public Fragment getItem(int position) {
        try {
            String mUrl=mBannersList.get(position).mUrl;
            int mExternalWeb=mBannersList.get(position).mExternalWeb;
            String bannerImageFile="";
            try {
                // Banners that carry a files list use the entry at bannerPos, and all others use
                // their single file; if that index is out of range, the catch leaves the initial
                // value in place.
                bannerImageFile=mBannersList.get(position).mFiles!=null? mBannersList.get(position).mFiles.get(bannerPos).mFile: mBannersList.get(position).mFile;
            }catch (Exception ex){ex.printStackTrace();}
            return BannerImageFragment.newInstance(bannerImageFile,mUrl,mExternalWeb,bannerWidth,bannerHeight);
        }catch (Exception ex){ex.printStackTrace();}
        // Reached when the outer lookup throws, for example for a position past the end of the
        // list, giving a fragment with no image or link and -1 as the external flag.
        return BannerImageFragment.newInstance(null,null,-1,bannerWidth,bannerHeight);
    }

    public void setBannersList(List<Banner> mBannersList,int height,int width,int bannerPos){
        bannerHeight=height;
        bannerWidth=width;
        this.bannerPos=bannerPos;
        this.mBannersList.clear();
        this.mBannersList.addAll(mBannersList);
        notifyDataSetChanged();
    }
    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE makes notifyDataSetChanged discard the existing pages and call
        // getItem again, so a new list or size takes effect.
        return POSITION_NONE;
    }
}
