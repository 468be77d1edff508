/*
 * Drives the login screen as a user would, through AccountScreens, against the stub server.
 * Outcomes are checked in three places: the local user row and shared preferences, the activities
 * the screen started (drained through started), and the stub's per-account counters and accepted
 * terms version. Tests share the process-wide data manager, so each one sets up the stored state
 * it needs.
 */
package com.meltavex.meltavex2.account;

import static com.meltavex.meltavex2.account.AccountScreens.dialog;
import static com.meltavex.meltavex2.account.AccountScreens.enterEmail;
import static com.meltavex.meltavex2.account.AccountScreens.launch;
import static com.meltavex.meltavex2.account.AccountScreens.leave;
import static com.meltavex.meltavex2.account.AccountScreens.logIn;
import static com.meltavex.meltavex2.account.AccountScreens.pickSchool;
import static com.meltavex.meltavex2.account.AccountScreens.press;
import static com.meltavex.meltavex2.account.AccountScreens.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import com.meltavex.meltavex2.AppTestSupport;
import com.meltavex.meltavex2.BuildConfig;
import com.meltavex.meltavex2.MeltaVex2;
import com.meltavex.meltavex2.R;
import com.meltavex.meltavex2.log.BYLogger;
import com.meltavex.meltavex2.model.BYUser;
import com.meltavex.meltavex2.ui.BYHomeActivity;
import com.meltavex.meltavex2.ui.BYLoginActivity;

import java.io.IOException;
import java.net.CacheRequest;
import java.net.CacheResponse;
import java.net.ResponseCache;
import java.net.URI;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Login with e-mail and password from the launcher, its error dialogs, recovery and bug report. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * The footer buttons of the app's own dialog fragments, pressed through AccountScreens.press.
     */
    private static final int OK = R.id.dialog_fragment_footer_positive_button;
    private static final int CANCEL = R.id.dialog_fragment_footer_negative_button;

    @Test
    public void pickedSchoolServesTheLoginWhichOpensHomeOnceAndTheNextStartGoesHome() throws Exception {
        // Recording starts before launch, so the school-list request is captured along with the
        // login requests.
        List<String> requests = recordRequests();
        BYLoginActivity login = launch().get();
        // The finally resets the default ResponseCache, a JVM-wide setting that would otherwise
        // keep recording in later tests.
        try {
            logIn(login, "demo@school.example", "demo1234");

            // The REST base is the stub host plus this path; picking a school must store exactly
            // this value as SERVER_URL.
            String restUrl = BuildConfig.SERVER_HOST + "/Brainyoo2/REST";
            assertEquals(restUrl, MeltaVex2.applicationContext
                    .getSharedPreferences(MeltaVex2.packageName, Context.MODE_PRIVATE).getString("SERVER_URL", null));
            assertFalse(requests.isEmpty());
            // Each captured URL must lie below that base plus a slash; a request to any other host
            // or path fails with its URL as the message.
            for (String request : requests) {
                assertTrue(request, request.startsWith(restUrl + "/"));
            }
        } finally {
            ResponseCache.setDefault(null);
        }
        BYUser user = MeltaVex2.dataManager().getUserDAO().loadUser();
        assertEquals("demo@school.example", user.getUsername());
        assertEquals("demo1234", user.getPassword());
        assertEquals("1001", user.getCloudId());
        assertEquals(2, user.getAcceptedLegalVersion());
        // started drains the recorded starts, so this asserts that home was started exactly once.
        assertEquals(Collections.singletonList(BYHomeActivity.class.getName()), started(login));

        // A second launch finds the stored user, starts home straight away and finishes the login
        // screen.
        BYLoginActivity next = launch().get();
        assertEquals(Collections.singletonList(BYHomeActivity.class.getName()), started(next));
        assertTrue(next.isFinishing());
    }

    @Test
    public void wrongPasswordShowsLoginFailedAndTheBugReportMailCarriesTheLog() throws Exception {
        BYLoginActivity login = launch().get();
        logIn(login, "demo@school.example", "wrong-password");

        // dialog waits until the fragment with this tag exists and has a view; the error dialog is
        // reached only after the sync service has run.
        press(dialog(login, "loginErrorDialog"), OK);
        assertNull(MeltaVex2.dataManager().getUserDAO().loadUser());
        assertTrue(started(login).isEmpty());
        BYLogger.init(MeltaVex2.applicationContext); // the app's next start keeps the log

        // Triggers the options-menu handler directly; the bug report is sent as a chooser wrapping
        // the actual mail intent.
        shadowOf(login).clickMenuItem(R.id.action_bug_report);
        Intent chooser = shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // The data is a bare mailto scheme; the recipient comes from EXTRA_EMAIL instead.
        assertEquals("mailto:", mail.getDataString());
        assertEquals(login.getString(R.string.rating_feedback_support_email),
                mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        String body = mail.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(body, body.contains("demo@school.example"));
        String log = BYLogger.getLog();
        assertTrue(log, log.contains("BYUnauthorizedException"));
        // The whole log must be the tail of the body, after the account details.
        assertTrue(body.endsWith(log));
    }

    @Test
    public void loggingInAgainAfterTheStoredPasswordWasDroppedKeepsTheStoredAccount() throws Exception {
        // Stores the account with an empty password and the anonymous flag set. The login must
        // fill in the new password while keeping the anonymous flag of the stored row.
        BYUser stored = AppTestSupport.storeLoggedInUser("demo@school.example", "", "1001");
        stored.setAnonymous(true);
        MeltaVex2.dataManager().getUserDAO().updateUser(stored);
        BYLoginActivity login = launch().get();
        logIn(login, "demo@school.example", "demo1234");

        BYUser user = MeltaVex2.dataManager().getUserDAO().loadUser();
        assertEquals("demo1234", user.getPassword());
        assertTrue(user.isAnonymous());
        assertEquals(Collections.singletonList(BYHomeActivity.class.getName()), started(login));
    }

    @Test
    public void recoveryWithAnEmptyOrMalformedEmailShowsTheErrorDialogs() throws Exception {
        // The counter is read first; neither the empty nor the malformed address may raise it.
        int sent = AppTestSupport.server().users().find("demo@school.example").getRecoveryMailsSent();
        BYLoginActivity login = launch().get();
        pickSchool(login, 1);
        // enterEmail with an empty string still presses the login button and waits for the
        // progress holder to go away.
        enterEmail(login, "");
        login.findViewById(R.id.passwordForgot).performClick();
        press(dialog(login, "login_empty_email"), OK);

        enterEmail(login, "demo.school.example");
        login.findViewById(R.id.passwordForgot).performClick();
        press(dialog(login, "register_invalid_email"), OK);
        assertEquals(sent, AppTestSupport.server().users().find("demo@school.example").getRecoveryMailsSent());
    }

    @Test
    public void passwordRecoveryReachesTheStubAndShowsSent() throws Exception {
        BYLoginActivity login = launch().get();
        pickSchool(login, 2);
        enterEmail(login, "demo@school.example");
        // The counter is read only after the domain lookup, so just the recovery request counts.
        int sent = AppTestSupport.server().users().find("demo@school.example").getRecoveryMailsSent();
        login.findViewById(R.id.passwordForgot).performClick();
        press(dialog(login, "passwordResetDialog"), OK);

        // No assertion is needed: dialog fails on timeout unless the sent dialog shows.
        dialog(login, "passwordSendDialog");
        assertEquals(sent + 1, AppTestSupport.server().users().find("demo@school.example").getRecoveryMailsSent());
    }

    @Test
    public void termsDeclinedAskAgainAndAcceptedTermsAreConfirmedOnTheStubAndTheLoginGoesOn() throws Exception {
        ActivityController<BYLoginActivity> first = launch();
        logIn(first.get(), "newterms@school.example", "terms1234");
        // After the sync, the newer terms version makes the login stop at the accept dialog.
        dialog(first.get(), "acceptDialog");
        // the server's newer version is not taken as accepted while the user has not answered
        assertNotEquals(2, MeltaVex2.dataManager().getUserDAO().loadUser().getAcceptedLegalVersion());
        press(dialog(first.get(), "acceptDialog"), CANCEL);
        // Declining leaves the stored version at 0 and starts nothing.
        assertEquals(0, MeltaVex2.dataManager().getUserDAO().loadUser().getAcceptedLegalVersion());
        assertTrue(started(first.get()).isEmpty());
        // Full teardown of the first screen before the second launch.
        first.pause().stop().destroy();

        ActivityController<BYLoginActivity> again = launch();
        BYLoginActivity login = again.get();
        // The declined account does not count as logged in, so the new launch stays on the login
        // screen.
        assertTrue(started(login).isEmpty());
        logIn(login, "newterms@school.example", "terms1234");
        // Before OK is pressed, the stub still holds version 1 for this account.
        assertEquals(1, AppTestSupport.server().users().find("newterms@school.example").getAcceptedLegalVersion());
        press(dialog(login, "acceptDialog"), OK);
        // The login screen finishes as it opens home.
        AppTestSupport.waitFor("home", login::isFinishing);
        leave(again);
        // Runs the services started after the acceptance; once they have run, the stub holds the
        // accepted version 2.
        AppTestSupport.runStartedServices();

        assertEquals(2, AppTestSupport.server().users().find("newterms@school.example").getAcceptedLegalVersion());
        assertEquals(Collections.singletonList(BYHomeActivity.class.getName()), started(login));
    }

    /** Records the URL of every request the app's REST connector sends (HttpURLConnection asks it). */
    private static List<String> recordRequests() {
        // The list is synchronized because HttpURLConnection consults the cache on whichever
        // thread sends the request.
        List<String> urls = Collections.synchronizedList(new ArrayList<>());
        ResponseCache.setDefault(new ResponseCache() {
            @Override
            public CacheResponse get(URI uri, String method, Map<String, List<String>> headers) {
                urls.add(uri.toString());
                // Null is a cache miss, so every request still reaches the stub.
                return null;
            }

            @Override
            public CacheRequest put(URI uri, URLConnection connection) throws IOException {
                // Null means nothing is stored, so no response is ever replayed.
                return null;
            }
        });
        return urls;
    }
}
