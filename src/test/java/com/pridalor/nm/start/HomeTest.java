package com.pridalor.nm.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.pridalor.nm.R;
import com.pridalor.nm.helper.Branding;
import com.pridalor.nm.helper.Globals;
import com.pridalor.nm.view.about.AboutFragment;
import com.pridalor.nm.view.home.MainViewFragment;
import com.pridalor.nm.view.home.banners.BannerImageFragment;
import com.pridalor.nm.view.home.cards.CardsFragment;
import com.pridalor.nm.view.home.cards.SettingsCardsHomeDialog;
import com.pridalor.nm.view.home.cards.adapter.SettingsOptionsCardsListAdapter;
import com.pridalor.nm.view.prospects.MemberListFragment;
import com.pridalor.nm.view.web.WebPageFragment;

import org.junit.Test;

import java.util.ArrayList;

/** Home cards and their settings, banners, menus. */
public class HomeTest extends StartTestBase {

    /** Every enabled seeded card binds; a card's footer opens its screen and back returns home. */
    @Test
    public void b1_homeCardsBindAndOpenTheirScreens() {
        MainViewFragment home = activate();
        RecyclerView cards = waitForCards();
        for (String footer : new String[]{"See all alerts", "See all prospects", "See all events", "See all media",
                "Continue training", "See my day"})
            assertNotNull(footer, findByText(cards, footer));
        assertNotNull(findByText(cards, "Product overview"));
        assertNotNull(findByText(cards, "Call Ann Lee"));

        click(cards, "See all prospects");
        waitForFragment(MemberListFragment.class);
        activity.onBackPressed();
        assertEquals(home, waitForFragment(MainViewFragment.class));
    }

    /** The card settings dialog hides a card and moves another; the home cards follow. */
    @Test
    public void b1_cardSettingsHideAndReorder() {
        activate();
        RecyclerView cards = waitForCards();
        CardsFragment cardsFragment = fragment(CardsFragment.class);
        cardsFragment.getView().findViewById(R.id.iv_settings_card_home).performClick();
        idle();
        SettingsCardsHomeDialog dialog = (SettingsCardsHomeDialog) cardsFragment.getChildFragmentManager()
                .findFragmentByTag("SettingsCardsHomeDialog");
        RecyclerView rows = dialog.getView().findViewById(R.id.rv_settings_cards);
        rows.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 720, 4000);
        ((CompoundButton) switchIn(rows.getChildAt(0))).setChecked(false); // alerts off
        ((SettingsOptionsCardsListAdapter) rows.getAdapter()).onRowMoved(2, 1); // events before prospects
        dialog.getView().findViewById(R.id.btn_save_settings_cards_home).performClick();
        waitUntil("cards reloaded", () -> findByText(cards, "See all alerts") == null);

        ArrayList<Branding.MenuOption> config = Globals.getConfigCardsHome(activity);
        assertEquals("alerts", config.get(0).action);
        assertEquals(0, config.get(0).enabled);
        assertEquals("events", config.get(1).action);
        assertEquals("members", config.get(2).action);
    }

    /** The seeded banners show; a tap opens the banner's page in the app. */
    @Test
    public void b2_bannerTapOpensItsPage() {
        activate();
        waitUntil("banner", () -> fragment(BannerImageFragment.class) != null
                && fragment(BannerImageFragment.class).getView() != null);
        fragment(BannerImageFragment.class).getView().findViewById(R.id.iv_banner).performClick();
        WebPageFragment page = waitForFragment(WebPageFragment.class);
        assertTrue(page.getArguments().getString("webScreenLoadUrl").endsWith("/demo/public/welcome.html"));
    }

    /** Left, bottom and top-right menus route through goToAction; the right panel opens; title, back and badges. */
    @Test
    public void b3_menusRouteAndBadgesFollowState() {
        activate();
        View left = activity.findViewById(R.id.nv_left_menu);
        assertNotNull(findByText(left, "Dana Reyes"));
        click(left, "About");
        AboutFragment about = waitForFragment(AboutFragment.class);
        assertEquals(about.titleStr, ((TextView) activity.findViewById(R.id.tv_toolbar_title)).getText().toString());

        activity.openRightMenu();
        idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.nv_right_menu).getVisibility());
        activity.closeRightMenu();
        activity.onBackPressed();
        waitForFragment(MainViewFragment.class);

        View bottom = activity.findViewById(R.id.ll_bottom_menu);
        assertTrue(((android.view.ViewGroup) bottom).getChildCount() >= 5);
        ((android.view.ViewGroup) bottom).getChildAt(1).performClick(); // Prospects
        waitForFragment(MemberListFragment.class);
        activity.findViewById(R.id.fl_toolbar_profile).performClick();
        waitUntil("profile", () -> currentFragment().getClass().getSimpleName().equals("ProfileFragment"));

        TextView badge = ((android.view.ViewGroup) bottom).getChildAt(2).findViewById(R.id.alert_bubble_bottom); // Alerts
        assertEquals("2", badge.getText().toString());
        assertEquals(View.VISIBLE, badge.getVisibility());
        Globals.setUnreadAlertCount(activity, "0");
        idle();
        assertEquals(View.INVISIBLE, badge.getVisibility());
    }

    private RecyclerView waitForCards() {
        waitUntil("home cards", () -> fragment(CardsFragment.class) != null
                && ((RecyclerView) fragment(CardsFragment.class).getView().findViewById(R.id.rv_cards_home)).getChildCount() > 0);
        RecyclerView cards = fragment(CardsFragment.class).getView().findViewById(R.id.rv_cards_home);
        cards.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        cards.layout(0, 0, 720, 20000);
        return cards;
    }

    private <T extends Fragment> T fragment(Class<T> type) {
        return find(type, activity.getSupportFragmentManager().getFragments());
    }

    private static <T extends Fragment> T find(Class<T> type, java.util.List<Fragment> fragments) {
        for (Fragment f : fragments) {
            if (type.isInstance(f)) return type.cast(f);
            if (f.isAdded()) {
                T inner = find(type, f.getChildFragmentManager().getFragments());
                if (inner != null) return inner;
            }
        }
        return null;
    }

    private static View switchIn(View root) {
        if (root instanceof CompoundButton) return root;
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                View v = switchIn(g.getChildAt(i));
                if (v != null) return v;
            }
        }
        return null;
    }
}
