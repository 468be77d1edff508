package com.meltavex.meltavex2;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

import com.google.android.material.navigation.NavigationView;
import com.meltavex.meltavex2.authorization.RoleCheckWorker;
import com.meltavex.meltavex2.model.BYUser;

import com.meltavex.meltavex2.stubserver.StubServer;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.IntentServiceController;

/**
 * What the app tests share: the stub server on the port BuildConfig.SERVER_HOST names (the build
 * setting -Dstub.server.url), started once per test run, and waiting for work the app does on other
 * threads.
 */
public final class AppTestSupport {

    static {
        // Retrofit posts its callbacks to the main looper only when it sees Android's VM; under
        // Robolectric it would run them on OkHttp's threads, which no Android app does.
        System.setProperty("java.vm.name", "Dalvik");
    }

    private static StubServer server;

    private AppTestSupport() {
    }

    public static synchronized StubServer server() throws IOException {
        if (server == null) {
            server = StubServer.start(URI.create(BuildConfig.SERVER_HOST).getPort());
        }
        return server;
    }

    /**
     * Stores the user a finished login leaves behind (credentials, cloud id, accepted terms, first
     * sync done), so a test can start where the app goes straight on to its home screen.
     */
    public static BYUser storeLoggedInUser(String username, String password, String cloudId) {
        BYUser user = new BYUser();
        user.setUsername(username);
        user.setPassword(password);
        user.setCloudId(cloudId);
        user.setAcceptedLegalVersion(2);
        MeltaVex2.dataManager().getUserDAO().saveUser(user);
        MeltaVex2.applicationContext.getSharedPreferences(MeltaVex2.packageName, Context.MODE_PRIVATE)
                .edit().putBoolean("initialSyncSucceeded", true).commit();
        MeltaVex2.dataManager().getSettingsDAO().saveValue(0, "default_force_new_sync");
        // a device has an ANDROID_ID, which the ad code hashes; Robolectric leaves it unset
        Settings.Secure.putString(MeltaVex2.applicationContext.getContentResolver(),
                Settings.Secure.ANDROID_ID, "0123456789abcdef");
        return MeltaVex2.dataManager().getUserDAO().loadUser();
    }

    /** Stores the seed account demo@school.example as logged in. */
    public static BYUser storeDemoUser() {
        return storeLoggedInUser("demo@school.example", "demo1234", "1001");
    }

    /**
     * Runs the worker the app enqueues at start the way WorkManager does (startWork on its
     * background executor, here the calling thread); WorkManager itself does not run under
     * Robolectric without work-testing.
     */
    public static ListenableWorker.Result runRoleCheck() throws Exception {
        WorkerParameters parameters = new WorkerParameters(UUID.randomUUID(), Data.EMPTY,
                Collections.singletonList(RoleCheckWorker.WORKE_NAME_ROLE_CHECK), new WorkerParameters.RuntimeExtras(),
                0, Runnable::run, null, null, null, null);
        return new RoleCheckWorker(RuntimeEnvironment.getApplication(), parameters).startWork().get();
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Runs the services the app has started, as Android would (Robolectric only records them):
     * each intent goes through onStartCommand to the IntentService's worker thread, the main looper
     * runs meanwhile (so broadcasts arrive), and the service is destroyed once it has stopped
     * itself. Services started meanwhile (e.g. the sync's second step) run in turn.
     */
    @SuppressWarnings("unchecked")
    public static void runStartedServices() throws ClassNotFoundException {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            Class<? extends IntentService> type =
                    (Class<? extends IntentService>) Class.forName(intent.getComponent().getClassName());
            IntentServiceController<? extends IntentService> service =
                    Robolectric.buildIntentService(type, intent).create().startCommand(0, 1);
            waitFor(type.getSimpleName() + " to finish", () -> shadowOf(service.get()).isStoppedBySelf());
            service.destroy();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * LocalBroadcastManager is a process singleton: under Robolectric it outlives the test that
     * made it, with that test's Application (a receiver starting an activity with its context then
     * starts it there, unseen) and receivers. Call first in a test that needs a fresh one.
     */
    public static void resetLocalBroadcasts() throws ReflectiveOperationException {
        Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** Runs what the main looper has queued for the next two seconds. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** Opens the drawer, taps the item and returns the intent the drawer starts once it has closed. */
    public static Intent fromDrawer(Activity activity, int itemId) {
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        NavigationView navigation = find(drawer, NavigationView.class);
        drawer.openDrawer(GravityCompat.START, false);
        idle();
        navigation.getMenu().performIdentifierAction(itemId, 0);
        // the drawer's close animation runs on draw passes, which Robolectric does not make
        drawer.closeDrawer(GravityCompat.START, false);
        idle();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertNotNull("the drawer started nothing", started);
        return started;
    }

    /** The view and every view below it. */
    public static List<View> views(View root) {
        List<View> views = new ArrayList<>(List.of(root));
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            views.addAll(views(((ViewGroup) root).getChildAt(i)));
        }
        return views;
    }

    /** The first view of the type at or below the root, in layout order, or null. */
    public static <T extends View> T find(View root, Class<T> type) {
        return views(root).stream().filter(type::isInstance).map(type::cast).findFirst().orElse(null);
    }

    /** The non-empty texts of the shown text views below the root, in layout order. */
    public static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        for (View view : views(root)) {
            if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
                texts.add(((TextView) view).getText().toString());
            }
        }
        return texts;
    }

    /** The text view showing exactly this text, or null. */
    public static TextView text(View root, String text) {
        for (View view : views(root)) {
            if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
                return (TextView) view;
            }
        }
        return null;
    }

    /** Clicks the nearest clickable view around the text, as a tap on it would. */
    public static void tap(View root, String text) {
        View view = text(root, text);
        assertNotNull("no view shows " + text, view);
        while (view != null && !view.hasOnClickListeners()) {
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        assertNotNull("nothing clickable around " + text, view);
        view.performClick();
        idle();
    }
}
