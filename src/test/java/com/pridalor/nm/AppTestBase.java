package com.pridalor.nm;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.pridalor.nm.view.home.MainViewFragment;
import com.pridalor.nm.view.StartupActivity;
import com.pridalor.nm.view.session.ActivationFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubs.server.BackendStandIn;

/**
 * Starts the backend stand-in on the port that res/xml/branding.xml names, then the app from StartupActivity.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static final String SEED_ID = "100200";
    protected static final String SEED_PASSWORD = "sunrise42";
    protected BackendStandIn server;
    protected ActivityController<StartupActivity> controller;
    protected StartupActivity activity;

    @Before
    public void startServer() throws Exception {
        // Each test has new app folders, but FileProvider keeps the folders of the first test that used it.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        server = BackendStandIn.start(BackendStandIn.configuredPort());
    }

    @After
    public void stopServer() {
        if (controller != null) controller.pause().stop().destroy();
        server.stop();
    }

    protected StartupActivity launch() {
        controller = Robolectric.buildActivity(StartupActivity.class).setup();
        activity = controller.get();
        idle();
        return activity;
    }

    /** Runs the main looper, with its clock moving, until the condition holds; Retrofit replies arrive there. */
    protected void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        idle();
    }

    protected void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected Fragment currentFragment() {
        Fragment top = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f.isVisible()) top = f;
        }
        return top;
    }

    protected <T extends Fragment> T waitForFragment(Class<T> type) {
        waitUntil(type.getSimpleName(), () -> type.isInstance(currentFragment()));
        return type.cast(currentFragment());
    }

    /** Fills the activation form that the stand-in sent with the id and password, and presses its button. */
    protected void submitActivation(String id, String password) {
        ActivationFragment form = waitForFragment(ActivationFragment.class);
        waitUntil("activation fields", () -> editTexts(form.getView()).size() >= 2);
        List<EditText> fields = editTexts(form.getView());
        fields.get(0).setText(id);
        fields.get(1).setText(password);
        View button = form.getView().findViewById(R.id.btn_item);
        button.performClick();
        idle();
    }

    /** The seeded distributor activates the app and reaches the main view. */
    protected MainViewFragment activate() {
        launch();
        submitActivation(SEED_ID, SEED_PASSWORD);
        return waitForFragment(MainViewFragment.class);
    }

    protected static List<EditText> editTexts(View root) {
        List<EditText> out = new ArrayList<>();
        if (root instanceof EditText && root.getVisibility() == View.VISIBLE) out.add((EditText) root);
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) out.addAll(editTexts(g.getChildAt(i)));
        }
        return out;
    }

    protected static View findByText(View root, String text) {
        if (root instanceof android.widget.TextView
                && text.equals(((android.widget.TextView) root).getText().toString())) return root;
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                View v = findByText(g.getChildAt(i), text);
                if (v != null) return v;
            }
        }
        return null;
    }

    /** Clicks the nearest clickable view holding the text. */
    protected void click(View root, String text) {
        View v = findByText(root, text);
        if (v == null) throw new AssertionError("no view shows " + text);
        while (!v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
        v.performClick();
        idle();
    }
}
