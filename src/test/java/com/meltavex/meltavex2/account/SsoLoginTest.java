/*
 * Covers school single sign-on in two cases. In the first, a school pick and an email on its
 * domain bring up a "school found" dialog; accepting it stores the sub-server URL and the school's
 * login page and starts the SSO activity. The test then loads that page in the activity's WebView,
 * posts the login form to the stub by hand, gives the returned cookie to CookieManager and fires
 * the page start that follows the redirect. After the started service runs, it checks the stored
 * user, the SSO flag and that only the home screen starts. The second case feeds the WebView
 * client a connection error and checks one dialog whose retry reloads the page.
 */
package com.meltavex.meltavex2.account;

import static com.meltavex.meltavex2.account.AccountScreens.dialog;
import static com.meltavex.meltavex2.account.AccountScreens.enterEmail;
import static com.meltavex.meltavex2.account.AccountScreens.launch;
import static com.meltavex.meltavex2.account.AccountScreens.leave;
import static com.meltavex.meltavex2.account.AccountScreens.pickSchool;
import static com.meltavex.meltavex2.account.AccountScreens.press;
import static com.meltavex.meltavex2.account.AccountScreens.pressAlert;
import static com.meltavex.meltavex2.account.AccountScreens.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.meltavex.meltavex2.AppTestSupport;
import com.meltavex.meltavex2.BuildConfig;
import com.meltavex.meltavex2.MeltaVex2;
import com.meltavex.meltavex2.R;
import com.meltavex.meltavex2.model.BYUser;
import com.meltavex.meltavex2.ui.BYHomeActivity;
import com.meltavex.meltavex2.ui.BYLoginActivity;
import com.meltavex.meltavex2.ui.BYSSOLoginActivity;
import com.meltavex.meltavex2.ui.dialog.BYAlertDialog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** School single sign-on: the sub-server lookup, the school's login page and the cookie login. */
@RunWith(RobolectricTestRunner.class)
public class SsoLoginTest {

    @Test
    public void schoolFoundOpensItsLoginPageWhoseCookieLogsTheUserIn() throws Exception {
        ActivityController<BYLoginActivity> launcher = launch();
        BYLoginActivity login = launcher.get();
        pickSchool(login, 1);
        enterEmail(login, "student@sso.school.example");
        // dialog(...) fails unless a dialog under this tag is showing.
        BYAlertDialog found = dialog(login, "login_iserv_possible");
        assertEquals(login.getString(R.string.school_found),
                ((TextView) found.getView().findViewById(R.id.dialog_fragment_header_title_textview)).getText().toString());
        press(found, R.id.dialog_fragment_footer_positive_button);

        SharedPreferences prefs = login.getSharedPreferences(MeltaVex2.packageName, Context.MODE_PRIVATE);
        // Accepting the dialog switches the app to the sub-server under SERVER_HOST; ssoUrl is
        // read next for the page checks.
        assertEquals(BuildConfig.SERVER_HOST + "/Meltavex2/REST", prefs.getString("SERVER_URL", null));
        String loginPage = prefs.getString("ssoUrl", null);
        Intent ssoIntent = shadowOf(login).getNextStartedActivity();
        assertEquals(BYSSOLoginActivity.class.getName(), ssoIntent.getComponent().getClassName());
        assertEquals("student", ssoIntent.getStringExtra("username"));
        leave(launcher);

        BYSSOLoginActivity sso = Robolectric.buildActivity(BYSSOLoginActivity.class, ssoIntent).setup().get();
        WebView webView = sso.findViewById(R.id.ssoWebView);
        // The activity takes the page URL from the ssoUrl preference stored above.
        assertEquals(loginPage, shadowOf(webView).getLastLoadedUrl());
        WebViewClient page = shadowOf(webView).getWebViewClient();
        // Finishing the login page makes the activity load script that fills the page's _username
        // field with the username extra; Robolectric records that script as the last loaded URL.
        page.onPageFinished(webView, loginPage);
        assertTrue(shadowOf(webView).getLastLoadedUrl(), shadowOf(webView).getLastLoadedUrl().contains("'_username')[0].value = \"student\""));

        // what the page does when the student submits the form: the stub sets the cookie and
        // sends the browser on, and the next page start shows the cookie to the app
        HttpURLConnection form = (HttpURLConnection) new URL(loginPage).openConnection();
        // Redirects are not followed, so the 303 reply's own Set-Cookie and Location headers can
        // be read.
        form.setInstanceFollowRedirects(false);
        form.setDoOutput(true);
        try (OutputStream out = form.getOutputStream()) {
            out.write("_username=student&_password=student1234".getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(HttpURLConnection.HTTP_SEE_OTHER, form.getResponseCode());
        CookieManager.getInstance().setCookie(loginPage, form.getHeaderField("Set-Cookie"));
        // Location may be relative; resolving it against the login page gives the absolute URL the
        // browser would go to.
        String next = new URL(new URL(loginPage), form.getHeaderField("Location")).toString();
        // The app reads the session cookie on this page start and hides the WebView so the next
        // page is not shown.
        page.onPageStarted(webView, next, null);
        assertEquals(View.INVISIBLE, webView.getVisibility());
        // the session cookie stays out of the system log
        for (ShadowLog.LogItem log : ShadowLog.getLogs()) {
            assertFalse(log.msg, log.msg.contains("BYSSO="));
        }
        // The cookie login is handed to a started service whose intent carries command 3; it has
        // not run yet.
        assertEquals(3, shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService()
                .getIntExtra("INTENT_CMD_KEY", -1));
        AppTestSupport.runStartedServices();

        BYUser user = MeltaVex2.dataManager().getUserDAO().loadUser();
        assertEquals("student@sso.school.example", user.getUsername());
        assertEquals(AppTestSupport.server().users().find("student@sso.school.example").getCloudId(), user.getCloudId());
        // For SSO users the stored password is the session cookie, not a typed password.
        assertTrue(user.getPassword(), user.getPassword().startsWith("BYSSO="));
        assertTrue(prefs.getBoolean("is_sso_login", false));
        assertEquals(Collections.singletonList(BYHomeActivity.class.getName()), started(sso));
    }

    @Test
    public void aFailedLoginPageShowsOneDialogWhoseRetryLoadsThePageAgain() throws Exception {
        // Stored before the activity is built with no intent, so the page URL can only come from
        // this preference.
        String loginPage = BuildConfig.SERVER_HOST + "/sso/login?domain=sso.school.example";
        MeltaVex2.applicationContext.getSharedPreferences(MeltaVex2.packageName, Context.MODE_PRIVATE).edit()
                .putString("ssoUrl", loginPage).commit();
        BYSSOLoginActivity sso = Robolectric.buildActivity(BYSSOLoginActivity.class).setup().get();
        WebView webView = sso.findViewById(R.id.ssoWebView);
        // isForMainFrame returning true marks the failure as the page itself rather than one of
        // its resources.
        shadowOf(webView).getWebViewClient().onReceivedError(webView, new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(loginPage); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        }, new WebResourceError() {
            public int getErrorCode() { return WebViewClient.ERROR_CONNECT; }
            public CharSequence getDescription() { return "net::ERR_CONNECTION_REFUSED"; }
        });
        // The dialog is shown through the main looper, so it only appears after idling.
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one: the error must not stack dialogs.
        assertEquals(1, ShadowDialog.getShownDialogs().size());

        // Loading a blank page first means the check below can only pass if retry loaded the login
        // page again.
        webView.loadUrl("about:blank");
        pressAlert(AlertDialog.BUTTON_POSITIVE);
        assertEquals(loginPage, shadowOf(webView).getLastLoadedUrl());
    }
}
