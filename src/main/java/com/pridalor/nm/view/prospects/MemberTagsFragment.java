/*
 * Shows a member's custom tags as chips in two groups, assigned and available, and lets the user
 * move a tag between the groups, create a tag or delete one from an edit panel. The MemberResponse
 * arrives in the arguments and is read in onCreateView; initViews wires the views, then
 * showViewInfo takes a copy of the assigned tag ids and inflateTags rebuilds both groups. A tap on
 * a chip changes the member's id list locally, then sends a modify request: on success the
 * response replaces memberResponse and the chips are rebuilt, and on failure the copy is written
 * back. Create and delete replace the tag catalogue from the response's "CustomTags" object. Going
 * back hands the latest memberResponse to the listener and removes the fragment.
 */
package com.pridalor.nm.view.prospects;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.Gson;
import com.pridalor.nm.NmApplication;
import com.pridalor.nm.R;
import com.pridalor.nm.helper.Branding;
import com.pridalor.nm.helper.Constants;
import com.pridalor.nm.helper.Lib;
import com.pridalor.nm.listener.OnOneClickListener;
import com.pridalor.nm.model.MemberItem;
import com.pridalor.nm.model.message.AddTagMessage;
import com.pridalor.nm.model.message.DeleteTagMessage;
import com.pridalor.nm.model.message.MemberModifyMessage;
import com.pridalor.nm.model.rest.request.RequestObject;
import com.pridalor.nm.model.rest.response.CustomTags;
import com.pridalor.nm.model.rest.response.MemberResponse;
import com.pridalor.nm.model.rest.response.TagItem;
import com.pridalor.nm.rest.ServiceApiHelper;
import com.pridalor.nm.util.FragmentUtil;
import com.pridalor.nm.util.LocStringUtil;
import com.pridalor.nm.view.ExtFragment;

import java.text.MessageFormat;
import java.util.ArrayList;

import org.json.JSONObject;

public class MemberTagsFragment extends ExtFragment {

    /**
     * Set in onAttach only when the context is a FragmentActivity, and cleared in onDestroyView;
     * used for strings, dp conversion, dialogs and requests.
     */
    private FragmentActivity activity;
    private View editTagView;
    private CustomTags customTags;
    /**
     * Assigned tag ids as last taken in showViewInfo, from the arguments or a server response;
     * restoreConfirmedTags copies them back when a modify request fails.
     */
    private ArrayList<Integer> confirmedTags;
    private EditText etTagName;
    private MemberTagsFragmentListener listener;
    private MemberResponse memberResponse;
    private ServiceApiHelper serviceApiHelperModifyMembers;
    private ServiceApiHelper serviceApiHelperAddTag;
    private ServiceApiHelper serviceApiHelperDelete;
    private ViewGroup tagContainerAssigned;
    private ViewGroup tagContainerAvailable;
    /**
     * Public so a caller can set it before the view is built; if it is still null or empty,
     * initViews uses the member's first and last name.
     */
    public String titleStr;

    /**
     * The response is stored under the key "MemberResponse", the same key onCreateView reads back.
     */
    public static MemberTagsFragment newInstance(MemberResponse memberResponse) {

        Bundle bundle = new Bundle();
        bundle.putParcelable("MemberResponse", memberResponse);
        MemberTagsFragment fragment = new MemberTagsFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        parentView = inflater.inflate(R.layout.fragment_member_tags, container, false);

        // The arguments must be read before initViews, because it builds the title and the chips
        // from memberResponse.
        Bundle bundle = getArguments();
        if (bundle != null) {
            memberResponse = bundle.getParcelable("MemberResponse");
        }
        initViews();
        return parentView;
    }

    @Override
    public void onDestroyView() {

        // Each helper that was started is stopped before its reference is dropped; the null checks
        // cover requests that never ran.
        if (serviceApiHelperModifyMembers != null) {
            serviceApiHelperModifyMembers.stopCall();
        }

        if (serviceApiHelperAddTag != null) {
            serviceApiHelperAddTag.stopCall();
        }

        if (serviceApiHelperDelete != null) {
            serviceApiHelperDelete.stopCall();
        }
        // References to the activity, views and data are released so the destroyed view hierarchy
        // is not held by this fragment.
        activity = null;
        listener = null;
        serviceApiHelperModifyMembers = null;
        serviceApiHelperAddTag = null;
        serviceApiHelperDelete = null;
        parentView = null;
        tagContainerAssigned = null;
        tagContainerAvailable = null;
        customTags = null;

        super.onDestroyView();
    }

    @Override
    public void onBackPressed() {
        // The listener is notified before removal so it gets the latest memberResponse;
        // setListener must have been called before this, since notifyChanges uses the listener
        // without a check.
        notifyChanges();
        FragmentUtil.remove(activity);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof FragmentActivity) {
            activity = (FragmentActivity) context;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The mask keeps only the night bits of uiMode; both the night and the day value rerun the
        // dark-mode colours, and an undefined value skips them.
        int currentNightMode = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        switch (currentNightMode) {
            case Configuration.UI_MODE_NIGHT_NO:
            case Configuration.UI_MODE_NIGHT_YES:
                handleDarkMode();
                break;
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void updateBranding() {
        super.updateBranding();
        // Reapplies the toolbar colour after the base class updates branding.
        initBranding();
    }

    public void setListener(MemberTagsFragmentListener listener) {
        this.listener = listener;
    }

    private void initViews() {
        View toolbar = parentView.findViewById(R.id.fl_navigation_toolbar);
        View backView = parentView.findViewById(R.id.view_back);
        tagContainerAssigned = parentView.findViewById(R.id.flexboxAssigned);
        tagContainerAvailable = parentView.findViewById(R.id.flexboxAvailable);
        editTagView = parentView.findViewById(R.id.parentEditTag);
        etTagName = parentView.findViewById(R.id.etTagName);
        View btnAdd = parentView.findViewById(R.id.btnAddTag);
        TextView tvTitleEnterTag = parentView.findViewById(R.id.tvTitleEnterTag);
        TextView tvTitleAvailableTag = parentView.findViewById(R.id.tvTitleAvailableTag);
        TextView tvTitleAssignedTags = parentView.findViewById(R.id.tvTitleAssignedTag);
        TextView tv_back = parentView.findViewById(R.id.tv_back);


        // localization
        tv_back.setText(LocStringUtil.getString(activity, R.string.BACK_LBL2_TAG));
        // end-localization

        toolbar.setBackgroundColor(Branding.appTopToolbarColor);
        setDarkModeColors();

        backView.setVisibility(View.VISIBLE);
        tvTitleEnterTag.setText(LocStringUtil.getString(activity, R.string.CREATE_TAG_LBL_TAG));
        tvTitleAvailableTag.setText(LocStringUtil.getString(activity, R.string.AVAILABLE_TAGS_LBL_TAG));
        tvTitleAssignedTags.setText(LocStringUtil.getString(activity, R.string.ASSIGNED_TAGS_LBL_TAG));

        etTagName.setHint(LocStringUtil.getString(activity, R.string.ENTER_TAG_TITLE_LBL_TAG));

        // "Doe" as last name and "Ann" as first give the title "Ann Doe" through the "{0} {1}"
        // pattern.
        if (titleStr == null || titleStr.isEmpty()) {
            titleStr = MessageFormat.format("{0} {1}", memberResponse.getMember().getFirstName(), memberResponse.getMember().getLastName());
        }
        changeTitleToolbar(titleStr);

        backView.setOnClickListener(v -> onBackPressed());

        btnAdd.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                String tagName = etTagName.getText().toString();
                // Empty input sends no request, but the edit panel is still closed.
                if (!tagName.isEmpty()) createTag(tagName);
                closeEditTagView();
            }
        });

        // Focusing the new-tag field hides the edit panel, so the two inputs are never visible at
        // once.
        etTagName.setOnFocusChangeListener((view, isFocused) -> {
            if (isFocused) {
                closeEditTagView();
            }
        });

        if (memberResponse != null) {
            showViewInfo(memberResponse);
        }
    }

    /**
     * Called from initViews and after every successful request, so the copy of assigned ids always
     * matches the response the chips are built from.
     */
    private void showViewInfo(MemberResponse response) {
        memberResponse = response;
        customTags = memberResponse.getCustomTags();
        // A copy, not the same list, so the local edits made before a request do not change it.
        confirmedTags = new ArrayList<>(memberResponse.getMember().getCustomTags());
        inflateTags();
    }

    /**
     * Cleared and refilled in place, so the list object held by memberResponse stays the same one.
     */
    private void restoreConfirmedTags() {
        memberResponse.getMember().getCustomTags().clear();
        memberResponse.getMember().getCustomTags().addAll(confirmedTags);
    }

    /**
     * Starts with every tag as available and moves each assigned one out. With tags 1, 2, 3 and
     * assigned ids [3, 7]: tag 3 gets an assigned chip, id 7 has no match and is skipped, and tags
     * 1 and 2 become available chips.
     */
    private void inflateTags() {
        tagContainerAssigned.removeAllViews();
        tagContainerAvailable.removeAllViews();
        ArrayList<TagItem> availableTags = new ArrayList<>(customTags.getTags());

        for (Integer id : memberResponse.getMember().getCustomTags()) {
            TagItem tagItem = customTags.getTags().stream().filter(i -> id == i.getTagId()).findAny().orElse(null);
            if (tagItem == null) continue;
            // Removes by object, and tagItem was found in the same catalogue list, so the match is
            // the same instance.
            availableTags.remove(tagItem);

            ChipCustom chip = new ChipCustom(requireContext());
            chip.setInfo(
                    tagItem.getTitle(),
                    R.drawable.ic_ui_remove_circle_x,
                    Lib.converDpToPixel(activity, 18),
                    ChipCustom.ChipStates.BORDER,
                    new OnOneClickListener() {
                        @Override
                        public void onOneClick(View view) {
                            // On a list, remove(int) would remove by position, so the id is boxed
                            // to remove by value. The local list changes before the request is
                            // sent, and the failure path restores the last confirmed list.
                            memberResponse.getMember().getCustomTags().remove(Integer.valueOf(tagItem.getTagId()));
                            updateMember(memberResponse.getMember());
                            closeEditTagView();
                        }
                    });
            // A tap on the chip body does the same as a tap on its remove icon.
            chip.setOnClickListener((view -> {
                memberResponse.getMember().getCustomTags().remove(Integer.valueOf(tagItem.getTagId()));
                updateMember(memberResponse.getMember());
                closeEditTagView();
            }));

            tagContainerAssigned.addView(chip);
            // The params are read after addView so the container has already given the chip its
            // layout params; the cast needs the container to hand out MarginLayoutParams. Margins
            // come to 12 dp on the right and 8 dp above and below.
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) chip.getLayoutParams();
            params.rightMargin = Lib.converDpToPixel(activity, 12);
            params.leftMargin = Lib.converDpToPixel(activity, 0);
            params.topMargin = Lib.converDpToPixel(activity, 8);
            params.bottomMargin = Lib.converDpToPixel(activity, 8);
        }

        // Available chips: the pen icon opens the edit panel for that tag, and a tap on the body
        // assigns it.
        for (TagItem item : availableTags) {
            ChipCustom chip = new ChipCustom(requireContext());
            chip.setInfo(
                    item.getTitle(),
                    R.drawable.ic_ui_edit_pen,
                    Lib.converDpToPixel(activity, 16),
                    ChipCustom.ChipStates.FILLED,
                    new OnOneClickListener() {
                        @Override
                        public void onOneClick(View view) {
                            openEditTagView(item);
                        }
                    });
            chip.setOnClickListener((view) -> {
                // The id is appended to the member's list before the request; a failure restores
                // the confirmed list.
                memberResponse.getMember().getCustomTags().add(Integer.valueOf(item.getTagId()));
                updateMember(memberResponse.getMember());
                closeEditTagView();
            });

            tagContainerAvailable.addView(chip);
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) chip.getLayoutParams();
            params.rightMargin = Lib.converDpToPixel(activity, 12);
            params.leftMargin = Lib.converDpToPixel(activity, 0);
            params.topMargin = Lib.converDpToPixel(activity, 8);
            params.bottomMargin = Lib.converDpToPixel(activity, 8);
        }
        // Hides the progress that updateMember shows, once the chips are rebuilt.
        Lib.RemoveProgress();
    }

    /**
     * Fills the panel with the tag's title and its count of prospects, and binds its buttons again
     * on each open so they act on the tag passed in.
     */
    private void openEditTagView(TagItem customTag) {
        TextView tvAssignedToXProspects = parentView.findViewById(R.id.tvAssignedToXProspects);
        EditText etEditTagName = parentView.findViewById(R.id.etEditTag);
        ImageView btnDelete = parentView.findViewById(R.id.btnDeleteTag);
        View btnBack = parentView.findViewById(R.id.toolbarBackEditTag);
        tvAssignedToXProspects.setText
                (String.format(LocStringUtil.getString(activity, R.string.ASSIGNED_TO_PROSPECTS),
                        customTag.getProspectCount()));

        etEditTagName.setText(customTag.getTitle());
        editTagView.setVisibility(View.VISIBLE);

        btnDelete.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                String deleteTagMessage = String.format(
                        LocStringUtil.getString(activity, R.string.DELETE_CONFIRM_FORMAT_MSG_TAG),
                        customTag.getTitle());
                Lib.ShowAlertDialog(activity, null, deleteTagMessage,
                        LocStringUtil.getString(activity, R.string.OK_LBL_TAG),
                        LocStringUtil.getString(activity, R.string.CANCEL_LBL_TAG),
                        (view -> {
                            // The dialog is taken from the tag of the clicked view and closed
                            // before the delete request is sent.
                            Dialog dialog = (Dialog) view.getTag();
                            dialog.cancel();
                            deleteTag(customTag.getTagId());
                        }),
                        null
                );
            }
        });

        btnBack.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                closeEditTagView();
            }
        });
    }

    /**
     * Only hides the panel; its fields keep their text until the next open fills them.
     */
    private void closeEditTagView() {
        editTagView.setVisibility(View.GONE);
    }

    private void handleDarkMode() {
        setDarkModeColors();
    }

    private void setDarkModeColors() {

    }

    /**
     * Same toolbar colour step as initViews, rerun when branding changes.
     */
    private void initBranding() {
        View toolbar = parentView.findViewById(R.id.fl_navigation_toolbar);
        toolbar.setBackgroundColor(Branding.appTopToolbarColor);
        setDarkModeColors();
    }

    private void notifyChanges() {
        listener.onNotifyChanges(memberResponse);
    }

    /**
     * Sends the whole member, with its already changed tag list, as a modify message. Success goes
     * to onMemberChanged; both failure paths restore the confirmed ids before the shared error
     * handling. The helper field holds the latest call, so onDestroyView can stop it.
     */
    private void updateMember(MemberItem newMember) {
        Lib.ShowProgress(activity);
        RequestObject requestObject = new RequestObject(MemberModifyMessage.create(newMember), Constants.MsgTypeMemberModify);
        serviceApiHelperModifyMembers = ServiceApiHelper.getInstance(activity);
        serviceApiHelperModifyMembers.enqueue(requestObject, false, new ServiceApiHelper.CallBack<JSONObject>() {
            @Override
            public void onMsgReceive(JSONObject JsonObjRet) {
                onMemberChanged(JsonObjRet);
            }

            @Override
            public void onMsgFailure(String failureMsg) {
                restoreConfirmedTags();
                onFailureResponse();
            }

            @Override
            public void onHttpFailure() {
                restoreConfirmedTags();
                onFailureResponse();
            }
        });
    }

    /**
     * Same flow as deleteTag: success goes to onTagCreated, and both failure paths go straight to
     * onFailureResponse without local state to undo.
     */
    private void createTag(String tagName) {
        RequestObject requestObject = new RequestObject(AddTagMessage.create(tagName, Integer.valueOf(-1)), Constants.MsgTypeAddTag);
        serviceApiHelperAddTag = ServiceApiHelper.getInstance(activity);
        serviceApiHelperAddTag.enqueue(requestObject, true, new ServiceApiHelper.CallBack<JSONObject>() {
            @Override
            public void onMsgReceive(JSONObject JsonObjRet) {
                onTagCreated(JsonObjRet);
            }

            @Override
            public void onMsgFailure(String failureMsg) {
                onFailureResponse();
            }

            @Override
            public void onHttpFailure() {
                onFailureResponse();
            }
        });
    }

    private void deleteTag(int tagId) {
        RequestObject requestObject = new RequestObject(DeleteTagMessage.create(tagId), Constants.MsgTypeDeleteTag);
        serviceApiHelperDelete = ServiceApiHelper.getInstance(activity);
        serviceApiHelperDelete.enqueue(requestObject, true, new ServiceApiHelper.CallBack<JSONObject>() {
            @Override
            public void onMsgReceive(JSONObject JsonObjRet) {
                // The id captured when the request was made is passed on, so the handler knows
                // which tag to drop from the member.
                onTagDeleted(JsonObjRet, tagId);
            }

            @Override
            public void onMsgFailure(String failureMsg) {
                onFailureResponse();
            }

            @Override
            public void onHttpFailure() {
                onFailureResponse();
            }
        });
    }

    /**
     * When "Member" holds "Campaign" as a string, it is swapped for an empty JSON object, so the
     * parse sees an object at that key. If parsing throws, memberResponse keeps its previous value
     * and the second try rebuilds the chips from it.
     */
    private void onMemberChanged(JSONObject response) {
        try {
            if (response.has("Member")) {
                if (response.getJSONObject("Member").has("Campaign")
                        && response.getJSONObject("Member").get("Campaign") instanceof String) {
                    response.getJSONObject("Member").put("Campaign", new JSONObject());
                }
            }
            memberResponse = new Gson().fromJson(response.toString(), MemberResponse.class);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Kept in a separate try so the chips are still rebuilt when the parse above fails.
        try {
            showViewInfo(memberResponse);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Replaces only the tag catalogue; the member's assigned ids stay as they are. The input is
     * cleared only when the response holds a "CustomTags" object, so the typed name stays after a
     * failed parse.
     */
    private void onTagCreated(JSONObject response) {
        try {
            customTags = new Gson().fromJson(response.getJSONObject("CustomTags").toString(), CustomTags.class);
            memberResponse.setCustomTags(customTags);
            etTagName.setText("");
            showViewInfo(memberResponse);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onTagDeleted(JSONObject response, int tagId) {
        // The id is dropped from the member before parsing, so it is gone even when the
        // "CustomTags" object is missing and the rest is skipped.
        memberResponse.getMember().getCustomTags().remove(Integer.valueOf(tagId));

        try {
            customTags = new Gson().fromJson(response.getJSONObject("CustomTags").toString(), CustomTags.class);
            memberResponse.setCustomTags(customTags);
            closeEditTagView();
            showViewInfo(memberResponse);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * When the app's activity is visible, the base class's onReady runs, the progress is hidden
     * and an error dialog is shown; otherwise only the inherited pendingPop flag is set.
     */
    private void onFailureResponse() {
        try {
            if (NmApplication.isActivityVisible()) {
                onReady();
                Lib.RemoveProgress();
                Lib.ShowErrorAlertDialog(activity, null, false);
            } else {
                pendingPop = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Implemented by the screen that opens this fragment; it receives the member data when the
     * user goes back.
     */
    public interface MemberTagsFragmentListener {
        void onNotifyChanges(MemberResponse memberResponse);
    }
}
