/*
 * Hosts a member's details screen and its edit screen inside a child fragment container, swaps
 * between them and forwards their events to a parent listener. onCreate takes the member id from
 * the arguments, and each onCreateView sets the toolbar title and shows the details screen. When
 * editing starts, the details screen hands over the loaded member. That response is kept, so
 * returning from editing rebuilds the details from it instead of from the id. The parent listener
 * must be set with setListener before either child raises an event, because the forwarding calls
 * use it without a null check.
 */
package com.pridalor.nm.view.prospects;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.pridalor.nm.R;
import com.pridalor.nm.model.MemberItem;
import com.pridalor.nm.model.rest.response.CustomTags;
import com.pridalor.nm.model.rest.response.MemberResponse;
import com.pridalor.nm.util.LocStringUtil;
import com.pridalor.nm.view.ExtFragment;
import com.pridalor.nm.view.prospects.listener.HandlerDetailEditMemberFragmentListener;
import com.pridalor.nm.view.prospects.listener.MemberDetailsFragmentListener;
import com.pridalor.nm.view.prospects.listener.MemberEditFragmentListener;

public class HandlerDetailEditMemberFragment extends ExtFragment {
    private FragmentActivity activity;
    private String memberId;
    private HandlerDetailEditMemberFragmentListener listener;
    /**
     * Member last handed over by a child; when set, showMemberDetail builds the details screen
     * from it instead of from memberId. It is cleared with the view, so a recreated view starts
     * from the id again.
     */
    private MemberResponse memberResponse;
    /**
     * Set from outside before the view is created; onCreateView falls back to a localized default
     * when it is null or empty.
     */
    public String titleStr;

    private MemberDetailsFragment memberDetailsFragment;
    private MemberEditFragment memberEditFragment;

    public HandlerDetailEditMemberFragment() {
    }

    public static HandlerDetailEditMemberFragment newInstance(String memberId) {
        HandlerDetailEditMemberFragment fragment = new HandlerDetailEditMemberFragment();
        Bundle args = new Bundle();
        args.putString("MemberId", memberId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            this.memberId = args.getString("MemberId");
        }
    }

    @Override
    public void onBackPressed() {
        // While editing, back goes to the edit screen; while details are shown, the parent is told
        // to go back; with neither child created nothing happens. Each show method nulls the other
        // reference, so at most one of the two is set.
        if (this.memberEditFragment != null)
            this.memberEditFragment.onBackPressed();
        else if (this.memberDetailsFragment != null)
            this.listener.onBack();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        parentView = inflater.inflate(R.layout.fragment_handler_detail_edit_member, container, false);

            // A hyphen followed by a line break is removed, so a title split as "Pros-" plus a
            // newline plus "pects" becomes "Prospects". Because onDestroyView nulls titleStr, a
            // recreated view shows the default unless titleStr is set again.
            if (titleStr == null || titleStr.isEmpty()) {
                titleStr = LocStringUtil.getString(activity, R.string.MEMBERS_TAG);
            } else {
                titleStr = titleStr.replaceAll("-\n", "");
            }

        changeTitleToolbar(titleStr);
        // The details screen is rebuilt on every view creation, and each rebuild adds a new child
        // back stack entry.
        showMemberDetail();

        return parentView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof FragmentActivity)
            activity = (FragmentActivity) context;
    }

    /**
     * View state is cleared here. The activity, listener and memberId are kept until the fragment
     * is detached or destroyed, so a recreated view can still use them.
     */
    @Override
    public void onDestroyView() {
        memberDetailsFragment = null;
        memberEditFragment = null;
        memberResponse = null;
        titleStr = null;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        listener = null;
        memberId = null;
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        activity = null;
        super.onDetach();
    }

    public void setListener(HandlerDetailEditMemberFragmentListener listener) {
        this.listener = listener;
    }

    private void showMemberDetail() {
        // The edit reference is dropped first so that onBackPressed treats only the details screen
        // as active.
        memberEditFragment = null;
        if (memberResponse != null) {
            memberDetailsFragment = MemberDetailsFragment.newInstance(memberResponse);
        } else {
            memberDetailsFragment = MemberDetailsFragment.newInstance(memberId);
        }
        memberDetailsFragment.setListener(new MemberDetailsFragmentListener() {
            @Override
            public void onMemberEdit(MemberResponse memberResponse) {
                // Keeps the member the details screen loaded, so the edit screen, and later the
                // details screen again, are built from it.
                HandlerDetailEditMemberFragment.this.memberResponse = memberResponse;
                showEditMember();
            }

            @Override
            public void onNotifyChanges() {
                HandlerDetailEditMemberFragment.this.listener.updateList();
            }

            @Override
            public void onBack() {
                // Pops every entry from the child back stack before the parent is told to go back.
                removeAll();
                HandlerDetailEditMemberFragment.this.listener.onBack();
            }

            @Override
            public void onCustomTagsUpdated(CustomTags customTags) {
                HandlerDetailEditMemberFragment.this.listener.onCustomTagsUpdated(customTags);
            }
        });

        replace(memberDetailsFragment);
    }

    private void showEditMember() {
        memberDetailsFragment = null;
        memberEditFragment = MemberEditFragment.newInstance(memberResponse);
        memberEditFragment.setListener(new MemberEditFragmentListener() {
            @Override
            public void onMemberEdited(MemberResponse memberResponse) {
                // The edited member replaces the cached one and the details screen is rebuilt from
                // it without reloading by id; only then is the parent asked to refresh its list.
                HandlerDetailEditMemberFragment.this.memberResponse = memberResponse;
                showMemberDetail();
                HandlerDetailEditMemberFragment.this.listener.updateList();
            }

            @Override
            public void onMemberDeleted(MemberItem memberItem) {
                HandlerDetailEditMemberFragment.this.listener.onMemberDeleted(memberItem);
            }


            @Override
            public void onBack() {
                // Cancelling an edit returns to details built from the cached member, with no list
                // refresh.
                showMemberDetail();
            }
        });
        replace(memberEditFragment);
    }

    private void replace(Fragment fragment) {
        try {
            // The class simple name serves as both tag and back stack name, so each swap adds a
            // back stack entry. Any exception from the transaction, such as committing after state
            // has been saved, is printed and dropped, and the current child stays in place.
            String backStateName = fragment.getClass().getSimpleName();
            FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            ft.replace(R.id.fragment_container, fragment, backStateName);
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            ft.addToBackStack(backStateName);
            ft.commit();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void removeAll() {
        // A null name with POP_BACK_STACK_INCLUSIVE pops all entries on the child back stack; the
        // pop runs asynchronously.
        getChildFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }
}
