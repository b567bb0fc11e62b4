/*
 * Robolectric tests of the engine's device helpers: the Android id, a GUID kept in shared
 * preferences, the share chooser, the review flow, toasts from another thread, the API level, and
 * connectivity broadcasts forwarded to the native side.
 */
package com.jalteno.gameengine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Build;
import android.provider.Settings;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

public class DeviceTest extends AppTest {
    /**
     * The Application Robolectric built for this test, used to reach settings, preferences,
     * started intents and broadcasts.
     */
    final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void deviceIdIsReadFromAndroidId() {
        start();
        // The getter does not read the setting itself: it stays null until getUserDeviceID has
        // read a set ANDROID_ID.
        assertNull(AndroidGameEngine.getUserAndroidDeviceID());
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        AndroidGameEngine.getInstance().getUserDeviceID();
        assertEquals("a1b2c3", AndroidGameEngine.getUserAndroidDeviceID());
    }

    @Test
    public void guidIsKeptInPreferences() {
        start();
        // With nothing stored the GUID reads as an empty string; writeGuid stores it as
        // native_guid in the Cocos2dxActivity preferences file, read back directly below.
        assertEquals("", AndroidGameEngine.getInstance().readGUID());
        AndroidGameEngine.getInstance().writeGuid("guid-42");
        assertEquals("guid-42", app.getSharedPreferences("Cocos2dxActivity", Context.MODE_PRIVATE).getString("native_guid", null));
        assertEquals("guid-42", AndroidGameEngine.getInstance().readGUID());
    }

    @Test
    public void shareStartsTheChooserWithATextIntent() {
        start();
        AndroidGameEngine.share("Play rummy with me");
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Invite your friend using", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Arrays.asList(Intent.ACTION_SEND, "text/plain", "Play rummy with me"),
                Arrays.asList(send.getAction(), send.getType(), send.getStringExtra(Intent.EXTRA_TEXT)));
    }

    @Test
    public void reviewFlowLaunchesOnlyOncePrepared() {
        start();
        // Showing before any prepare does nothing; only after prepareReviewRequest has finished on
        // the main looper does a show launch the flow once, logged with the activity's class name.
        AndroidGameEngine.showReviewRequest("");
        idle();
        assertEquals(Collections.emptyList(), log("ReviewManager"));
        AndroidGameEngine.prepareReviewRequest("");
        idle();
        AndroidGameEngine.showReviewRequest("");
        idle();
        assertEquals(Collections.singletonList("review flow ran for AppActivity"), log("ReviewManager"));
    }

    @Test
    public void toastShowsFromAnyThread() throws Exception {
        start();
        // launchToast runs on a plain thread; idle() then runs what it posted to the main looper,
        // where the toast is shown.
        Thread game = new Thread(() -> AndroidGameEngine.launchToast("Bonus ready"));
        game.start();
        game.join();
        idle();
        assertEquals("Bonus ready", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void apiLevelIsTheRunningSdk() {
        assertEquals(Build.VERSION.SDK_INT, AndroidGameEngine.getAndroidAPILevel());
    }

    @Test
    public void connectivityChangesReachTheEngine() {
        start();
        // Robolectric starts with an active network, so the first broadcast reports true; clearing
        // the active network makes the second report false.
        app.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        idle();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        idle();
        assertEquals(Arrays.asList("checkInternetCall(true)", "checkInternetCall(false)"), calls());
    }
}
