/*
 * Base fragment that subclasses extend to reach shared behaviour of the host StartupActivity:
 * fading the parent frame, hiding or showing the bottom menu, toggling navigation, setting the
 * toolbar title and sending server logs. Each helper checks that the host is a StartupActivity and
 * does nothing otherwise. It keeps a branding counter copied from Globals.newBranding when the
 * view is created; checkBrandingVersion reports whether the global value changed since then, and
 * updateBranding resynchronizes it. When pendingPop is set, the next onResume removes the progress
 * indicator and shows an error alert.
 */
package com.pridalor.nm.view;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.pridalor.nm.helper.Globals;
import com.pridalor.nm.helper.Lib;
import com.pridalor.nm.util.FragmentUtil;

public class ExtFragment extends Fragment {
    /**
     * Public and never assigned here; subclasses are responsible for setting it.
     */
    public View parentView;
    public boolean pendingPop;
    public int localBrandingCount = 0;
    public boolean handleBackBtn;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Per-view state is reset every time the view is recreated, so a pendingPop set before
        // recreation is discarded and the branding counter is resynced.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        pendingPop = false;
        handleBackBtn = true;
        localBrandingCount = Globals.newBranding;
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared before alerting, so each time it is set yields a single error alert
        // on the next resume.
        if (pendingPop){
            pendingPop = false;
            Lib.RemoveProgress();
            Lib.ShowErrorAlertDialog(getActivity(), null, false);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    public void onProgress(){
        try {
            if (this.getActivity() instanceof StartupActivity) {
                Lib.fadeOut(((StartupActivity) this.getActivity()).getParentFrame());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onReady() {
        try {
            if (this.getActivity() instanceof StartupActivity) {
                Lib.fadeIn(((StartupActivity) this.getActivity()).getParentFrame());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onBackPressed(){
        // Back navigates home unless handleBackBtn was turned off or this class's simple name is
        // MainViewFragment; renaming that class would break this string check.
        if (handleBackBtn && !this.getClass().getSimpleName().equals("MainViewFragment")) {
            returnToHome();
        }
    }

    public void returnToHome(){
        // Only the topmost fragment unwinds the stack, so a background fragment receiving back
        // does nothing.
        if (FragmentUtil.amITop(this.getActivity(), this)) {
            FragmentUtil.removeUntilClassName(this.getActivity(), "MainViewFragment");
        }
    }

    public void shouldHideBottomToolbar(boolean hide){
        if(this.getActivity() instanceof  StartupActivity){
            StartupActivity mainActivity = ((StartupActivity) this.getActivity());
            if(hide){
                mainActivity.getBottomMenu().setVisibility(View.GONE);
            } else {
                // Add delay in showing the bottom menu.
                Handler mHandler = new Handler();
                // new Handler() binds to the calling thread's Looper, so this must run on a thread
                // that has one; the menu reappears 120 ms later, even if the fragment has since
                // been detached.
                mHandler.postDelayed(() -> mainActivity.getBottomMenu().setVisibility(View.VISIBLE), 120);
            }
        }
    }

    /**
     * Same as the one-argument form, except that showing happens immediately when delay is false;
     * the one-argument form always waits 120 ms.
     */
    public void shouldHideBottomToolbar(boolean hide, boolean delay){
        if(this.getActivity() instanceof  StartupActivity){
            StartupActivity mainActivity = ((StartupActivity) this.getActivity());
            if(hide){
                mainActivity.getBottomMenu().setVisibility(View.GONE);
            } else {
                if (delay) {
                    // Add delay in showing the bottom menu.
                    Handler mHandler = new Handler();
                    mHandler.postDelayed(() -> mainActivity.getBottomMenu().setVisibility(View.VISIBLE), 120);
                } else {
                    mainActivity.getBottomMenu().setVisibility(View.VISIBLE);
                }
            }
        }
    }

    public void disableNavigation(){
        if (this.getActivity() instanceof  StartupActivity) {
            ((StartupActivity) this.getActivity()).disableNavigation();
        }
    }

    public void enableNavigation(){
        if (this.getActivity() instanceof  StartupActivity) {
            ((StartupActivity) this.getActivity()).enableNavigation();
        }
    }

    public void changeTitleToolbar(String title){
        if (this.getActivity() instanceof  StartupActivity) {
            ((StartupActivity) this.getActivity()).changeTitleToolbar(title);
        }
    }

    public void sendServerLog(String title_msg) {
        if(this.getActivity() != null && this.getActivity() instanceof StartupActivity){
            ((StartupActivity)this.getActivity()).sendServerLog(title_msg, null);
        }
    }

    //Check if versions match for branding changes
    public boolean checkBrandingVersion() {
        //if there was an update to branding, let the fragment know.
        return Globals.newBranding != localBrandingCount;
    }

    /**
     * Call after applying new branding; for example local 2 and global 3 makes
     * checkBrandingVersion true, and after this call both are 3, so it returns false until
     * Globals.newBranding changes again.
     */
    public void updateBranding() {
        localBrandingCount = Globals.newBranding;
    }
}
