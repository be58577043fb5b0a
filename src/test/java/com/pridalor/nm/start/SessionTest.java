package com.pridalor.nm.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonObject;
import com.pridalor.nm.R;
import com.pridalor.nm.helper.Branding;
import com.pridalor.nm.helper.Globals;
import com.pridalor.nm.view.home.MainViewFragment;
import com.pridalor.nm.view.session.ActivationFragment;
import com.pridalor.nm.view.session.LoginFragment;
import com.pridalor.nm.view.session.VersionsServerDialog;

import org.junit.Test;

import java.util.Calendar;

import stubs.server.BackendStandIn;

/** Start, activation, login and EULA, server choice, logout, server-driven rules, background reports. */
public class SessionTest extends StartTestBase {

    @Test
    public void a1_freshInstallShowsActivationForm() {
        launch();
        ActivationFragment form = waitForFragment(ActivationFragment.class);
        waitUntil("activation form", () -> editTexts(form.getView()).size() == 2);
        assertFalse(Globals.activationComplete);
        assertNotNull(findByText(form.getView(), "Distributor ID"));
    }

    @Test
    public void a2_activationSendsPushTokenAndOpensHome() {
        activate();
        waitUntil("push token", () -> server.state().account(SEED_ID).pushToken != null);
        assertTrue(Globals.activationComplete);
        assertFalse(Globals.sessionId.isEmpty());
    }

    @Test
    public void a2_wrongPasswordShowsServerText() {
        launch();
        submitActivation(SEED_ID, "not-it");
        waitForDialog("The password is not correct.");
        assertTrue(currentFragment() instanceof ActivationFragment);
        assertFalse(Globals.activationComplete);
    }

    @Test
    public void a2_emptyIdIsCheckedBeforeSending() {
        launch();
        submitActivation("", SEED_PASSWORD);
        waitForDialog("Distributor ID");
        assertNull(server.state().lastMessage(1).get("Values"));
    }

    /** Login with the stored session brings a new EULA; a refused accept shows the server's text; accepting opens home. */
    @Test
    public void a3_storedSessionLoginAndEula() {
        activate();
        server.state().publishEula(2, "Terms, second edition.");
        loginAgainWithStoredSession();
        LoginFragment login = waitForFragment(LoginFragment.class);
        waitUntil("EULA text", () -> findByText(login.getView(), "Terms, second edition.") != null);
        assertEquals(Globals.sessionId, server.state().lastMessage(26).get("SessionId").getAsString());

        server.state().publishEula(3, "Terms, third edition.");
        click(login.getView(), "Accept");
        waitForDialog("EULA version 2 is not the current one.");

        // Still on the EULA screen when the next login comes: the screen shows the new text in place.
        loginAgainWithStoredSession();
        waitUntil("new EULA text", () -> findByText(login.getView(), "Terms, third edition.") != null);
        click(login.getView(), "Accept");
        waitForFragment(MainViewFragment.class);
        assertEquals(3, server.state().lastMessage(62).get("Version").getAsInt());
        assertEquals(3, server.state().account(SEED_ID).acceptedEulaVersion());
    }

    /** A login that brings the EULA without a session shows the password form, whose "forgot password" sends 43. */
    @Test
    public void a3_passwordFormSendsForgotPassword() {
        activate();
        server.state().publishEula(2, "Terms, second edition.");
        server.state().grantSessionOnlyAfterEula();
        loginAgainWithStoredSession();
        LoginFragment login = waitForFragment(LoginFragment.class);
        waitUntil("password form", () -> login.getView().findViewById(R.id.PasswordET) != null);
        assertTrue(Globals.sessionId.isEmpty());

        click(login.getView(), "Forgot password?");
        waitForDialog("A link to reset your password was sent to d***@example.com.");
        assertEquals(1, server.state().passwordResetMails.size());
    }

    @Test
    public void a4_chosenServerIsSavedAndUsed() {
        launch();
        ActivationFragment form = waitForFragment(ActivationFragment.class);
        waitUntil("activation form", () -> editTexts(form.getView()).size() == 2);
        editTexts(form.getView()).get(0).setText(SEED_ID);
        View version = form.getView().findViewById(R.id.rl_version);
        long now = SystemClock.uptimeMillis();
        version.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        waitUntil("server list", () -> serverDialog() != null && serverDialog().getDialog() != null);
        click(serverDialog().getDialog().getWindow().getDecorView(), "Local stand-in (version 2)");
        waitUntil("server Url saved", () -> Globals.serverApiHostRelease116 != null);

        assertEquals(SEED_ID, server.state().lastMessage(116).get("LoginId").getAsString());
        assertEquals(server.baseUrl(), Globals.serverApiHostRelease116);
        assertEquals(server.baseUrl(), prefs().getString("SharedPreferencesServerHost116", null));
        assertEquals(server.baseUrl(), Branding.hostStr);
        submitActivation(SEED_ID, SEED_PASSWORD);
        waitForFragment(MainViewFragment.class);
    }

    @Test
    public void a5_logoutFromLeftMenuReturnsToActivation() {
        activate();
        click(activity.findViewById(R.id.nv_left_menu), "Log out");
        click(waitForDialog("Log out").getWindow().getDecorView(), "Yes");
        waitForFragment(ActivationFragment.class);
        assertFalse(Globals.activationComplete);
        assertTrue(Globals.sessionId.isEmpty());
        assertNull(prefs().getString("SessionId", null));
    }

    @Test
    public void a6_sessionExpiresAfterRequiredLoginDays() {
        server.state().setRequireLoginDays(7, "Please sign in again.");
        activate();
        assertNotNull(Globals.autoLoginUntilDate);
        assertTrue(Globals.autoLoginUntilDate.after(Calendar.getInstance()));
        Calendar past = Calendar.getInstance();
        past.add(Calendar.DATE, -1);
        Globals.setAutoLoginUntilDate(activity, past);
        backgroundAndResume();
        assertTrue(activity.isFinishing());
        assertTrue(Globals.sessionId.isEmpty());
    }

    @Test
    public void a6_serverDeletesData() {
        activate();
        server.state().requestDataDeletion(SEED_ID);
        backgroundAndResume();
        waitForFragment(ActivationFragment.class);
        assertFalse(Globals.activationComplete);
        assertFalse(server.state().hasSession(prefs().getString("SessionId", "")));
    }

    @Test
    public void a6_upgradeNeededPrompts() {
        server.state().setUpgradeNeeded(1, "A new version is out. Please update.");
        launch();
        waitForDialog("A new version is out. Please update.");
    }

    /** Banners, branding, unread alerts and the AWS settings of a reply are applied. */
    @Test
    public void a6_serverKeysAreApplied() {
        activate();
        assertEquals("nm-media", Globals.BUCKET_NAME);
        waitUntil("unread alerts", () -> "2".equals(Globals.sUnreadAlerts));
        int banners = Globals.newBanner;
        server.state().seed.getAsJsonArray("banners").remove(1);
        loginAgainWithStoredSession();
        waitUntil("banner refresh", () -> Globals.newBanner > banners);
        server.state().seed.getAsJsonObject("branding").getAsJsonObject("MainValues").addProperty("ClientColor", "#228B22");
        loginAgainWithStoredSession();
        waitUntil("new branding colour", () -> Branding.clientColor == 0xFF228B22);
    }

    @Test
    public void a6_unreachableServerIsRetriedThenReported() {
        server.stop();
        launch();
        String error = activity.getString(R.string.ERROR_MSG);
        shadowIdleFor(20000);
        assertNull(dialogWith(error));
        waitForDialog(error);
        assertTrue(currentFragment() instanceof ActivationFragment);
        restartServer();
    }

    @Test
    public void a7_installHourlyAndDailyReports() {
        activate();
        waitUntil("install report", () -> server.state().upgradeReports.size() == 1);
        JsonObject install = server.state().upgradeReports.get(0);
        assertEquals(Globals.appVersion, install.get("NewVersion").getAsString());
        assertEquals(0, install.get("UpgradeType").getAsInt());

        backgroundAndResume();
        waitUntil("hourly log", () -> server.state().serverLogs.size() == 1);
        JsonObject log = server.state().serverLogs.get(0);
        assertEquals("Hourly call", log.get("Log").getAsString());
        assertEquals(1, log.get("Hourly").getAsInt());
        backgroundAndResume();
        assertEquals(1, server.state().receivedCount(95));

        // The next day: the daily login sends the heartbeat.
        prefs().edit().putString("SharedPreferenceDailyHeartBeatDate", "01-01-2020").commit();
        loginAgainWithStoredSession();
        waitUntil("heartbeat", () -> server.state().heartbeats.size() == 1);
    }

    /** The daily auto-login is due: the app logs in with its stored session when it comes back. */
    private void loginAgainWithStoredSession() {
        int logins = server.state().receivedCount(26);
        Calendar past = Calendar.getInstance();
        past.add(Calendar.DATE, -1);
        Globals.setAutoLoginDate(activity, past);
        backgroundAndResume();
        waitUntil("login", () -> server.state().receivedCount(26) > logins);
    }

    private VersionsServerDialog serverDialog() {
        for (Fragment f : currentFragment().getParentFragmentManager().getFragments())
            if (f instanceof VersionsServerDialog) return (VersionsServerDialog) f;
        return null;
    }

    private void shadowIdleFor(long millis) {
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
    }

    private void restartServer() {
        try {
            server = BackendStandIn.start(BackendStandIn.configuredPort());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
