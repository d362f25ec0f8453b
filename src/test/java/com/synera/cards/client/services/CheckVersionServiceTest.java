/*
 * Runs CheckVersionService as a started service against the local CardServer and checks how it
 * handles the flag bits that /main/flags reports. With 0x01 it stores online and upgrade, sends
 * the user to WelcomeActivity with a dialog and broadcasts a logout. With 0x10 it leaves online
 * unstored. check() starts the service once and waits until it stops itself, so one test can call
 * it twice.
 */
package com.synera.cards.client.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.synera.cards.client.WelcomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.card.TestSupport;
import server.CardServer;
import util.AppHelper;

/** J6: the version check reads the server's flags. */
@RunWith(RobolectricTestRunner.class)
public class CheckVersionServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    private CardServer server;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        server = TestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Starts the service as startService does and waits until it has handled the intent. */
    private void check() throws Exception {
        CheckVersionService service = Robolectric.buildService(CheckVersionService.class, new Intent())
                .create().startCommand(0, 1).get();
        // The assert after the wait fails the test if the service never called stopSelf.
        TestSupport.idleUntil(() -> shadowOf(service).isStoppedBySelf());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void upgradeBitOpensWelcomeWithDialogAndLogsOut() throws Exception {
        AppHelper.setUserId(app, 7);
        server.setFlags(0x01);
        check();
        assertTrue(prefs.getBoolean("online", false));
        assertTrue(prefs.getBoolean("upgrade", false));
        Intent welcome = shadowOf(app).getNextStartedActivity();
        assertEquals(WelcomeActivity.class.getName(), welcome.getComponent().getClassName());
        assertTrue(welcome.hasExtra("dialog"));
        // Index 0 requires the logout to be the first broadcast sent in this test.
        Intent logout = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals("com.synera.cards.client.logout", logout.getAction());
        assertTrue(logout.hasCategory("com.synera.cards.lek"));
    }

    @Test
    public void offlineBitLeavesOnlineUnsetAndNoUserIdChecksNothing() throws Exception {
        // No user id is set yet, so even with both bits set nothing is written to the default
        // preferences.
        server.setFlags(0x11);
        check();
        assertTrue(prefs.getAll().isEmpty());

        AppHelper.setUserId(app, 7);
        server.setFlags(0x10);
        check();
        assertFalse(prefs.contains("online"));
        // With a default of true, this passes only if upgrade was stored as false, not left out.
        assertFalse(prefs.getBoolean("upgrade", true));
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
