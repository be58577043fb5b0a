package com.pridalor.nm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.pridalor.nm.view.session.ActivationFragment;

import org.junit.Test;

public class StartTest extends AppTestBase {
    @Test
    public void freshInstallShowsActivation() {
        launch();
        waitForFragment(ActivationFragment.class);
        assertTrue(server.state().receivedCount(1) > 0);
    }

    @Test
    public void seededAccountActivatesAndReachesHome() {
        activate();
        waitUntil("push token", () -> server.state().account(SEED_ID).pushToken != null);
        assertNotNull(server.state().account(SEED_ID).pushToken);
    }
}
