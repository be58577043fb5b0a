package com.pridalor.nm.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pridalor.nm.AppTestBase;
import com.pridalor.nm.R;
import com.pridalor.nm.view.chat.ChatListFragment;
import com.pridalor.nm.view.chat.ChatSendBirdWrapperFragment;
import com.pridalor.nm.view.chat.ChatSettingsFragment;
import com.pridalor.nm.view.chat.ChatSettingsMembersFragment;
import com.sendbird.android.ChatStore;
import com.sendbird.android.GroupChannel;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class ChatTest extends AppTestBase {

    private ChatListFragment openChatList() {
        activate();
        activity.findViewById(R.id.fl_toolbar_chat).performClick();
        return waitForFragment(ChatListFragment.class);
    }

    /** OnOneClickListener drops a second click on the same view within two seconds of wall time. */
    private void afterOneClickDelay() {
        try {
            Thread.sleep(2100);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Whether the member picker (or any list in a dialog), laid out at screen size, shows the text. */
    private static boolean shows(RecyclerView list, String text) {
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        return findByText(list, text) != null;
    }

    /** Waits until the list shows the text; returns its row. */
    private View row(RecyclerView list, String text) {
        waitUntil("row " + text, () -> shows(list, text));
        shows(list, text); // laid out again after the wait's last idle
        View v = findByText(list, text);
        while (v.getParent() != list) v = (View) v.getParent();
        return v;
    }

    /** Clicks the row of the list that shows the text. */
    private void clickRow(RecyclerView list, String text) {
        row(list, text).performClick();
        idle();
    }

    @Test
    public void permissionOpensTheChatListAndAOneToOneChatSendsAMessage() {
        ChatListFragment list = openChatList();
        list.getView().findViewById(R.id.add_chat).performClick();
        waitUntil("member picker", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.rv_chat_members) != null);
        Dialog picker = ShadowDialog.getLatestDialog();
        clickRow(picker.findViewById(R.id.rv_chat_members), "Avery Cole");
        picker.findViewById(R.id.tv_next).performClick();
        ChatSendBirdWrapperFragment chat = waitForFragment(ChatSendBirdWrapperFragment.class);
        String url = chat.getArguments().getString("channelUrl");
        assertTrue(ChatStore.getMemberIds(url).containsAll(java.util.Arrays.asList("100301", SEED_ID)));

        waitUntil("composer", () -> !editTexts(chat.getView()).isEmpty());
        editTexts(chat.getView()).get(0).setText("Hello Avery");
        findByText(chat.getView(), activity.getString(android.R.string.ok)).performClick();
        waitUntil("message shown", () -> findByText(chat.getView(), "Hello Avery") != null);

        chat.getView().findViewById(R.id.rl_back).performClick();
        ChatListFragment chats = waitForFragment(ChatListFragment.class);
        ChatStore.postMessage(url, "100301", "Hi Dana");
        waitUntil("reply in the list", () -> findByText(chats.getView(), "Hi Dana") != null);
        controller.pause().resume();
        waitUntil("chat badge", () -> activity.findViewById(R.id.view_chat_status).getVisibility() == View.VISIBLE);
    }

    /** Opens the new-chat member picker from the chat list; returns its sheet. */
    private Dialog openPicker() {
        ChatListFragment list = openChatList();
        list.getView().findViewById(R.id.add_chat).performClick();
        waitUntil("member picker", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.rv_chat_members) != null);
        return ShadowDialog.getLatestDialog();
    }

    /** The sheet that opened after the given one and holds the view. */
    private Dialog nextSheet(Dialog after, int viewId) {
        waitUntil("sheet", () -> ShadowDialog.getLatestDialog() != after && ShadowDialog.getLatestDialog().findViewById(viewId) != null);
        return ShadowDialog.getLatestDialog();
    }

    private static long shownSearchFields(View root) {
        return editTexts(root).stream().filter(e -> e.getId() == R.id.et_search_list && e.isShown()).count();
    }

    @Test
    public void aSearchAfterPagingAndItsCancelStartFromTheFirstPage() {
        server.state().seed.getAsJsonObject("chat").addProperty("pageSize", 2);
        Dialog picker = openPicker();
        assertEquals(1, shownSearchFields(picker.getWindow().getDecorView()));
        RecyclerView paged = picker.findViewById(R.id.rv_chat_members);
        row(paged, "Blake Moreno");
        paged.smoothScrollBy(0, 10);
        row(paged, "Casey Nguyen");
        // The search icon closes the open search field; the list reloads from the first page.
        picker.findViewById(R.id.iv_search_icon).performClick();
        waitUntil("reloaded", () -> picker.findViewById(R.id.rv_chat_members) != paged);
        RecyclerView rows = picker.findViewById(R.id.rv_chat_members);
        row(rows, "Avery Cole");
        rows.smoothScrollBy(0, 10);
        row(rows, "Casey Nguyen");

        TextView search = picker.findViewById(R.id.et_search_list);
        search.setText("Avery");
        search.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        // Checked on the list the sheet shows now, should a reload have swapped it.
        waitUntil("search answered", () -> !shows(picker.findViewById(R.id.rv_chat_members), "Casey Nguyen"));
        row(picker.findViewById(R.id.rv_chat_members), "Avery Cole");
    }

    @Test
    public void aRankFilterWithTheLevelLeftAtZeroFindsTheRanksMembers() {
        RecyclerView rank = openRank("Manager");
        row(rank, "Drew Patel");
        row(rank, "Blake Moreno");
    }

    @Test
    public void aRanksNextPageIsAddedBelowItsFirstPage() {
        server.state().seed.getAsJsonObject("chat").addProperty("pageSize", 2);
        RecyclerView rank = openRank("Member");
        row(rank, "Avery Cole");
        rank.smoothScrollBy(0, 10);
        row(rank, "Emery Quinn");
        assertTrue(shows(rank, "Avery Cole"));
    }

    /** Filters the new-chat sheet by the rank, the level left at 0, and opens its members; returns their list. */
    private RecyclerView openRank(String name) {
        Dialog picker = openPicker();
        picker.findViewById(R.id.rl_filter).performClick();
        Dialog filters = nextSheet(picker, R.id.btn_apply);
        clickRow(filters.findViewById(R.id.ll_ranks), name);
        filters.findViewById(R.id.btn_apply).performClick();
        waitUntil("filtered", () -> picker.findViewById(R.id.rv_chat_ranks) != null);
        clickRow(picker.findViewById(R.id.rv_chat_ranks), name);
        return nextSheet(filters, R.id.rv_chat_members).findViewById(R.id.rv_chat_members);
    }

    /** Picks the members in the new-chat sheet and presses Next; returns the sheet. */
    private Dialog pickMembers(String... names) {
        Dialog picker = openPicker();
        for (String name : names) clickRow(picker.findViewById(R.id.rv_chat_members), name);
        picker.findViewById(R.id.tv_next).performClick();
        idle();
        return picker;
    }

    private ChatSendBirdWrapperFragment createGroup(String name) {
        pickMembers("Avery Cole", "Blake Moreno");
        waitUntil("naming sheet", () -> ShadowDialog.getLatestDialog().findViewById(R.id.et_chat_name) != null);
        Dialog naming = ShadowDialog.getLatestDialog();
        ((TextView) naming.findViewById(R.id.et_chat_name)).setText(name);
        naming.findViewById(R.id.tv_create).performClick();
        return waitForFragment(ChatSendBirdWrapperFragment.class);
    }

    @Test
    public void aNewGroupNeedsANameAndIsCreatedWithThePickedMembers() {
        pickMembers("Avery Cole", "Blake Moreno");
        waitUntil("naming sheet", () -> ShadowDialog.getLatestDialog().findViewById(R.id.et_chat_name) != null);
        Dialog naming = ShadowDialog.getLatestDialog();
        naming.findViewById(R.id.tv_create).performClick();
        waitUntil("name alert", () -> ShadowDialog.getLatestDialog() != naming);

        ((TextView) naming.findViewById(R.id.et_chat_name)).setText("Sunrise team");
        afterOneClickDelay();
        naming.findViewById(R.id.tv_create).performClick();
        ChatSendBirdWrapperFragment chat = waitForFragment(ChatSendBirdWrapperFragment.class);
        String url = chat.getArguments().getString("channelUrl");
        assertTrue(ChatStore.getMemberIds(url).containsAll(java.util.Arrays.asList("100301", "100302", SEED_ID)));
        assertEquals(1, server.state().receivedCount(119));
    }

    @Test
    public void groupSettingsListRenameMuteRemoveAndDelete() {
        ChatSendBirdWrapperFragment chat = createGroup("Sunrise team");
        String url = chat.getArguments().getString("channelUrl");
        chat.getView().findViewById(R.id.rl_settings).performClick();
        ChatSettingsFragment settings = waitForFragment(ChatSettingsFragment.class);
        RecyclerView ranks = settings.getView().findViewById(R.id.rv_group_members_chat_settings);
        clickRow(ranks, "Member (1)");

        ChatSettingsMembersFragment members = waitForFragment(ChatSettingsMembersFragment.class);
        members.getView().findViewById(R.id.relativeLayout5).performClick();
        clickRow(members.getView().findViewById(R.id.rv_chat_members_settings), "Avery Cole");
        afterOneClickDelay();
        members.getView().findViewById(R.id.relativeLayout5).performClick();
        waitUntil("member removed", () -> !ChatStore.getMemberIds(url).contains("100301"));
        members.getView().findViewById(R.id.rl_back_chat_settings).performClick();
        settings = waitForFragment(ChatSettingsFragment.class);
        View edit = settings.getView().findViewById(R.id.tv_edit_chat_profile);
        edit.performClick();
        ((TextView) settings.getView().findViewById(R.id.et_chat_title_settings)).setText("Sunrise leaders");
        afterOneClickDelay();
        edit.performClick();
        waitUntil("renamed", () -> "Sunrise leaders".equals(channelName(url)));
        ((android.widget.CompoundButton) settings.getView().findViewById(R.id.switch_notification_chat_settings)).setChecked(true);
        waitUntil("muted", () -> channelOption(url) == GroupChannel.PushTriggerOption.OFF);

        // The cover: a picture picked from the gallery is stored in the bucket and set on the group.
        org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication())
                .grantPermissions(android.Manifest.permission.CAMERA);
        settings.getView().findViewById(R.id.btn_change_picture).performClick();
        idle();
        org.robolectric.shadows.ShadowActivity.IntentForResult chooser =
                org.robolectric.Shadows.shadowOf(activity).getNextStartedActivityForResult();
        java.io.File picked = new java.io.File(activity.getCacheDir(), "cover.png");
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(picked)) {
            bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
        org.robolectric.Shadows.shadowOf(activity).receiveResult(chooser.intent, android.app.Activity.RESULT_OK,
                new android.content.Intent().setData(android.net.Uri.fromFile(picked)));
        waitUntil("cover set", () -> channel(url).getCoverUrl() != null && channel(url).getCoverUrl().contains("/s3/"));

        settings.getView().findViewById(R.id.layout_delete_chat_settings).performClick();
        idle();
        View ok = findByText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "OK");
        ok.performClick();
        waitUntil("group deleted", () -> server.state().receivedCount(122) == 1);
        assertTrue(!ChatStore.channelExists(url));
    }

    private static GroupChannel channel(String url) {
        GroupChannel[] found = new GroupChannel[1];
        GroupChannel.getChannel(url, (c, e) -> found[0] = c);
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        return found[0];
    }

    private static String channelName(String url) {
        return channel(url).getName();
    }

    private static GroupChannel.PushTriggerOption channelOption(String url) {
        return channel(url).getMyPushTriggerOption();
    }

    @Test
    public void groupSettingsAddMembersAndLeave() {
        ChatSendBirdWrapperFragment chat = createGroup("Sunrise team");
        String url = chat.getArguments().getString("channelUrl");
        chat.getView().findViewById(R.id.rl_settings).performClick();
        ChatSettingsFragment settings = waitForFragment(ChatSettingsFragment.class);
        Dialog before = ShadowDialog.getLatestDialog();
        settings.getView().findViewById(R.id.layout_add_chat_settings).performClick();
        waitUntil("member picker", () -> ShadowDialog.getLatestDialog() != before
                && ShadowDialog.getLatestDialog().findViewById(R.id.rv_chat_members) != null);
        Dialog picker = ShadowDialog.getLatestDialog();
        clickRow(picker.findViewById(R.id.rv_chat_members), "Drew Patel");
        clickRow(picker.findViewById(R.id.rv_chat_members), "Emery Quinn");
        picker.findViewById(R.id.tv_next).performClick();
        waitUntil("members added", () -> ChatStore.getMemberIds(url).containsAll(java.util.Arrays.asList("100304", "100305")));
        waitUntil("members reloaded", () -> server.state().receivedCount(121) >= 2);

        settings.getView().findViewById(R.id.layout_leave_chat_settings).performClick();
        idle();
        findByText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "OK").performClick();
        waitUntil("left the group", () -> !ChatStore.getMemberIds(url).contains(SEED_ID));
    }

    @Test
    public void withoutPermissionTheRefusalIsShown() {
        activate();
        server.state().seed.getAsJsonObject("chat").addProperty("canChat", 0);
        activity.findViewById(R.id.fl_toolbar_chat).performClick();
        waitUntil("refusal", () -> ShadowDialog.getLatestDialog() != null
                && findByText(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                "Chat is not enabled for your account yet.") != null);
        assertEquals(0, activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof ChatListFragment).count());
    }
}
