/*
 * Drives MainActivity through its start dialogs, navigation drawer, Back key and update check,
 * reading the outcome from saved preferences and from the intents the activity starts. Each
 * Robolectric test begins with empty preferences, so the rate dialog shows first; setting rated,
 * then remove_ads_shown, moves the start on to the next dialog or to none.
 */
package com.altefen.translator.ui;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;

import androidx.drawerlayout.widget.DrawerLayout;

import com.altefen.fres.R;
import com.google.android.material.navigation.NavigationView;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import lib.shared.core.util.AppPrefs;
import lib.shared.core.util.UpdateChecker;

/** The dialogs at start, the drawer and Back, and the update check. */
@RunWith(RobolectricTestRunner.class)
public class DialogsTest extends AppRun {
    private static final String STORE = "https://play.google.com/store/apps/details?id=com.example.alltranslator";
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Presses a button of the most recent AlertDialog; idling the main looper afterwards runs what
     * the click posted, such as dismissing it or starting an activity.
     */
    private static void click(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(getMainLooper()).idle();
    }

    /** The screen's draws, which move the drawer while it slides. */
    private static void settle(DrawerLayout drawer) {
        // Fifty rounds of 16 ms move the clock 800 ms, calling computeScroll each time so the
        // drawer's slide steps forward to fully open or closed.
        for (int i = 0; i < 50; i++) {
            drawer.computeScroll();
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    /**
     * Pops the next started intent, so each call sees a different one, and returns its data URI.
     */
    private static String opened(MainActivity activity) {
        return shadowOf(activity).getNextStartedActivity().getDataString();
    }

    @Test
    public void rateDialogAsksUntilRatedOrDeclined() {
        launch();
        // The neutral button postpones by one day within five seconds of slack: a press at second
        // 1,000,000 saves 1,086,400. While that lies ahead, a new launch shows no dialog, so the
        // latest is still the postponed one.
        click(DialogInterface.BUTTON_NEUTRAL);
        assertEquals(System.currentTimeMillis() / 1000 + 86400, AppPrefs.getRateReminderTime(app), 5);
        AlertDialog postponed = ShadowAlertDialog.getLatestAlertDialog();
        launch();
        assertSame(postponed, ShadowAlertDialog.getLatestAlertDialog());

        // A reminder of 0 lets the dialog show again; declining with the negative button is
        // expected to save rated as well.
        AppPrefs.setRateReminderTime(app, 0);
        launch();
        click(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(AppPrefs.isRated(app));

        AppPrefs.setRated(app, false);
        MainActivity activity = launch();
        click(DialogInterface.BUTTON_POSITIVE);
        assertTrue(AppPrefs.isRated(app));
        assertEquals("market://details?id=com.altefen.fres", opened(activity));

        AppPrefs.setRated(app, false);
        // With activities checked, Robolectric throws when nothing resolves the market: link; the
        // test passes only if the click gets past that and still saves rated.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        launch();
        click(DialogInterface.BUTTON_POSITIVE);
        assertTrue(AppPrefs.isRated(app));
    }

    @Test
    public void removeAdsDialogShowsOnceRated() {
        // Once rated, the start offers removing ads instead; declining saves remove_ads_shown, and
        // a later launch shows no new dialog.
        AppPrefs.setRated(app, true);
        launch();
        click(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(AppPrefs.isRemoveAdsShown(app));
        AlertDialog declined = ShadowAlertDialog.getLatestAlertDialog();
        launch();
        assertSame(declined, ShadowAlertDialog.getLatestAlertDialog());

        AppPrefs.setRemoveAdsShown(app, false);
        MainActivity activity = launch();
        click(DialogInterface.BUTTON_POSITIVE);
        assertEquals(STORE, opened(activity));
        assertTrue(AppPrefs.isRemoveAdsShown(app));
    }

    @Test
    public void drawerItemsOpenTheirPagesAndBackClosesTheDrawerFirst() {
        MainActivity activity = launch();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        NavigationView navigation = activity.findViewById(R.id.nav_view);
        // Each item must open its page and close the drawer; the rate and remove-ads items also
        // save their flags, checked after the loop.
        int[] items = {R.id.nav_rate, R.id.nav_remove_ads, R.id.nav_privacy_policy};
        String[] pages = {"market://details?id=com.altefen.fres", STORE, activity.getString(R.string.privacy_policy_url)};
        for (int i = 0; i < items.length; i++) {
            drawer.openDrawer(Gravity.START);
            settle(drawer);
            assertTrue(drawer.isDrawerOpen(Gravity.START));
            navigation.getMenu().performIdentifierAction(items[i], 0);
            settle(drawer);
            assertEquals(pages[i], opened(activity));
            assertFalse(drawer.isDrawerOpen(Gravity.START));
        }
        assertTrue(AppPrefs.isRated(app) && AppPrefs.isRemoveAdsShown(app));

        // Back with the drawer open must close only the drawer; the second Back finishes the
        // activity.
        drawer.openDrawer(Gravity.START);
        settle(drawer);
        activity.onBackPressed();
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(Gravity.START) || activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void updateCheckOffersTheStorePageOnlyForANewerVersion() throws Exception {
        // One element in an array, so the handler lambda reads a version the test changes later.
        String[] listed = {"1.0"};
        // Port 0 binds a free loopback port; the tags between "Current Version" and the number are
        // skipped by UpdateChecker's pattern, so its group 1 is the listed version.
        HttpServer page = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        page.createContext("/", exchange -> {
            byte[] body = ("<div>Current Version</div><span><div>" + listed[0] + "</div></span>").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        page.start();
        String url = "http://localhost:" + page.getAddress().getPort() + "/";
        // Both start dialogs count as done, so any dialog seen later comes from the update check.
        AppPrefs.setRated(app, true);
        AppPrefs.setRemoveAdsShown(app, true);
        MainActivity activity = launch();
        new UpdateChecker(activity, url);
        // Nothing is expected to listen on port 1, so this check fails inside its thread and shows
        // nothing.
        new UpdateChecker(activity, "http://localhost:1/");
        // About a second of sleeping and idling lets both checks finish and post any dialog;
        // listing 1.0 must offer none.
        for (int i = 0; i < 100; i++) {
            Thread.sleep(10);
            shadowOf(getMainLooper()).idle();
        }
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        listed[0] = "1.0.1";
        new UpdateChecker(activity, url);
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        click(DialogInterface.BUTTON_POSITIVE);
        assertEquals(url, opened(activity));
        page.stop(0);
    }
}
