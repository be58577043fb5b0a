/*
 * Runs a chain of bottom sheets for choosing members for a new chat or for adding members to an
 * existing one. onStart fetches the first page of members, and displayNewChatDialog lists them
 * alphabetically under letter headers, with search, paging, select-all and a filter sheet.
 * Applying a level or rank filter fetches the matching members, groups them by rank and swaps the
 * main sheet's content for those groups; each group opens a per-rank sheet whose picks are
 * committed into repsPerRanks. The result reaches NewChatFlowHelperListener as one member or as a
 * list of rank groups, and then onStop dismisses the sheets and nulls the shared lists, views and
 * activity reference, so onStart must not run again on the same instance afterwards.
 */
package com.pridalor.nm.view.chat.helper;

import android.app.Dialog;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.slider.LabelFormatter;
import com.google.android.material.slider.Slider;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.pridalor.nm.R;
import com.pridalor.nm.helper.Branding;
import com.pridalor.nm.helper.Constants;
import com.pridalor.nm.helper.Globals;
import com.pridalor.nm.helper.Lib;
import com.pridalor.nm.listener.OnOneClickListener;
import com.pridalor.nm.model.ChatMember;
import com.pridalor.nm.model.ChatRankGroup;
import com.pridalor.nm.model.MembersInfo;
import com.pridalor.nm.model.message.ChatMembersMessage;
import com.pridalor.nm.model.rest.request.RequestObject;
import com.pridalor.nm.model.rest.response.Rank;
import com.pridalor.nm.rest.ServiceApiHelper;
import com.pridalor.nm.util.LocStringUtil;
import com.pridalor.nm.view.chat.adapter.ChatCategorySelectedListAdapter;
import com.pridalor.nm.view.chat.adapter.ChatNewMembersListAdapter;
import com.pridalor.nm.view.chat.adapter.ChatNewMembersSelectedListAdapter;
import com.pridalor.nm.view.chat.adapter.ChatRankGroupListAdapter;
import com.pridalor.nm.view.chat.adapter.FilterCheckBoxAdapter;
import com.pridalor.nm.view.chat.listener.NewChatFlowHelperListener;
import com.pridalor.nm.view.chat.listener.RepsListener;
import com.pridalor.nm.view.commons.custom.CustomBottomSheetGenericView;
import com.pridalor.nm.view.commons.custom.CustomEditText;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewChatFlowHelper {

    /**
     * Bottom of the level slider and the starting max-level filter, held in the string fields
     * below as its decimal text.
     */
    private static final int minLevelAll = 0;
    /**
     * Id of the synthetic "All" row put at the top of the filter sheet's rank checklist; ticking
     * it fills the pending rank selection with every rank id.
     */
    private static final int ALL_RANKS = -3;
    /**
     * Rank id of the pseudo group that carries individually picked members, or excluded members in
     * select-all mode, when they are sent as a ChatRankGroup.
     */
    private static final int INDIVIDUAL_GROUP_ID = -1;

    /**
     * Backs the main alphabetical list; its rows are the labelled list from membersWithLabel, so
     * adapter positions count letter headers as well as members.
     */
    private ChatNewMembersListAdapter adapterAllMembers;
    /**
     * Backs the horizontal strip of individually picked members on the main sheet.
     */
    private ChatNewMembersSelectedListAdapter adapterAllMembersSelected;
    /**
     * Backs the member list in the per-rank sheet; a new adapter is created each time that sheet
     * opens.
     */
    private ChatNewMembersListAdapter adapterMembersPerRank;

    /**
     * Helper used by the latest getMembers call, kept so onStop can ask it to stop the request.
     */
    private ServiceApiHelper serviceApiHelperChatMembers;

    /**
     * Held weakly so the helper does not keep the activity alive; each activity.get() below
     * expects the activity to still exist.
     */
    private WeakReference<FragmentActivity> activity;

    private CompoundButton.OnCheckedChangeListener selectUniqueListener;
    private CompoundButton.OnCheckedChangeListener selectAllListener;

    /**
     * The one sheet whose content is swapped with updateView, between the alphabetical member list
     * and the filtered rank groups, instead of stacking a new sheet.
     */
    private CustomBottomSheetGenericView bottomSheetMain;

    /**
     * Filter sheet; a new one is created and shown on each displayFilterDialog call, and this
     * field keeps the latest.
     */
    private CustomBottomSheetGenericView bottomSheetFilters;

    /**
     * Group-naming sheet shown before a multi-member chat is created, unless members are being
     * added to an existing chat.
     */
    private CustomBottomSheetGenericView bottomSheetNewGroupCreate;

    /**
     * Per-rank member sheet, created anew by each displayRepsFromRankDialog call.
     */
    CustomBottomSheetGenericView bottomSheetNewRankDetails;

    /**
     * Strip, container and count views of the filtered-groups sheet, stored as fields so
     * updateSelectedInFilteredMembersDialog can refresh them after a rank sheet commits its picks;
     * displayNewChatDialog uses same-named locals and does not set these.
     */
    private RecyclerView rvSelectedMembers;

    private NewChatFlowHelperListener listener;

    private TextView tvCountSelected;
    private View parentSelectedMembers;

    /**
     * Paging for the main list: currentIndexAll is the last page requested and maxIndexAll the
     * server's MaxIndex; reaching the end of the list loads the next page while the two differ.
     */
    private int currentIndexAll = 1;
    private int maxIndexAll = 1;
    /**
     * Top of the level slider, taken from MaxLevel in the first-page response.
     */
    private int maxLevelAll = minLevelAll;

    /**
     * Paging state for the per-rank sheet, kept separately so the main list's page counter is not
     * disturbed.
     */
    private int currentIndexPerRank = 1;
    private int maxIndexPerRank = 1;

    private int totalPerRequest = 0;

    /**
     * Search text sent with every member request, the filtered and per-rank ones included;
     * cancelSearch resets it to "".
     */
    private String keyWords = "";

    /**
     * True while the main sheet's search field is open; it stops scroll-end paging of the main
     * list.
     */
    private boolean isSearching = false;

    /**
     * Applied rank ids joined with ", " and sent as the ranks argument of the filtered request;
     * ids 3 and 5 give "3, 5".
     */
    private String selectedRanks = "";

    /**
     * Applied max level; the temp copy tracks the slider while the filter sheet is open and is
     * copied here only on Apply.
     */
    private String selectedMaxLevel = Integer.toString(minLevelAll);
    private String tempSelectedMaxLevel = Integer.toString(minLevelAll);

    /**
     * Ranks from the latest response that carried them, in the order Collections.sort gives.
     */
    private ArrayList<Rank> allRanks = new ArrayList<>();
    /**
     * Rank id to display name, used by parseMembersInfo to fill each member's rank name.
     */
    private HashMap<Integer, String> allRanksMap = new HashMap<>();
    /**
     * Applied rank ids as strings, compared with tempSelectedRanksArray by equals to decide
     * whether Apply has anything to change.
     */
    private ArrayList<String> selectedRanksArray = new ArrayList<>();
    /**
     * Filled on Apply with every rank id when no rank was ticked, so getFilteredMembers builds a
     * group for each rank; cleared whenever a rank checkbox changes.
     */
    private ArrayList<String> tempSliderSelectedRanksArray = new ArrayList<>();
    /**
     * Rank ids ticked in the open filter sheet, not yet applied.
     */
    private ArrayList<String> tempSelectedRanksArray = new ArrayList<>();

    /**
     * Members picked one by one on the main sheet; with two or more they are sent as the
     * INDIVIDUAL_GROUP_ID group.
     */
    private ArrayList<ChatMember> selectedIndividualReps = new ArrayList<>();
    /**
     * Rank groups committed from per-rank sheets; Next on the filtered sheet sends these in
     * preference to individual picks.
     */
    private ArrayList<ChatRankGroup> repsPerRanks = new ArrayList<>();
    /**
     * Picks made in the open per-rank sheet; they reach repsPerRanks only when Done is pressed.
     */
    private ArrayList<ChatMember> tempSelectedMembersFromRank = new ArrayList<>();
    /**
     * Members shown in the per-rank sheet; getRepsFromRank replaces the list object and paging
     * appends to it.
     */
    private ArrayList<ChatMember> membersFromRank = new ArrayList<>();
    /**
     * In select-all mode, the members the user unchecked; Next sends them in place of picks, and
     * the listener also gets the selectedAll flag.
     */
    private ArrayList<ChatMember> excludedMembers = new ArrayList<>();

    /**
     * When true, group selections go straight to the listener without the naming sheet, and the
     * filtered sheet's button reads Add.
     */
    private boolean addMemberChat = false;
    /**
     * Set by Reset in the filter sheet; the next Apply then reloads the unfiltered list instead of
     * fetching filtered members.
     */
    private boolean isResetFilters = false;
    /**
     * Select-all mode of the main sheet; it changes how row toggles are recorded and what Next
     * sends.
     */
    private boolean selectedAll = false;

    /**
     * Labels resolved once at construction; SELECTED_LBL is a format string with a %d placeholder
     * for the count.
     */
    private final String INDIVIDUAL_GROUP_NAME;
    private final String ALL_RANKS_NAME;
    private final String SELECTED_LBL;
    private final String DONE_LBL;

    /**
     * Starts a new-chat flow; addMemberChat stays false, so multi-member selections go through the
     * naming sheet.
     */
    public NewChatFlowHelper(FragmentActivity activity, NewChatFlowHelperListener listener) {
        this.activity = new WeakReference<>(activity);
        this.listener = listener;

        INDIVIDUAL_GROUP_NAME = LocStringUtil.getString(activity, R.string.INDIVIDUALS_LBL_TAG);
        ALL_RANKS_NAME = LocStringUtil.getString(activity, R.string.ALL_LBL_TAG);
        SELECTED_LBL = LocStringUtil.getString(activity, R.string.MEMBERS_SELECTED_LBL_TAG);
        DONE_LBL = LocStringUtil.getString(activity, R.string.DONE_LBL_TAG2);
    }

    /**
     * Same set-up as the two-argument constructor, plus the flag that chooses between creating a
     * chat and adding members to an existing one.
     */
    public NewChatFlowHelper(FragmentActivity activity, NewChatFlowHelperListener listener, boolean addMemberChat) {
        this.activity = new WeakReference<>(activity);
        this.listener = listener;
        this.addMemberChat = addMemberChat;

        INDIVIDUAL_GROUP_NAME = LocStringUtil.getString(activity, R.string.INDIVIDUALS_LBL_TAG);
        ALL_RANKS_NAME = LocStringUtil.getString(activity, R.string.ALL_LBL_TAG);
        SELECTED_LBL = LocStringUtil.getString(activity, R.string.MEMBERS_SELECTED_LBL_TAG);
        DONE_LBL = LocStringUtil.getString(activity, R.string.DONE_LBL_TAG2);
    }

    /**
     * Reloads page one of the unfiltered list; the response rebuilds the main sheet's content, or
     * first shows it.
     */
    private void onStartNewProcess() {
        getAllMembers();
    }

    /**
     * Cancel path: dismisses every sheet that exists and then tears down with onStop.
     */
    private void onEndProcess() {
        if (bottomSheetFilters != null) {
            bottomSheetFilters.dismiss();
        }
        if (bottomSheetNewGroupCreate != null) {
            bottomSheetNewGroupCreate.dismiss();
        }
        if (bottomSheetNewRankDetails != null) {
            bottomSheetNewRankDetails.dismiss();
        }
        if (bottomSheetMain != null) {
            bottomSheetMain.dismiss();
        }
        onStop();
    }

    /**
     * Entry point that shows the flow; the main sheet appears only if the first page returns at
     * least one member.
     */
    public void onStart() {
        onStartNewProcess();
    }

    /**
     * Stops the last request first, then nulls the lists, views, adapters, listener and activity;
     * any member of this class that reads them afterwards would meet null.
     */
    public void onStop() {
        if (serviceApiHelperChatMembers != null) {
            serviceApiHelperChatMembers.stopCall();
        }
        selectedRanks = null;
        selectedMaxLevel = null;
        tempSelectedMaxLevel = null;
        allRanks = null;
        allRanksMap = null;
        selectedRanksArray = null;
        tempSelectedRanksArray = null;
        selectedIndividualReps = null;
        repsPerRanks = null;
        tempSelectedMembersFromRank = null;
        membersFromRank = null;
        activity = null;
        serviceApiHelperChatMembers = null;
        bottomSheetFilters = null;
        bottomSheetNewGroupCreate = null;
        bottomSheetNewRankDetails = null;
        bottomSheetMain = null;
        adapterAllMembersSelected = null;
        adapterAllMembers = null;
        adapterMembersPerRank = null;
        selectUniqueListener = null;
        selectAllListener = null;
        listener = null;
        rvSelectedMembers = null;
        parentSelectedMembers = null;
        tvCountSelected = null;
    }

    /**
     * Builds the main sheet around one page of members. allMembersRes is the raw page and
     * allMembers the labelled list built from it; the listeners below capture both list objects
     * and change them in place on search or paging, so the adapter and these closures keep
     * pointing at the same data.
     */
    private void displayNewChatDialog(ArrayList<ChatMember> allMembersRes) {

        View content = LayoutInflater.from(activity.get()).inflate(R.layout.view_new_chat_select_members, null);
        RecyclerView rvChatMembers = content.findViewById(R.id.rv_chat_members);
        RecyclerView rvSelectedChatMembers = content.findViewById(R.id.rv_selected_chat_members);
        TextView tvCancelLabel = content.findViewById(R.id.tv_cancel_label);
        View rlFilter = content.findViewById(R.id.rl_filter);
        View layoutAll = content.findViewById(R.id.check_all_layout);
        View parentSelectedMembers = content.findViewById(R.id.ll_selected_member_parent);
        TextView tvNext = content.findViewById(R.id.tv_next);
        TextView tvCountSelected = content.findViewById(R.id.tv_count_selected);
        ImageView ivCheckAll = content.findViewById(R.id.iv_chat_member_check);
        View rlSearchView = content.findViewById(R.id.rl_search_view);
        ImageView ivSearchIcon = content.findViewById(R.id.iv_search_icon);
        View ivCloseSearch = content.findViewById(R.id.img_icon_search_check);
        CustomEditText etSearch = content.findViewById(R.id.et_search_list);

        // Pull-to-refresh here resets the main page counter and refetches the first page.
        initPullRefresh(content);

        TextView tvTitleDialog = content.findViewById(R.id.tv_title_dialog);
        TextView tvFilterLabel = content.findViewById(R.id.tv_filter_label);

        tvNext.setText(LocStringUtil.getString(activity.get(), R.string.NEXT_LBL2_TAG));
        tvFilterLabel.setText(LocStringUtil.getString(activity.get(), R.string.FILTER_LBL_TAG));
        // Only a new chat sets this title; when adding members the layout's own title stays.
        if (!addMemberChat) {
            //New chat
            tvTitleDialog.setText(LocStringUtil.getString(activity.get(), R.string.TITLE_CHAT_SELECT_LBL_TAG));
        }
        // Sorts allMembersRes in place and interleaves letter headers; Ann, Ben, Bob becomes "A",
        // Ann, "B", Ben, Bob.
        ArrayList<Object> allMembers = membersWithLabel(allMembersRes);
        layoutAll.setVisibility(View.VISIBLE);
        // The picked-members strip shows only if picks carry over from an earlier build of this
        // sheet, for example after a refresh.
        parentSelectedMembers.setVisibility(View.GONE);

        if (selectedIndividualReps.size() > 0) {
            parentSelectedMembers.setVisibility(View.VISIBLE);
        }
        tvCountSelected.setText(String.format(SELECTED_LBL, selectedIndividualReps.size()));

        tvCancelLabel.setText(LocStringUtil.getString(activity.get(), R.string.CANCEL_LBL2_TAG));
        etSearch.setTextColor(ContextCompat.getColor(activity.get(), R.color.black_common));
        ImageViewCompat.setImageTintList(ivSearchIcon, ColorStateList.valueOf(ContextCompat.getColor(activity.get(), R.color.ltGray6)));


        // Draws the empty check-all box; the filled look is built in the check-all click handler.
        GradientDrawable shapeChecked = new GradientDrawable();
        shapeChecked.setShape(GradientDrawable.RECTANGLE);
        shapeChecked.setStroke(Lib.converDpToPixel(activity.get(), 1), ContextCompat.getColor(activity.get(), R.color.ltGray20));
        shapeChecked.setCornerRadius(Lib.converDpToPixel(activity.get(), 3));
        ivCheckAll.setBackground(shapeChecked);
        ivCheckAll.setImageDrawable(null);

        // Removing a chip drops the pick and unchecks the same member in the main list; indexOf on
        // the labelled list gives the adapter position including header rows, and the match relies
        // on ChatMember equality.
        adapterAllMembersSelected = new ChatNewMembersSelectedListAdapter(activity.get(), member -> {
            selectedIndividualReps.remove(member);
            if (allMembers.contains(member)) {
                int index = allMembers.indexOf(member);
                adapterAllMembers.onMemberUnSelected(index);
            }
            if (selectedIndividualReps.size() == 0) {
                parentSelectedMembers.setVisibility(View.GONE);
            }
            tvCountSelected.setText(String.format(SELECTED_LBL, selectedIndividualReps.size()));
        });

        // In select-all mode a row toggle only records exclusions, adding when unchecked and
        // removing when rechecked, and leaves the strip and count alone; otherwise it updates the
        // picks, the strip, the count and the strip's visibility.
        adapterAllMembers = new ChatNewMembersListAdapter(activity.get(), member -> {

            if (selectedAll) {
                if (member.getIsChecked() == 0) {
                    excludedMembers.add(member);
                } else {
                    excludedMembers.remove(member);
                }
            } else {
                if (member.getIsChecked() == 1) {
                    selectedIndividualReps.add(member);
                } else {
                    selectedIndividualReps.remove(member);
                }
                adapterAllMembersSelected.setMemberList(selectedIndividualReps);
                tvCountSelected.setText(String.format(SELECTED_LBL, selectedIndividualReps.size()));

                if (selectedIndividualReps.size() == 0) {
                    parentSelectedMembers.setVisibility(View.GONE);
                } else {
                    parentSelectedMembers.setVisibility(View.VISIBLE);
                }
            }
        });

        // Next decides what is sent: in select-all mode one INDIVIDUAL group holding the excluded
        // members; one pick starts a direct chat; two or more picks form an INDIVIDUAL group; zero
        // picks do nothing.
        tvNext.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                // Individual picks may still be in the list in select-all mode, but this branch
                // ignores them.
                if (selectedAll) {
                    ArrayList<ChatRankGroup> reps = new ArrayList<>();
                    Rank indGroup = new Rank(INDIVIDUAL_GROUP_ID, INDIVIDUAL_GROUP_NAME);
                    reps.add(new ChatRankGroup(indGroup, excludedMembers));
                    // When adding to an existing chat the group goes straight to the listener with
                    // an empty name; a new chat first opens the naming sheet.
                    if (addMemberChat) {
                        onCreateChat(reps, "");
                    } else {
                        displayNewChatGroupCreateDialog(reps);
                    }
                } else {
                    if (selectedIndividualReps.size() == 1) {
                        ChatMember chatMember = selectedIndividualReps.get(0);
                        if (chatMember != null) {
                            // Direct-chat name is the current user's name, a comma, then the
                            // member's full name; user "Sam" and member Ann Lee give "Sam,Ann
                            // Lee".
                            String chatName = Globals.userName + "," + chatMember.getFirstName() + " " + chatMember.getLastName();
                            onCreateChat(chatMember, chatName);
                        }
                    } else if (selectedIndividualReps.size() > 1) {
                        ArrayList<ChatRankGroup> reps = new ArrayList<>();
                        Rank indGroup = new Rank(INDIVIDUAL_GROUP_ID, INDIVIDUAL_GROUP_NAME);
                        reps.add(new ChatRankGroup(indGroup, selectedIndividualReps));
                        if (addMemberChat) {
                            if (reps.size() > 0) {
                                onCreateChat(reps, "");
                            }
                        } else {
                            displayNewChatGroupCreateDialog(reps);
                        }
                    }
                }
            }
        });

        // Toggles select-all. Turning it off unchecks every row and clears the picks and strip;
        // turning it on clears exclusions and checks every row but leaves selectedIndividualReps
        // as it is.
        layoutAll.setOnClickListener(v -> {
            if (selectedAll) {
                this.selectedAll = false;
                // Can be a selector as well.
                GradientDrawable shape = new GradientDrawable();
                shape.setShape(GradientDrawable.RECTANGLE);
                shape.setStroke(Lib.converDpToPixel(activity.get(), 1), ContextCompat.getColor(activity.get(), R.color.ltGray20));
                shape.setCornerRadius(Lib.converDpToPixel(activity.get(), 3));
                ivCheckAll.setBackground(shape);
                ivCheckAll.setImageDrawable(null);
                adapterAllMembers.checkAll(0);
                selectedIndividualReps.clear();
                adapterAllMembersSelected.setMemberList(selectedIndividualReps);
                parentSelectedMembers.setVisibility(View.GONE);
                tvCountSelected.setText(String.format(SELECTED_LBL, selectedIndividualReps.size()));
            } else {
                this.selectedAll = true;
                // Can be a selector similar to shapeChecked
                GradientDrawable shape = new GradientDrawable();
                shape.setColor(Branding.clientColor);
                shape.setShape(GradientDrawable.RECTANGLE);
                shape.setStroke(Lib.converDpToPixel(activity.get(), 1), ContextCompat.getColor(activity.get(), R.color.ltGray20));
                shape.setCornerRadius(Lib.converDpToPixel(activity.get(), 3));
                ivCheckAll.setBackground(shape);
                ivCheckAll.setImageDrawable(ContextCompat.getDrawable(activity.get(), R.drawable.ic_active_checkmark));
                excludedMembers.clear();
                adapterAllMembers.checkAll(1);
                // Swaps the %d placeholder for %s so the count label shows the localized All label
                // in place of a number.
                tvCountSelected.setText(String.format(SELECTED_LBL.replace("%d", "%s"), ALL_RANKS_NAME));
            }
        });

        // Search on the keyboard's search action: fetches page one with the typed keywords and no
        // rank or level filter, then replaces the captured lists in place.
        etSearch.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                Lib.ShowProgress(activity.get());
                keyWords = etSearch.getText().toString().trim();
                // Search results restart paging from page one of the keyword-filtered result.
                currentIndexAll = 1;
                getMembers(currentIndexAll, null, null, new RepsListener() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        Lib.RemoveProgress();
                        try {
                            MembersInfo membersRes = parseMembersInfo(response);
                            maxIndexAll = membersRes.getMaxIndex();
                            // Cleared and refilled rather than reassigned, because the listeners
                            // above hold these same list objects.
                            allMembersRes.clear();
                            allMembersRes.addAll(membersRes.getMemberList());
                            allMembers.clear();
                            allMembers.addAll(membersWithLabel(allMembersRes));
                            // Response members are new objects, so picks are matched by equality
                            // and the check mark is set on the object now held in the list.
                            for (ChatMember chatMember : selectedIndividualReps) {
                                if (allMembers.contains(chatMember)) {
                                    int index = allMembers.indexOf(chatMember);
                                    Object chatMemberSelected = allMembers.get(index);
                                    ((ChatMember) chatMemberSelected).setIsChecked(1);
                                }
                            }
                            if (allMembers.size() > 0) {
                                // Registers an observer that removes itself on the first onChanged
                                // it receives.
                                adapterAllMembers.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                                    @Override
                                    public void onChanged() {
                                        adapterAllMembers.unregisterAdapterDataObserver(this);
                                    }
                                });
                            }
                            adapterAllMembers.setMemberList(allMembers);
                        } catch (Exception error) {
                            error.printStackTrace();
                            Lib.RemoveProgress();
                            currentIndexAll--;
                            // The error note is attached to the main sheet's root view.
                            Snackbar.make(bottomSheetMain.rootView, "Could not load more members", Snackbar.LENGTH_SHORT).show();
                        }

                    }

                    @Override
                    public void onError(String error) {
                        Lib.RemoveProgress();
                        currentIndexAll--;
                        Snackbar.make(bottomSheetMain.rootView, "Could not load more members", Snackbar.LENGTH_SHORT).show();
                    }
                });
                // Returning true consumes the search action; other actions fall through to the
                // default handling.
                return true;
            }
            return false;
        });

        // Closing search clears the text and keywords, reloads page one of the unfiltered list,
        // and restores the filter button and count label.
        ivCloseSearch.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                cancelSearch(etSearch, true);
                getAllMembers();

                etSearch.setVisibility(View.GONE);
                ivCloseSearch.setVisibility(View.GONE);
                rlFilter.setVisibility(View.VISIBLE);
                tvCountSelected.setVisibility(View.VISIBLE);

                rlSearchView.setBackground(null);
                ivSearchIcon.setBackground(ContextCompat.getDrawable(activity.get(), R.drawable.background_border_search));
            }
        });

        // The search icon toggles the search field: closing behaves like the close button, and
        // opening hides the filter and count and focuses the field.
        ivSearchIcon.setOnClickListener(v -> {
            if (etSearch.getVisibility() == View.VISIBLE) {
                cancelSearch(etSearch, true);

                getAllMembers();

                etSearch.setVisibility(View.GONE);
                ivCloseSearch.setVisibility(View.GONE);
                rlFilter.setVisibility(View.VISIBLE);
                tvCountSelected.setVisibility(View.VISIBLE);

                rlSearchView.setBackground(null);
                ivSearchIcon.setBackground(ContextCompat.getDrawable(activity.get(), R.drawable.background_border_search));
            } else {
                etSearch.setVisibility(View.VISIBLE);
                ivCloseSearch.setVisibility(View.VISIBLE);
                rlFilter.setVisibility(View.GONE);
                tvCountSelected.setVisibility(View.GONE);

                rlSearchView.setBackground(ContextCompat.getDrawable(activity.get(), R.drawable.background_border_search));
                ivSearchIcon.setBackground(null);

                etSearch.requestFocus();

                // Stops scroll-end paging of the main list until cancelSearch clears the flag.
                isSearching = true;
            }
        });

        rlFilter.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                displayFilterDialog();
            }
        });

        tvCancelLabel.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                onEndProcess();
            }
        });

        // Chip spacing in dp: 8 on the right and 4 above and below; the first chip gets 16 on the
        // left and the last 16 on the right, so three chips get right gaps of 8, 8 and 16.
        rvSelectedChatMembers.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                int horizontalSpaceWidth = Lib.converDpToPixel(activity.get(), 8);
                int verticalSpaceHeight = Lib.converDpToPixel(activity.get(), 4);
                outRect.right = horizontalSpaceWidth;
                outRect.top = verticalSpaceHeight;
                outRect.bottom = verticalSpaceHeight;

                if (parent.getChildAdapterPosition(view) == 0) {
                    outRect.left = horizontalSpaceWidth * 2;
                } else {
                    // The last-item check runs only when the item is not first, so a lone chip
                    // keeps a right gap of 8.
                    if (parent.getAdapter() != null && parent.getAdapter().getItemCount() - 1 == parent.getChildAdapterPosition(view)) {
                        outRect.right = horizontalSpaceWidth * 2;
                    }
                }
            }
        });

        rvSelectedChatMembers.setHasFixedSize(true);
        rvSelectedChatMembers.setLayoutManager(new LinearLayoutManager(activity.get(), RecyclerView.HORIZONTAL, false));
        rvSelectedChatMembers.setAdapter(adapterAllMembersSelected);
        adapterAllMembersSelected.setMemberList(selectedIndividualReps);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity.get(), RecyclerView.VERTICAL, false);
        rvChatMembers.setLayoutManager(linearLayoutManager);
        rvChatMembers.setHasFixedSize(true);
        rvChatMembers.setAdapter(adapterAllMembers);
        // Loads the next main-list page when scrolling stops with the final row visible and pages
        // remain.
        rvChatMembers.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (isSearching) {
                    return;
                }
                // With maxIndexAll 3 and currentIndexAll 1, reaching the end loads page 2, then
                // page 3, then stops because the two are equal; getItemCount includes header rows.
                if (linearLayoutManager.findLastVisibleItemPosition() == linearLayoutManager.getItemCount() - 1 && maxIndexAll != currentIndexAll) {
                    Lib.ShowProgress(activity.get());
                    currentIndexAll++;
                    getMembers(currentIndexAll, null, null, new RepsListener() {
                        @Override
                        public void onSuccess(JSONObject response) {
                            Lib.RemoveProgress();
                            try {
                                MembersInfo membersRes = parseMembersInfo(response);
                                maxIndexAll = membersRes.getMaxIndex();
                                // The new page is appended to the raw list and the whole list is
                                // relabelled, so letter headers merge across pages rather than
                                // repeating.
                                allMembersRes.addAll(membersRes.getMemberList());
                                allMembers.clear();
                                allMembers.addAll(membersWithLabel(allMembersRes));
                                for (ChatMember chatMember : selectedIndividualReps) {
                                    if (allMembers.contains(chatMember)) {
                                        int index = allMembers.indexOf(chatMember);
                                        Object chatMemberSelected = allMembers.get(index);
                                        ((ChatMember) chatMemberSelected).setIsChecked(1);
                                    }
                                }
                                // An empty result leaves the adapter's list as it was.
                                if (allMembers.size() > 0) {
                                    adapterAllMembers.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                                        @Override
                                        public void onChanged() {
                                            adapterAllMembers.unregisterAdapterDataObserver(this);
                                        }
                                    });
                                    adapterAllMembers.setMemberList(allMembers);
                                }
                            } catch (Exception error) {
                                error.printStackTrace();
                                Lib.RemoveProgress();
                                // Steps the counter back so the next scroll-end requests the same
                                // page again.
                                currentIndexAll--;
                                Snackbar.make(bottomSheetMain.rootView, "Could not load more members", Snackbar.LENGTH_SHORT).show();
                            }

                        }

                        @Override
                        public void onError(String error) {
                            Lib.RemoveProgress();
                            currentIndexAll--;
                            Snackbar.make(bottomSheetMain.rootView, "Could not load more members", Snackbar.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });

        // Re-checks carried-over picks on this fresh page before it goes to the adapter.
        if (selectedIndividualReps.size() > 0) {
            for (ChatMember chatMember : selectedIndividualReps) {
                if (allMembers.contains(chatMember)) {
                    int index = allMembers.indexOf(chatMember);
                    Object chatMemberSelected = allMembers.get(index);
                    ((ChatMember) chatMemberSelected).setIsChecked(1);
                }
            }
        }
        adapterAllMembers.setMemberList(allMembers);

        // Reusing bottomSheetMain swaps the content in place, so refresh, search reset or filter
        // reset do not stack new sheets.
        if (bottomSheetMain != null) {
            bottomSheetMain.updateView(null, false, false, content);
        } else {
            bottomSheetMain = new CustomBottomSheetGenericView(activity.get(), null, false, false, content);
        }
        if (!bottomSheetMain.isShowing()) {
            bottomSheetMain.show();
        }
    }

    /**
     * The spinner is cleared right away; the request shows its own progress indicator, and the
     * sheet is rebuilt when the response arrives.
     */
    private void initPullRefresh(View content) {
        SwipeRefreshLayout swipeRefreshLayout = content.findViewById(R.id.swipe_refresh);
        swipeRefreshLayout.setColorSchemeColors(Branding.clientColor,
                Branding.clientColor,
                Branding.clientColor);
        swipeRefreshLayout.setOnRefreshListener(
                () -> {
                    currentIndexAll = 1;
                    onStartNewProcess();
                    swipeRefreshLayout.setRefreshing(false);
                }
        );
    }

    /**
     * Naming sheet for a group chat: lists the chosen groups, and Create needs a non-blank trimmed
     * name, otherwise it hides the keyboard and shows the name hint as an alert.
     */
    private void displayNewChatGroupCreateDialog(ArrayList<ChatRankGroup> repsCat) {
        if (repsCat != null) {
            View content = LayoutInflater.from(activity.get()).inflate(R.layout.view_new_chat_group_create, null);
            View ivBack = content.findViewById(R.id.iv_back);
            RecyclerView rvRankGroups = content.findViewById(R.id.rv_rank_groups);
            TextView tvCreate = content.findViewById(R.id.tv_create);
            EditText etChatName = content.findViewById(R.id.et_chat_name);


            ViewCompat.setBackground(content, ContextCompat.getDrawable(activity.get(), R.drawable.background_top_corner_radius));

            tvCreate.setText(LocStringUtil.getString(activity.get(), R.string.CREATE_LBL_TAG));
            etChatName.setHint(LocStringUtil.getString(activity.get(), R.string.HINT_NAME_GROUP_LBL_TAG));
            etChatName.setHintTextColor(ContextCompat.getColor(activity.get(), R.color.ltGray22));
            etChatName.setBackground(null);

            ChatRankGroupListAdapter adapterChatRep;

            // Select-all mode builds the adapter with a no-op listener and false as the second
            // argument; other modes use the one-argument constructor with an empty listener.
            if (selectedAll) {
                adapterChatRep = new ChatRankGroupListAdapter(group -> {
                    //Nothing
                }, false);
            } else {
                adapterChatRep = new ChatRankGroupListAdapter(group -> {

                });
            }
            rvRankGroups.setHasFixedSize(true);
            rvRankGroups.setLayoutManager(new LinearLayoutManager(activity.get()));
            rvRankGroups.setAdapter(adapterChatRep);
            adapterChatRep.setChatList(repsCat);
            ivBack.setOnClickListener(new OnOneClickListener() {
                @Override
                public void onOneClick(View v) {
                    bottomSheetNewGroupCreate.dismiss();
                }
            });
            tvCreate.setOnClickListener(new OnOneClickListener() {
                @Override
                public void onOneClick(View v) {
                    String text = etChatName.getText().toString().trim();
                    if (!text.isEmpty()) {
                        // repsCat comes from non-empty lists built by the callers, and this size
                        // check guards the call to onCreateChat.
                        if (repsCat.size() > 0) {
                            onCreateChat(repsCat, text);
                        }
                    } else {
                        Lib.hideSoftKeyboard(activity.get(), etChatName);
                        Lib.ShowSimpleAlertDialog(activity.get(), LocStringUtil.getString(activity.get(), R.string.HINT_NAME_GROUP_LBL_TAG));
                    }
                }
            });
            // A new sheet each time; the Back button dismisses whichever one this field last held.
            bottomSheetNewGroupCreate = new CustomBottomSheetGenericView(activity.get(), null, false, false, content);
            bottomSheetNewGroupCreate.show();
        }
    }

    /**
     * Filter sheet with a level slider and a rank checklist. It edits temp copies of the applied
     * filters, so Close leaves them untouched, and Apply is enabled only when the pending state
     * differs from the applied one and sets at least a level above 0 or one rank.
     */
    private void displayFilterDialog() {
        View content = LayoutInflater.from(activity.get()).inflate(R.layout.view_new_chat_filters, null);
        Slider slider = content.findViewById(R.id.slider_level);
        RecyclerView rvRanks = content.findViewById(R.id.ll_ranks);
        TextView tvResetFilters = content.findViewById(R.id.btn_reset_filters);
        TextView btnCloseFilter = content.findViewById(R.id.btn_close_filter);
        Button btnApply = content.findViewById(R.id.btn_apply);
        FilterCheckBoxAdapter adapter;

        TextView tvLevel = content.findViewById(R.id.tv_level);
        TextView tvRanks = content.findViewById(R.id.tv_ranks);
        TextView tvMax = content.findViewById(R.id.tv_max);

        ViewCompat.setBackground(content, ContextCompat.getDrawable(activity.get(), R.drawable.background_top_corner_radius));

        // Seeds the pending state from the applied state each time the sheet opens.
        tempSelectedMaxLevel = selectedMaxLevel;
        tempSelectedRanksArray.clear();
        tempSelectedRanksArray.addAll(selectedRanksArray);

        tvMax.setText(LocStringUtil.getString(activity.get(), R.string.ALL_LBL_TAG));
        btnApply.setText(LocStringUtil.getString(activity.get(), R.string.APPLY_LBL_TAG));

        tvLevel.setText(LocStringUtil.getString(activity.get(), R.string.LEVELS_LBL_TAG));
        tvRanks.setText(LocStringUtil.getString(activity.get(), R.string.RANKS_LBL_TAG));
        tvResetFilters.setText(LocStringUtil.getString(activity.get(), R.string.RESET_FILTER_LBL_TAG));
        btnCloseFilter.setText(LocStringUtil.getString(activity.get(), R.string.CLOSE2_LBL_TAG));

        btnCloseFilter.setOnClickListener(v -> bottomSheetFilters.dismiss());
        // The range is set only when the server reported a max level; with 0 the slider keeps the
        // range from its layout.
        if (maxLevelAll != 0) {
            slider.setValueFrom(0.0f);
            slider.setValueTo(maxLevelAll);
            slider.setStepSize(1.0f);
        }

        slider.setTrackActiveTintList(ColorStateList.valueOf(ContextCompat.getColor(activity.get(), R.color.blue4)));
        slider.setTrackInactiveTintList(ColorStateList.valueOf(ContextCompat.getColor(activity.get(), R.color.ltGray)));

        slider.setThumbTintList(ColorStateList.valueOf(Color.WHITE));
        slider.setThumbStrokeColor(ColorStateList.valueOf(ContextCompat.getColor(activity.get(), R.color.blue4)));

        slider.setHaloRadius(0);

        slider.setTickVisible(false);

        slider.setLabelBehavior(LabelFormatter.LABEL_WITHIN_BOUNDS);
        // Labels are hidden at both ends; with a max of 5, values 1 to 4 show their number and 0
        // and 5 show nothing.
        slider.setLabelFormatter(value -> {
            if (value == maxLevelAll || value == minLevelAll) {
                return "";
            } else {
                String valueLbl = String.valueOf((int) value);
                return valueLbl;
            }
        });

        slider.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0f, 0f, 0));
        // The applied level starts as "0" and is only ever set from whole-number slider text, so
        // parseInt receives digits here.
        slider.setValue(Integer.parseInt(tempSelectedMaxLevel));

        // Stores the level as whole-number text. With level 0 and no ranks applied, sliding to 2
        // enables Apply; sliding back to 0 with no ranks ticked disables it again.
        slider.addOnChangeListener((slider1, value, fromUser) -> {
            tempSelectedMaxLevel = String.valueOf((int) value);
            if (value > 0 || tempSelectedRanksArray.size() > 0) {
                if (selectedRanksArray.equals(tempSelectedRanksArray) && tempSelectedMaxLevel.equals(selectedMaxLevel)) {
                    btnApply.setEnabled(false);
                    ViewCompat.setBackgroundTintList(btnApply, ColorStateList.valueOf(activity.get().getResources().getColor(R.color.ltGray12)));
                } else {
                    btnApply.setEnabled(true);
                    ViewCompat.setBackgroundTintList(btnApply, ColorStateList.valueOf(Branding.clientColor));
                }
            } else {
                btnApply.setEnabled(false);
                ViewCompat.setBackgroundTintList(btnApply, ColorStateList.valueOf(activity.get().getResources().getColor(R.color.ltGray12)));
            }
        });

        // Returning true for ACTION_UP means the slider never receives the up event; all other
        // events reach it.
        slider.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                return true;
            }
            return false;
        });

        // The synthetic All row goes first, followed by the ranks from the last response.
        ArrayList<Rank> allRanksToFilter = new ArrayList<>();
        allRanksToFilter.add(new Rank(ALL_RANKS, ALL_RANKS_NAME));
        allRanksToFilter.addAll(allRanks);

        rvRanks.setHasFixedSize(true);
        rvRanks.setLayoutManager(new LinearLayoutManager(activity.get()));
        // Each checkbox change updates the pending rank ids and re-runs the Apply rule; ticking
        // All selects every rank id, and unticking All clears them.
        adapter = new FilterCheckBoxAdapter(allRanksToFilter, activity.get(), new FilterCheckBoxAdapter.FilterCheckBoxAdapterListener() {
            @Override
            public void onChecked(Rank rank) {
                tempSliderSelectedRanksArray.clear();
                if (rank.getId() == ALL_RANKS) {
                    if (rank.isChecked()) {
                        tempSelectedRanksArray.clear();
                        for (Rank allRank : allRanks) {
                            tempSelectedRanksArray.add(Integer.toString(allRank.getId()));
                        }
                    } else {
                        tempSelectedRanksArray.clear();
                    }
                } else {
                    if (rank.isChecked()) {
                        // Ranks are stored as id text, so remove(String) drops the matching string
                        // rather than an element by position.
                        tempSelectedRanksArray.add(String.valueOf(rank.getId()));
                    } else {
                        tempSelectedRanksArray.remove(String.valueOf(rank.getId()));
                    }
                }

                // Reads as ranks ticked OR (level text non-empty AND level above 0), because &&
                // binds tighter than ||.
                if (tempSelectedRanksArray.size() > 0 || !tempSelectedMaxLevel.isEmpty() && Integer.parseInt(tempSelectedMaxLevel) > 0) {
                    if (selectedRanksArray.equals(tempSelectedRanksArray) && tempSelectedMaxLevel.equals(selectedMaxLevel)) {
                        btnApply.setEnabled(false);
                        ViewCompat.setBackgroundTintList(btnApply, ColorStateList.valueOf(activity.get().getResources().getColor(R.color.ltGray12)));
                    } else {
                        btnApply.setEnabled(true);
                        ViewCompat.setBackgroundTintList(btnApply, ColorStateList.valueOf(Branding.clientColor));
                    }
                } else {
                    btnApply.setEnabled(false);
                    ViewCompat.setBackgroundTintList(btnApply, ColorStateList.valueOf(activity.get().getResources().getColor(R.color.ltGray12)));
                }
            }
        });
        rvRanks.setAdapter(adapter);


        // Reset clears the ticks, moves the slider to 0 and empties the pending state, and marks
        // the next Apply as a full reload; Apply stays disabled if the applied filters were
        // already empty.
        tvResetFilters.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {

                adapter.resetRanked();

                isResetFilters = true;

                // setValue fires the slider's change listener, which sets the button state before
                // the lines below set it again.
                slider.setValue(0.0f);
                tempSelectedRanksArray.clear();
                tempSelectedMaxLevel = Integer.toString(minLevelAll);
                if (selectedRanksArray.equals(tempSelectedRanksArray) && tempSelectedMaxLevel.equals(selectedMaxLevel)) {
                    btnApply.setEnabled(false);
                    ViewCompat.setBackgroundTintList(btnApply, ColorStateList.valueOf(activity.get().getResources().getColor(R.color.ltGray12)));
                } else {
                    btnApply.setEnabled(true);
                    ViewCompat.setBackgroundTintList(btnApply, ColorStateList.valueOf(Branding.clientColor));
                }
            }
        });

        // Apply commits the pending filters, leaves select-all mode, clears exclusions and builds
        // the ranks string; with no rank ticked it sends every rank id and records them for
        // grouping, so ranks with ids 1, 2 and 4 give "1, 2, 4".
        btnApply.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {

                if (!(selectedRanksArray.equals(tempSelectedRanksArray) && tempSelectedMaxLevel.equals(selectedMaxLevel))) {

                    selectedRanksArray.clear();
                    selectedRanksArray.addAll(tempSelectedRanksArray);
                    selectedMaxLevel = tempSelectedMaxLevel;
                    selectedRanks = "";
                    selectedAll = false;
                    excludedMembers.clear();
                    if (selectedRanksArray.size() > 0) {
                        StringBuilder stringBuilder = new StringBuilder();
                        for (int i = 0; i < selectedRanksArray.size(); i++) {
                            stringBuilder.append(selectedRanksArray.get(i));
                            if (i < selectedRanksArray.size() - 1) {
                                stringBuilder.append(", ");
                            }
                        }
                        selectedRanks = stringBuilder.toString();
                    } else {
                        StringBuilder stringBuilder = new StringBuilder();
                        tempSliderSelectedRanksArray.clear();
                        for (int i = 0; i < allRanks.size(); i++) {
                            stringBuilder.append(allRanks.get(i).getId());
                            if (i < allRanks.size() - 1) {
                                stringBuilder.append(", ");
                            }
                            tempSliderSelectedRanksArray.add(Integer.toString(allRanks.get(i).getId()));
                        }
                        selectedRanks = stringBuilder.toString();
                    }

                    // Parsed as (both empty) OR reset. A reset closes the detail sheets and
                    // reloads the unfiltered list into the main sheet; otherwise a filtered fetch
                    // runs when both values are set. With no ranks known at all, neither branch
                    // runs and the filter sheet stays open.
                    if (selectedRanks.isEmpty() && selectedMaxLevel.isEmpty() || isResetFilters) {
                        if (bottomSheetNewRankDetails != null) {
                            bottomSheetNewRankDetails.dismiss();
                        }
                        if (bottomSheetNewGroupCreate != null) {
                            bottomSheetNewGroupCreate.dismiss();
                        }
                        isResetFilters = false;
                        onStartNewProcess();
                        bottomSheetFilters.dismiss();
                    } else if (!selectedRanks.isEmpty() && !selectedMaxLevel.isEmpty()) {
                        if (bottomSheetNewRankDetails != null) {
                            bottomSheetNewRankDetails.dismiss();
                        }
                        if (bottomSheetNewGroupCreate != null) {
                            bottomSheetNewGroupCreate.dismiss();
                        }
                        getFilteredMembers();
                        bottomSheetFilters.dismiss();
                    }
                }
            }
        });

        bottomSheetFilters = new CustomBottomSheetGenericView(activity.get(), "", false, false, content);
        bottomSheetFilters.show();

    }

    /**
     * Replaces the main sheet's content with one row per rank group from the filtered fetch.
     * Tapping a row opens that rank's member sheet, and Next sends the committed groups, or else
     * the individual picks.
     */
    private void displayFilteredMembersDialog(ArrayList<ChatRankGroup> repsCate) {
        View content = LayoutInflater.from(activity.get()).inflate(R.layout.view_new_chat_filtered_members, null);

        // The adapter gets its own copy of the list passed in.
        ArrayList<ChatRankGroup> chatRankGroupsTemp = new ArrayList<>(repsCate);

        RecyclerView rvChatRanks = content.findViewById(R.id.rv_chat_ranks);
        // Stored in fields so later commits from rank sheets can refresh this strip.
        rvSelectedMembers = content.findViewById(R.id.rv_selected_chat_members);
        TextView tvCancelLabel = content.findViewById(R.id.tv_cancel_label);
        View rlFilter = content.findViewById(R.id.rl_filter);
        TextView tvNext = content.findViewById(R.id.tv_next);
        TextView tvFilterLabel = content.findViewById(R.id.tv_filter_label);
        TextView tvFilteredResultsLabel = content.findViewById(R.id.tv_filtered_results_label);
        parentSelectedMembers = content.findViewById(R.id.ll_selected_member_parent);
        tvCountSelected = content.findViewById(R.id.tv_count_selected);

        ViewCompat.setBackground(content, ContextCompat.getDrawable(activity.get(), R.drawable.background_top_corner_radius));

        parentSelectedMembers.setVisibility(View.GONE);

        if (selectedIndividualReps.size() > 0) {
            parentSelectedMembers.setVisibility(View.VISIBLE);
        }

        tvCountSelected.setText(String.format(SELECTED_LBL, selectedIndividualReps.size()));

        tvFilterLabel.setText(LocStringUtil.getString(activity.get(), R.string.FILTER_LBL_TAG));
        tvCancelLabel.setText(LocStringUtil.getString(activity.get(), R.string.CANCEL_LBL2_TAG));
        if (addMemberChat) {
            tvNext.setText(LocStringUtil.getString(activity.get(), R.string.ADD_LBL_TAG));
        } else {
            tvNext.setText(LocStringUtil.getString(activity.get(), R.string.NEXT_LBL2_TAG));
        }
        tvFilteredResultsLabel.setText(LocStringUtil.getString(activity.get(), R.string.FILTERED_RESULTS_LBL_TAG));

        rvSelectedMembers.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                int horizontalSpaceWidth = Lib.converDpToPixel(activity.get(), 8);
                int verticalSpaceHeight = Lib.converDpToPixel(activity.get(), 4);
                outRect.right = horizontalSpaceWidth;
                outRect.top = verticalSpaceHeight;
                outRect.bottom = verticalSpaceHeight;

                if (parent.getChildAdapterPosition(view) == 0) {
                    outRect.left = horizontalSpaceWidth * 2;
                } else {
                    if (parent.getAdapter() != null && parent.getAdapter().getItemCount() - 1 == parent.getChildAdapterPosition(view)) {
                        outRect.right = horizontalSpaceWidth * 2;
                    }
                }
            }
        });

        // Opened from here, the rank sheet starts with no picks preselected.
        ChatRankGroupListAdapter adapterChatRep = new ChatRankGroupListAdapter(group -> {
            getRepsFromRank(group.getRank(), true);
        }, false);

        rvChatRanks.setHasFixedSize(true);
        rvChatRanks.setLayoutManager(new LinearLayoutManager(activity.get()));
        rvChatRanks.setAdapter(adapterChatRep);
        adapterChatRep.setChatList(chatRankGroupsTemp);
        tvNext.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                // Committed rank groups take priority; individual picks are used only when no
                // group has been committed.
                if (repsPerRanks.size() > 0) {
                    if (!addMemberChat) {
                        displayNewChatGroupCreateDialog(repsPerRanks);
                    } else {
                        onCreateChat(repsPerRanks, "");
                    }
                } else if (selectedIndividualReps.size() == 0) {

                } else if (selectedIndividualReps.size() == 1) {
                    ChatMember repCat = selectedIndividualReps.get(0);
                    if (repCat != null) {
                        String chatName = Globals.userName + "," + repCat.getFirstName() + " " + repCat.getLastName();
                        onCreateChat(repCat, chatName);
                    }
                } else if (selectedIndividualReps.size() > 1) {
                    ArrayList<ChatRankGroup> reps = new ArrayList<>();
                    Rank indGroup = new Rank(INDIVIDUAL_GROUP_ID, INDIVIDUAL_GROUP_NAME);
                    reps.add(new ChatRankGroup(indGroup, selectedIndividualReps));
                    if (addMemberChat) {
                        onCreateChat(reps, "");
                    } else {
                        displayNewChatGroupCreateDialog(reps);
                    }
                }
            }
        });
        rlFilter.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                displayFilterDialog();
            }
        });

        tvCancelLabel.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                onEndProcess();
            }
        });

        // Starts the strip in individual mode, which also empties repsPerRanks, so groups
        // committed before a new filtered fetch are dropped.
        updateSelectedInFilteredMembersDialog(false);
        if (bottomSheetMain != null) {
            bottomSheetMain.updateView(null, false, false, content);
        } else {
            bottomSheetMain = new CustomBottomSheetGenericView(activity.get(), null, false, false, content);
        }
        if (!bottomSheetMain.isShowing()) {
            bottomSheetMain.show();
        }
    }

    /**
     * Shows membersFromRank for one rank in the select-members layout, with the filter button and
     * strip hidden. Picks go into tempSelectedMembersFromRank, and Done writes them into
     * repsPerRanks.
     */
    private void displayRepsFromRankDialog(Rank rank, boolean addingMembersFromFilter) {
        View content = LayoutInflater.from(activity.get()).inflate(R.layout.view_new_chat_select_members, null);
        RecyclerView rvChatMembers = content.findViewById(R.id.rv_chat_members);
        TextView tvCancelLabel = content.findViewById(R.id.tv_cancel_label);
        View viewNonSearch = content.findViewById(R.id.view_non_search);
        View rlSearchView = content.findViewById(R.id.rl_search_view);
        View rlFilter = content.findViewById(R.id.rl_filter);
        View llSelectedMemberParent = content.findViewById(R.id.ll_selected_member_parent);
        TextView tvNext = content.findViewById(R.id.tv_next);
        View ivCloseSearch = content.findViewById(R.id.img_icon_search_check);
        CustomEditText etSearch = content.findViewById(R.id.et_search_list);
        TextView tvCountSelected = content.findViewById(R.id.tv_count_selected);
        TextView tvTitleDialog = content.findViewById(R.id.tv_title_dialog);
        ImageView ivSearchIcon = content.findViewById(R.id.iv_search_icon);

        llSelectedMemberParent.setVisibility(View.GONE);
        rlFilter.setVisibility(View.GONE);
        initPullRefresh(content);

        ViewCompat.setBackground(content, ContextCompat.getDrawable(activity.get(), R.drawable.background_top_corner_radius));

        GradientDrawable shapeChecked = new GradientDrawable();
        shapeChecked.setShape(GradientDrawable.RECTANGLE);
        shapeChecked.setStroke(Lib.converDpToPixel(activity.get(), 1), ContextCompat.getColor(activity.get(), R.color.ltGray20));
        shapeChecked.setCornerRadius(Lib.converDpToPixel(activity.get(), 3));

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity.get(), RecyclerView.VERTICAL, false);

        // Pull-to-refresh here reloads only this rank, through its own handler instead of
        // initPullRefresh's.
        SwipeRefreshLayout swipeRefreshLayout = content.findViewById(R.id.swipe_refresh);
        swipeRefreshLayout.setOnRefreshListener(() -> {
            // Reloads this rank from its first page instead of the full member list.
            Lib.ShowProgress(activity.get());
            getRankMembersFromFirstPage(rank, linearLayoutManager);
            swipeRefreshLayout.setRefreshing(false);
        });

        tvTitleDialog.setText(rank.getText());
        tempSelectedMembersFromRank.clear();
        ArrayList<Object> allMembers = null;
        // Reopened from the strip, the sheet preloads this rank's committed picks; opened from the
        // filtered list, it starts empty.
        if (!addingMembersFromFilter) {
            for (ChatRankGroup repGroup : repsPerRanks) {
                if (repGroup.getRank().getId() == rank.getId()) {
                    tempSelectedMembersFromRank.addAll(repGroup.getReps());
                    break;
                }
            }

            for (ChatMember chatMemberInner : tempSelectedMembersFromRank) {
                if (membersFromRank.contains(chatMemberInner)) {
                    int index = membersFromRank.indexOf(chatMemberInner);
                    ChatMember chatMemberSelected = membersFromRank.get(index);
                    // Only members with HasApp 1 get a check mark; other preloaded picks stay in
                    // the temp list but show unchecked.
                    if (chatMemberSelected.getHasApp() == 1) {
                        chatMemberSelected.setIsChecked(1);
                    }
                }
            }
            allMembers = membersWithLabel(membersFromRank);
        } else {
            allMembers = membersWithLabel(membersFromRank);
        }

        tvCountSelected.setText(String.format(SELECTED_LBL, tempSelectedMembersFromRank.size()));
        tvNext.setText(DONE_LBL);

        tvCancelLabel.setText(LocStringUtil.getString(activity.get(), R.string.CANCEL_LBL2_TAG));
        etSearch.setTextColor(ContextCompat.getColor(activity.get(), R.color.black_common));

        // Searches inside this rank using the applied level and the rank's id, starting again from
        // page one.
        etSearch.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                Lib.ShowProgress(activity.get());
                keyWords = etSearch.getText().toString().trim();
                currentIndexPerRank = 1;
                getMembers(currentIndexPerRank, selectedMaxLevel, Integer.toString(rank.getId()), new RepsListener() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        processResponseGetMembersWithRanks(response, linearLayoutManager);
                    }

                    @Override
                    public void onError(String error) {
                        Lib.RemoveProgress();
                        // The decrement is guarded, so a failed first-page search leaves the
                        // counter at 1.
                        if (currentIndexPerRank > 1) {
                            currentIndexPerRank--;
                        }
                        Snackbar.make(bottomSheetNewRankDetails.rootView, "Could not load more members", Snackbar.LENGTH_SHORT).show();
                    }
                });
                return true;
            }
            return false;
        });
        // Done commits the sheet's picks: finds this rank's group and any individuals group, puts
        // an individuals group first if picks exist without one, then replaces, adds or removes
        // this rank's group.
        tvNext.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                ChatRankGroup repGroupExisting = null;
                for (ChatRankGroup repGroup : repsPerRanks) {
                    if (repGroup.getRank().getId() == rank.getId()) {
                        repGroupExisting = repGroup;
                        break;
                    }
                }
                ChatRankGroup individualRankGroup = null;
                for (ChatRankGroup repGroup : repsPerRanks) {
                    if (repGroup.getRank().getId() == INDIVIDUAL_GROUP_ID) {
                        individualRankGroup = repGroup;
                        break;
                    }
                }
                if (individualRankGroup == null && selectedIndividualReps.size() > 0) {
                    Rank individualsRank = new Rank(INDIVIDUAL_GROUP_ID, INDIVIDUAL_GROUP_NAME);
                    // The group is given the selectedIndividualReps list itself, not a copy.
                    ChatRankGroup repGroupTemp = new ChatRankGroup(individualsRank, selectedIndividualReps);
                    repsPerRanks.add(0, repGroupTemp);
                }
                if (tempSelectedMembersFromRank.size() > 0) {
                    if (repGroupExisting == null) {
                        // A copy, so later edits to the temp list do not change the committed
                        // group.
                        ChatRankGroup repGroupTemp = new ChatRankGroup(rank, new ArrayList<>(tempSelectedMembersFromRank));
                        repsPerRanks.add(repGroupTemp);
                    } else {
                        repGroupExisting.getReps().clear();
                        repGroupExisting.getReps().addAll(tempSelectedMembersFromRank);
                    }
                } else {
                    if (repGroupExisting != null) {
                        // Emptying the individuals group also clears the individual picks
                        // themselves.
                        if (repGroupExisting.getRank().getId() == INDIVIDUAL_GROUP_ID) {
                            selectedIndividualReps.clear();
                        }
                        repsPerRanks.remove(repGroupExisting);
                    }
                }
                // Refreshes the filtered sheet's strip and count from the updated groups.
                onUpdateMembersFromGroupSelected();
                bottomSheetNewRankDetails.dismiss();
            }
        });

        // Toggles search as on the main sheet; closing it reloads this rank's first page.
        ivSearchIcon.setOnClickListener(v -> {
            if (etSearch.getVisibility() == View.VISIBLE) {
                cancelSearch(etSearch, true);
                getRankMembersFromFirstPage(rank, linearLayoutManager);

                etSearch.setVisibility(View.GONE);
                ivCloseSearch.setVisibility(View.GONE);
                rlFilter.setVisibility(View.VISIBLE);
                tvCountSelected.setVisibility(View.VISIBLE);

                rlSearchView.setBackground(null);
                ivSearchIcon.setBackground(ContextCompat.getDrawable(activity.get(), R.drawable.background_border_search));
            } else {
                etSearch.setVisibility(View.VISIBLE);
                ivCloseSearch.setVisibility(View.VISIBLE);
                rlFilter.setVisibility(View.GONE);
                tvCountSelected.setVisibility(View.GONE);

                rlSearchView.setBackground(ContextCompat.getDrawable(activity.get(), R.drawable.background_border_search));
                ivSearchIcon.setBackground(null);

                etSearch.requestFocus();

                isSearching = true;
            }
        });

        // Closing without Done discards the temp picks, because nothing is written to
        // repsPerRanks.
        tvCancelLabel.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                bottomSheetNewRankDetails.dismiss();
            }
        });

        // Clears the search and reloads this rank's first page; this path does not show the
        // progress indicator before the request.
        ivCloseSearch.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                cancelSearch(etSearch, true);
                currentIndexPerRank = 1;
                getMembers(currentIndexPerRank, selectedMaxLevel, Integer.toString(rank.getId()), new RepsListener() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        processResponseGetMembersWithRanks(response, linearLayoutManager);
                    }

                    @Override
                    public void onError(String error) {
                        Lib.RemoveProgress();
                        currentIndexPerRank--;
                        Snackbar.make(bottomSheetNewRankDetails.rootView, "Could not load more members", Snackbar.LENGTH_SHORT).show();
                    }
                });

                etSearch.setVisibility(View.GONE);
                ivCloseSearch.setVisibility(View.GONE);
                rlFilter.setVisibility(View.VISIBLE);
                tvCountSelected.setVisibility(View.VISIBLE);

                rlSearchView.setBackground(null);
                ivSearchIcon.setBackground(ContextCompat.getDrawable(activity.get(), R.drawable.background_border_search));
            }
        });
        rvChatMembers.setLayoutManager(linearLayoutManager);

        // Toggles only change the temp picks and the count; the strip is updated when Done is
        // pressed.
        adapterMembersPerRank = new ChatNewMembersListAdapter(activity.get(), member -> {
            if (member.getIsChecked() == 1) {
                tempSelectedMembersFromRank.add(member);
            } else {
                tempSelectedMembersFromRank.remove(member);
            }
            tvCountSelected.setText(String.format(SELECTED_LBL, tempSelectedMembersFromRank.size()));
        });
        rvChatMembers.setHasFixedSize(true);
        rvChatMembers.setAdapter(adapterMembersPerRank);
        // Unlike the main list, this paging also runs while the search field is open, and each
        // request carries the current keywords.
        rvChatMembers.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // With maxIndexPerRank 2 and currentIndexPerRank 1, reaching the end loads page 2
                // and then stops.
                if (linearLayoutManager.findLastVisibleItemPosition() == linearLayoutManager.getItemCount() - 1 && maxIndexPerRank != currentIndexPerRank) {
                    currentIndexPerRank++;
                    getMembers(currentIndexPerRank, selectedMaxLevel, Integer.toString(rank.getId()), new RepsListener() {
                        @Override
                        public void onSuccess(JSONObject response) {
                            processResponseGetMembersWithRanks(response, linearLayoutManager);
                        }

                        @Override
                        public void onError(String error) {
                            Lib.RemoveProgress();
                            currentIndexPerRank--;
                            Snackbar.make(bottomSheetNewRankDetails.rootView, "Could not load more members", Snackbar.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
        adapterMembersPerRank.setMemberList(allMembers);

        // A new sheet on each call; Cancel, Done and the error notes all use whichever one this
        // field last held.
        bottomSheetNewRankDetails = new CustomBottomSheetGenericView(activity.get(), null, false, false, content);
        bottomSheetNewRankDetails.show();
    }

    /** Loads the rank's first page into the rank sheet; a failure keeps the list and shows a note. */
    private void getRankMembersFromFirstPage(Rank rank, LinearLayoutManager linearLayoutManager) {
        currentIndexPerRank = 1;
        getMembers(currentIndexPerRank, selectedMaxLevel, Integer.toString(rank.getId()), new RepsListener() {
            @Override
            public void onSuccess(JSONObject response) {
                processResponseGetMembersWithRanks(response, linearLayoutManager);
            }

            @Override
            public void onError(String error) {
                Lib.RemoveProgress();
                Snackbar.make(bottomSheetNewRankDetails.rootView, "Could not load more members", Snackbar.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Shared handler for the rank sheet's search, paging and refresh responses. It hides the
     * progress indicator and, on a parse failure, steps back the page counter but not below 1.
     */
    final void processResponseGetMembersWithRanks(JSONObject response, LinearLayoutManager linearLayoutManager) {
        Lib.RemoveProgress();
        try {
            MembersInfo membersRes = parseMembersInfo(response);
            // Page 1 replaces the per-rank list and later pages are appended; rows are then
            // re-checked against the picks held for this rank.
            maxIndexPerRank = membersRes.getMaxIndex();
            if (currentIndexPerRank == 1) {
                membersFromRank.clear();
            }
            // Page one replaces the list and later pages append to it, so these are the rank's
            // accumulated members in the order the server sent them.
            membersFromRank.addAll(membersRes.getMemberList());
            ArrayList<Object> allMembers = membersWithLabel(membersFromRank);
            for (ChatMember repCat1 : tempSelectedMembersFromRank) {
                if (allMembers.contains(repCat1)) {
                    int index = allMembers.indexOf(repCat1);
                    Object chatMemberSelected = allMembers.get(index);
                    ((ChatMember) chatMemberSelected).setIsChecked(1);
                }
            }
            // An empty parsed result leaves the adapter's list as it was.
            if (allMembers.size() > 0) {
                // Registered before setMemberList so the first change after a new first page is
                // caught. It then jumps back to the top and removes itself.
                if (currentIndexPerRank == 1) {
                    adapterMembersPerRank.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                        @Override
                        public void onChanged() {
                            adapterMembersPerRank.unregisterAdapterDataObserver(this);
                            linearLayoutManager.scrollToPositionWithOffset(0, 0);
                        }
                    });
                }
                adapterMembersPerRank.setMemberList(allMembers);
            }

        } catch (Exception error) {
            error.printStackTrace();
            Lib.RemoveProgress();
            if (currentIndexPerRank > 1) {
                currentIndexPerRank--;
            }
            // The error note attaches to the main sheet's root view, not the rank sheet's.
            Snackbar.make(bottomSheetMain.rootView, "Could not load more members", Snackbar.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows groups in the strip while any group exists; with none it falls back to individual
     * mode, which re-empties repsPerRanks.
     */
    private void onUpdateMembersFromGroupSelected() {
        updateSelectedInFilteredMembersDialog(repsPerRanks.size() > 0);
    }

    /**
     * The listener runs before onStop; onStop only nulls the fields, and the list objects passed
     * in are not cleared by it.
     */
    private void onCreateChat(ArrayList<ChatRankGroup> reps, String chatName) {
        if (listener != null) {
            listener.onSelectedReps(reps, chatName, selectedAll);
        }
        if (bottomSheetFilters != null) {
            bottomSheetFilters.dismiss();
        }
        if (bottomSheetNewGroupCreate != null) {
            bottomSheetNewGroupCreate.dismiss();
        }
        if (bottomSheetNewRankDetails != null) {
            bottomSheetNewRankDetails.dismiss();
        }
        if (bottomSheetMain != null) {
            bottomSheetMain.dismiss();
        }
        onStop();
    }

    /**
     * Direct-chat variant; the listener gets one member and the composed name, and the same
     * teardown follows.
     */
    private void onCreateChat(ChatMember repCat, String chatName) {
        if (listener != null) {
            listener.onSelectedRep(repCat, chatName);
        }
        if (bottomSheetFilters != null) {
            bottomSheetFilters.dismiss();
        }
        if (bottomSheetNewGroupCreate != null) {
            bottomSheetNewGroupCreate.dismiss();
        }
        if (bottomSheetNewRankDetails != null) {
            bottomSheetNewRankDetails.dismiss();
        }
        if (bottomSheetMain != null) {
            bottomSheetMain.dismiss();
        }
        onStop();
    }

    /**
     * Hides progress and shows a generic error alert; the OK handler casts the clicked view's tag
     * to Dialog and cancels it.
     */
    private void onErrorResponse() {
        Lib.RemoveProgress();
        Lib.ShowAlertDialog(activity.get(),
                null,
                LocStringUtil.getString(activity.get(), R.string.ERROR_MSG),
                LocStringUtil.getString(activity.get(), R.string.OK_LBL_TAG),
                view -> {
                    Dialog dialog = (Dialog) view.getTag();
                    dialog.cancel();
                });
    }

    /**
     * Sends one member request with the page index, ranks, max level and current keywords; null
     * ranks and level leave the request unfiltered. onMsgFailure passes the status code and
     * onHttpFailure passes null, both to onError.
     */
    private void getMembers(int index, String maxLevel, String ranks, RepsListener repsListener) {
        RequestObject requestObject = new RequestObject(ChatMembersMessage.create(index, ranks, maxLevel, keyWords), Constants.MsgTypeChatMembers);
        // Each call replaces the stored helper, so onStop can stop only the latest request.
        serviceApiHelperChatMembers = ServiceApiHelper.getInstance(activity.get());
        serviceApiHelperChatMembers.enqueue(requestObject, false, new ServiceApiHelper.CallBack<JSONObject>() {
            @Override
            public void onMsgReceive(JSONObject response) {
                if (repsListener != null) {
                    repsListener.onSuccess(response);
                }
            }

            @Override
            public void onMsgFailure(String statusCode) {
                if (repsListener != null) {
                    repsListener.onError(statusCode);
                }
            }

            @Override
            public void onHttpFailure() {
                if (repsListener != null) {
                    repsListener.onError(null);
                }
            }
        });
    }

    /**
     * The individuals pseudo group needs no request: its sheet lists a copy of the individual
     * picks, and with no picks nothing opens. Any other rank fetches page one with the applied
     * level and current keywords.
     */
    private void getRepsFromRank(Rank rank, boolean addingMembersFromFilter) {
        if (rank.getId() == INDIVIDUAL_GROUP_ID) {
            if (selectedIndividualReps.size() > 0) {
                membersFromRank = new ArrayList<>(selectedIndividualReps);
                if (membersFromRank.size() > 0) {
                    displayRepsFromRankDialog(rank, addingMembersFromFilter);
                }
            }
        } else {
            // Resets rank paging, because the sheet about to open starts from page one.
            currentIndexPerRank = 1;
            Lib.ShowProgress(activity.get());
            getMembers(currentIndexPerRank, selectedMaxLevel, Integer.toString(rank.getId()), new RepsListener() {
                @Override
                public void onSuccess(JSONObject response) {
                    Lib.RemoveProgress();
                    try {
                        MembersInfo membersRes = parseMembersInfo(response);
                        maxIndexPerRank = membersRes.getMaxIndex();
                        // Replaces the list object; any non-null list, even an empty one, opens
                        // the sheet.
                        membersFromRank = membersRes.getMemberList();
                        if (membersFromRank != null && membersFromRank.size() >= 0) {
                            displayRepsFromRankDialog(rank, addingMembersFromFilter);
                        }
                    } catch (Exception error) {
                        error.printStackTrace();
                        onErrorResponse();
                    }
                }

                @Override
                public void onError(String error) {
                    onErrorResponse();
                }
            });
        }
    }

    /*
     * Get members without sending the max level and the ranks
     * */
    private void getAllMembers() {
        // Besides the members, this refreshes the paging bound, the slider maximum and the rank
        // list. An empty first page leaves the current sheet unchanged.
        Lib.ShowProgress(activity.get());
        currentIndexAll = 1;
        getMembers(currentIndexAll, null, null, new RepsListener() {
            @Override
            public void onSuccess(JSONObject response) {
                Lib.RemoveProgress();
                try {
                    MembersInfo membersRes = parseMembersInfo(response);
                    maxIndexAll = membersRes.getMaxIndex();
                    maxLevelAll = membersRes.getMaxLevel();
                    totalPerRequest = membersRes.getMemberCount();
                    // Replaced by the parsed list; when the response has no Ranks this list comes
                    // back empty.
                    allRanks = membersRes.getRanks();
                    if (membersRes.getMemberList().size() > 0) {
                        displayNewChatDialog(membersRes.getMemberList());
                    }
                } catch (Exception error) {
                    error.printStackTrace();
                    onErrorResponse();
                }
            }

            @Override
            public void onError(String error) {
                onErrorResponse();
            }
        });
    }

    /*
     * Get members for the selected max level and ranks, with index -1
     * */
    private void getFilteredMembers() {
        Lib.ShowProgress(activity.get());
        // Matching members arrive in one response, and no paging state is kept for them.
        getMembers(-1, selectedMaxLevel, selectedRanks, new RepsListener() {
            @Override
            public void onSuccess(JSONObject response) {
                Lib.RemoveProgress();
                try {
                    MembersInfo membersRes = parseMembersInfo(response);
                    ArrayList<ChatMember> allMembers = membersRes.getMemberList();
                    ArrayList<ChatRankGroup> repsCategories = new ArrayList<>();
                    // Compares rank ids as text, so "10" sorts before "9"; the sort is stable and
                    // groups come from the allRanks loop below, so this only sets the member order
                    // within each group.
                    Collections.sort(allMembers, (chatMember1, chatMember2) -> {
                        return chatMember1.getRank().compareTo(chatMember2.getRank());
                    });

                    for (Rank rank : allRanks) {
                        String rankId = Integer.toString(rank.getId());
                        // A rank is included if it was ticked or came from the all-ranks fallback;
                        // an included rank with no members still gives an empty group.
                        if (selectedRanksArray.contains(rankId) || tempSliderSelectedRanksArray.contains(rankId)) {
                            ArrayList<ChatMember> categories = new ArrayList<>();
                            for (ChatMember category : allMembers) {
                                // Members with an empty rank are skipped; a non-numeric rank
                                // throws and ends in the error alert.
                                if (category.getRank() != null && !category.getRank().isEmpty()) {
                                    int rankIdCat = Integer.parseInt(category.getRank());
                                    if (rankIdCat == rank.getId()) {
                                        categories.add(category);
                                    }
                                }
                            }
                            repsCategories.add(new ChatRankGroup(rank, categories));
                        }
                    }
                    // With no groups, nothing new is shown; the filter sheet has already been
                    // dismissed.
                    if (repsCategories.size() > 0) {
                        displayFilteredMembersDialog(repsCategories);
                    }
                } catch (Exception error) {
                    error.printStackTrace();
                    onErrorResponse();
                }
            }

            @Override
            public void onError(String error) {
                onErrorResponse();
            }
        });
    }

    /**
     * Refreshes the filtered sheet's strip and does nothing before that sheet has been built. In
     * group mode the count totals all members, so groups of 2 and 3 read 5; in individual mode it
     * empties repsPerRanks and shows the individual picks.
     */
    private void updateSelectedInFilteredMembersDialog(boolean isReps) {
        if (rvSelectedMembers != null) {
            if (isReps) {
                int countMembersAllReps = 0;
                for (ChatRankGroup repsCat : repsPerRanks) {
                    countMembersAllReps += repsCat.getReps().size();
                }

                if (repsPerRanks.size() > 0) {
                    parentSelectedMembers.setVisibility(View.VISIBLE);
                } else {
                    parentSelectedMembers.setVisibility(View.GONE);
                }

                tvCountSelected.setText(String.format(SELECTED_LBL, countMembersAllReps));
                // Tapping a group chip reopens its rank sheet with the committed picks preloaded.
                ChatCategorySelectedListAdapter adapterChatCatListAll = new ChatCategorySelectedListAdapter(group -> {
                    if (repsPerRanks.size() == 0) {
                        parentSelectedMembers.setVisibility(View.GONE);
                    }
                    getRepsFromRank(group.getRank(), false);
                });
                rvSelectedMembers.setHasFixedSize(true);
                rvSelectedMembers.setLayoutManager(new LinearLayoutManager(activity.get(), RecyclerView.HORIZONTAL, false));
                rvSelectedMembers.setAdapter(adapterChatCatListAll);

                adapterChatCatListAll.setChatRankGroupList(repsPerRanks);
            } else {
                repsPerRanks.clear();
                if (selectedIndividualReps.size() > 0) {
                    parentSelectedMembers.setVisibility(View.VISIBLE);
                } else {
                    parentSelectedMembers.setVisibility(View.GONE);
                }

                // Removing a chip here only updates the picks and the count; the strip's
                // visibility changes only when the last one goes.
                ChatNewMembersSelectedListAdapter adapterIndividualMembers = new ChatNewMembersSelectedListAdapter(activity.get(), member -> {
                    selectedIndividualReps.remove(member);
                    if (selectedIndividualReps.size() == 0) {
                        parentSelectedMembers.setVisibility(View.GONE);
                    }
                    tvCountSelected.setText(String.format(SELECTED_LBL, selectedIndividualReps.size()));
                });

                rvSelectedMembers.setHasFixedSize(true);
                rvSelectedMembers.setLayoutManager(new LinearLayoutManager(activity.get(), RecyclerView.HORIZONTAL, false));
                rvSelectedMembers.setAdapter(adapterIndividualMembers);
                adapterIndividualMembers.setMemberList(selectedIndividualReps);
            }
        }
    }

    /**
     * Sorts the input in place by lowercased "first last" and emits an uppercase first-letter
     * header before the first member with that letter, and "" for blank first names; Amy, amir and
     * Bo give "A", amir, Amy, "B", Bo.
     */
    public static ArrayList<Object> membersWithLabel(ArrayList<ChatMember> allMembers) {
        ArrayList<Object> allMembersWithLabel = new ArrayList<>();
        if (allMembers != null) {
            Collections.sort(allMembers, (chatMember1, chatMember2) -> {
                String firstNameLastName1 = chatMember1.getFirstName().toLowerCase() + " " + chatMember1.getLastName().toLowerCase();
                String firstNameLastName2 = chatMember2.getFirstName().toLowerCase() + " " + chatMember2.getLastName().toLowerCase();
                return firstNameLastName1.compareTo(firstNameLastName2);
            });
            for (int i = 0; i < allMembers.size(); i++) {
                ChatMember chatMember = allMembers.get(i);
                String firstName = chatMember.getFirstName().trim();
                if (!firstName.isEmpty()) {
                    String letter = String.valueOf(firstName.charAt(0)).toUpperCase();
                    // contains is called with a String, and String.equals matches only strings, so
                    // this finds earlier headers and never member rows.
                    if (!allMembersWithLabel.contains(letter.toUpperCase())) {
                        allMembersWithLabel.add(letter);
                    }
                } else {
                    if (!allMembersWithLabel.contains("")) {
                        allMembersWithLabel.add("");
                    }
                }
                allMembersWithLabel.add(chatMember);
            }
        }
        return allMembersWithLabel;
    }

    /**
     * Turns a member response into MembersInfo. Missing member fields fall back to "" or 0 and are
     * only logged. A non-empty Rank, however, is then parsed as an int, so a member whose Rank is
     * not numeric makes the whole call throw; callers catch that and show an error or step the
     * page back. A failure inside Ranks is only logged and keeps the ranks parsed before it.
     */
    private MembersInfo parseMembersInfo(JSONObject response) throws Exception {
        ArrayList<ChatMember> allMembers = new ArrayList<>();
        ArrayList<Object> allMembersWithLabel = new ArrayList<>();
        ArrayList<Rank> allRanks = new ArrayList<>();

        // Defaults to 0 when MaxIndex is absent.
        int maxIndex = response.has("MaxIndex") ? response.getInt("MaxIndex") : 0;

        if (response.has("Ranks")) {
            try {
                // The name map is rebuilt only when the response carries Ranks; otherwise names
                // come from the last map built.
                allRanksMap.clear();
                JSONArray jsonArrayRanks = response.getJSONArray("Ranks");
                for (int i = 0; i < jsonArrayRanks.length(); i++) {
                    JSONObject jsonObject = jsonArrayRanks.getJSONObject(i);
                    Rank rank = new Gson().fromJson(jsonObject.toString(), Rank.class);
                    allRanks.add(rank);
                    allRanksMap.put(rank.getId(), rank.getText());
                }

                // Orders ranks by Rank's own natural ordering; a failure inside this try keeps the
                // ranks added before it.
                Collections.sort(allRanks);
            } catch (Exception error) {
                error.printStackTrace();
            }
        }

        int countMembers = 0;

        if (response.has("Members")) {
            JSONArray jsonArrayMembers = response.getJSONArray("Members");
            if (jsonArrayMembers.length() > 0) {
                for (int i = 0; i < jsonArrayMembers.length(); i++) {
                    JSONObject jsonObject = jsonArrayMembers.getJSONObject(i);
                    String firstName = "";
                    try {
                        firstName = jsonObject.getString("FirstName");
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                    String lastName = "";
                    try {
                        lastName = jsonObject.getString("LastName");
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                    String loginId = "";
                    try {
                        loginId = jsonObject.getString("LoginId");
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                    String image = "";
                    try {
                        image = jsonObject.getString("Image");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    int hasApp = 0;
                    try {
                        hasApp = jsonObject.getInt("HasApp");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    int level = 0;

                    try {
                        level = jsonObject.getInt("Level");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    String rankId = "";
                    try {
                        rankId = jsonObject.getString("Rank");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Rank name is null when the rank is empty or its id is not in the map.
                    String rankName = rankId.isEmpty() ? null : allRanksMap.get(Integer.parseInt(rankId));
                    allMembers.add(new ChatMember(firstName, lastName, loginId, image, hasApp, level, rankId, rankName));
                }
                // Building the labelled list also sorts allMembers in place, so the returned
                // member list is in name order.
                allMembersWithLabel = membersWithLabel(allMembers);
                countMembers = allMembers.size();
            }
        }

        int maxLevel = 0;

        // MaxLevel is read as text; blank text keeps 0, and non-numeric text throws out of the
        // whole call.
        if (response.has("MaxLevel")) {
            String levelString = response.getString("MaxLevel");
            if (!levelString.trim().isEmpty()) {
                maxLevel = Integer.parseInt(levelString);
            }
        }

        return new MembersInfo(allRanks, allMembers, allMembersWithLabel, maxIndex, maxLevel, countMembers);
    }

    /**
     * Clears the field and keywords so the next request has no text filter, and re-enables
     * scroll-end paging of the main list.
     */
    private void cancelSearch(CustomEditText etSearch, boolean hideKeyboard) {
        if (hideKeyboard) {
            Lib.hideSoftKeyboard(activity.get(), etSearch);
        }
        etSearch.setText("");
        keyWords = "";
        isSearching = false;
    }
}
