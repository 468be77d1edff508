/*
 * Drives the app's screens under Robolectric without a device. Each test builds an activity,
 * triggers a click or a drawer item, then reads the Intent that the shadow recorded as the next
 * started activity or service; assertOpens checks that Intent by its component class name. The
 * shadow hands out recorded Intents one at a time, so each action's Intent must be taken before
 * the next action, or a later check would pick it up. drawerItem wraps the drawer's open, tap and
 * close cycle so that the first test can walk every menu entry from a single home screen.
 */
package com.meltavex.meltavex2.catalog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.webkit.WebView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.meltavex.meltavex2.AppTestSupport;
import com.meltavex.meltavex2.R;
import com.meltavex.meltavex2.cloud.BYSynchronizerService;
import com.meltavex.meltavex2.ui.BYConfigActivity;
import com.meltavex.meltavex2.ui.BYHelpActivity;
import com.meltavex.meltavex2.ui.BYHomeActivity;
import com.meltavex.meltavex2.ui.BYInfoActivity;
import com.meltavex.meltavex2.ui.BYLearnSelectionActivity;
import com.meltavex.meltavex2.ui.BYListActivity;
import com.meltavex.meltavex2.ui.BYLoginActivity;
import com.meltavex.meltavex2.ui.BYShopActivity;
import com.meltavex.meltavex2.ui.BYTodosActivity;
import com.meltavex.meltavex2.ui.BYWebViewActivity;
import com.meltavex.meltavex2.ui.statistics.BYStatisticsActivity;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * From the start with a stored user: home opens the catalog, the drawer opens the app's screens,
 * info and help show their bundled page and the to-dos open.
 */
@RunWith(RobolectricTestRunner.class)
public class CatalogNavigationTest {

    @Test
    public void homeOpensTheCatalogAndTheDrawerOpensTheScreens() throws Exception {
        // With the stored user, the login screen forwards straight to home. The Intent it starts
        // is then used to build home, so home sees exactly what login passed.
        AppTestSupport.storeLoggedInUser("anna@example.org", "secret", "17");
        BYLoginActivity login = Robolectric.buildActivity(BYLoginActivity.class).setup().get();
        Intent toHome = shadowOf(login).getNextStartedActivity();
        assertOpens(BYHomeActivity.class, toHome);
        BYHomeActivity home = Robolectric.buildActivity(BYHomeActivity.class, toHome).setup().get();
        // The home header must show the stored user's address, which confirms home was reached
        // with the stored identity.
        assertEquals("anna@example.org", ((TextView) home.findViewById(R.id.home_user_name)).getText().toString());

        // performClick runs the click listener synchronously, so the started Intent is already
        // recorded when the next line reads it.
        home.findViewById(R.id.home_catalog_button).performClick();
        assertOpens(BYListActivity.class, shadowOf(home).getNextStartedActivity());

        // Each drawer entry is checked against the screen it starts. The home entry is expected to
        // start home again rather than do nothing.
        assertOpens(BYListActivity.class, drawerItem(home, R.id.menu_catalog));
        assertOpens(BYLearnSelectionActivity.class, drawerItem(home, R.id.menu_catalog_lesson_learn));
        assertOpens(BYConfigActivity.class, drawerItem(home, R.id.menu_settings));
        assertOpens(BYShopActivity.class, drawerItem(home, R.id.menu_products));
        assertOpens(BYHomeActivity.class, drawerItem(home, R.id.menu_home));
        assertOpens(BYTodosActivity.class, drawerItem(home, R.id.menu_todos));
        assertOpens(BYInfoActivity.class, drawerItem(home, R.id.menu_info));
        assertOpens(BYHelpActivity.class, drawerItem(home, R.id.menu_help));

        // statistics and sync go through the catalog, which starts them
        Intent statistics = drawerItem(home, R.id.menu_catalog_lesson_statistics);
        // The statistics entry starts the catalog first. A fresh catalog built from that same
        // Intent then forwards to statistics during setup, so the forward depends only on what the
        // Intent carries.
        assertOpens(BYListActivity.class, statistics);
        BYListActivity catalog = Robolectric.buildActivity(BYListActivity.class, statistics).setup().get();
        assertOpens(BYStatisticsActivity.class, shadowOf(catalog).getNextStartedActivity());
        Intent sync = drawerItem(home, R.id.navmenu_synchronize);
        assertOpens(BYListActivity.class, sync);
        // Services recorded earlier in the test are cleared so that the next check can only see a
        // service the catalog starts during its own setup.
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        Robolectric.buildActivity(BYListActivity.class, sync).setup();
        assertOpens(BYSynchronizerService.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    @Test
    public void infoAndHelpShowTheirBundledPageAndTodosOpen() throws Exception {
        AppTestSupport.storeLoggedInUser("anna@example.org", "secret", "17");
        // Info and help share BYWebViewActivity, so one loop checks both; the page class also
        // picks the expected title string.
        for (Class<? extends BYWebViewActivity> page : Arrays.asList(BYInfoActivity.class, BYHelpActivity.class)) {
            BYWebViewActivity activity = Robolectric.buildActivity(page).setup().get();
            WebView webView = activity.findViewById(R.id.info_webview);
            // The last loaded URL is whatever the activity passed to loadUrl while being set up.
            String url = shadowOf(webView).getLastLoadedUrl();
            // Removing the asset prefix leaves the path inside the app's assets. An empty path
            // would mean only the bare prefix had been loaded.
            String asset = url.replace("file:///android_asset/", "");
            // the page is bundled with the app
            assertTrue(url, url.startsWith("file:///android_asset/") && !asset.isEmpty());
            // AssetManager.open throws IOException when the asset does not exist, which fails the
            // test through the declared throws Exception.
            assertNotNull(activity.getAssets().open(asset));
            assertEquals(activity.getString(page == BYInfoActivity.class ? R.string.info_title : R.string.help_title),
                    activity.getTitle().toString());
            // a mail link, with no mail app here, is let go
            shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
            assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "mailto:help@school.example"));
        }

        // No to-dos are created in this test, so the list must show its empty-state view with the
        // empty text.
        BYTodosActivity todos = Robolectric.buildActivity(BYTodosActivity.class).setup().get();
        View empty = todos.findViewById(R.id.empty_state_text);
        assertTrue(empty.isShown());
        assertEquals(todos.getString(R.string.todos_empty), ((TextView) empty).getText().toString());
    }

    /**
     * Fails with the screen's simple name when nothing was started (a null Intent), then compares
     * the full class name of the Intent's explicit component.
     */
    private static void assertOpens(Class<?> screen, Intent intent) {
        assertNotNull(screen.getSimpleName() + " started", intent);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    /** Opens the drawer, taps the item and lets the drawer close: what it starts. */
    private static Intent drawerItem(BYHomeActivity home, int itemId) {
        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        // The NavigationView is found by type among the drawer's direct children rather than by
        // id. If none is found, it stays null and the visibility check below throws.
        NavigationView navigation = null;
        for (int i = 0; i < drawer.getChildCount(); i++) {
            if (drawer.getChildAt(i) instanceof NavigationView) {
                navigation = (NavigationView) drawer.getChildAt(i);
            }
        }
        // Opening without animation leaves the drawer fully open at once, which is the state a
        // user's tap would find.
        drawer.openDrawer(Gravity.START, false);
        assertTrue(navigation.getMenu().findItem(itemId).isVisible());
        // performIdentifierAction runs the same selection callback that tapping the item runs.
        navigation.getMenu().performIdentifierAction(itemId, 0);
        // the closing animation runs frame by frame; the screen opens once it has closed
        Intent started = null;
        // Allows up to 50 frames of 20 ms, one simulated second. Each pass advances the main
        // looper, lets the drawer's scroller take a step through computeScroll, and stops as soon
        // as an Intent appears; if none appears, null is returned for assertOpens to report.
        for (int frame = 0; frame < 50 && started == null; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            drawer.computeScroll();
            started = shadowOf(home).getNextStartedActivity();
        }
        // The drawer must be fully closed afterwards, so the next call starts again from a closed
        // drawer.
        assertFalse(drawer.isDrawerVisible(Gravity.START));
        return started;
    }
}
