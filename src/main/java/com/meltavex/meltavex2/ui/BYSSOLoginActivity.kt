package com.meltavex.meltavex2.ui

import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.net.http.SslError
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.webkit.CookieManager
import android.webkit.SslErrorHandler
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import android.widget.Toast

import androidx.core.app.ActivityCompat

import com.meltavex.meltavex2.MeltaVex2
import com.meltavex.meltavex2.BuildConfig
import com.meltavex.meltavex2.R
import com.meltavex.meltavex2.cloud.BYSynchronizerService
import com.meltavex.meltavex2.ui.preferences.BYSharedPreferences
import com.meltavex.meltavex2.ui.util.BYBugReportUtil

import org.json.JSONObject

/**
 *
 * Login activity
 *
 */
class BYSSOLoginActivity : BYAbstractLoginActivity() {

    /**
     * Set in onCreate; showErrorDialogue builds its dialog with it, so it must be set before any
     * load error can arrive.
     */
    private lateinit var context: Context
    /**
     * Link URLs the user touched, matched exactly by shouldOpenInBrowser. Entries are only added,
     * never removed, for the life of the activity.
     */
    private var blackList = HashSet<String>()

    /**
     * {@inheritDoc}
     */
    override val layout: Int
        get() = R.layout.contentview_exclusive_sso_login

    /**
     * {@inheritDoc}
     */
    override fun startLogin() {
        val intent = Intent(this, BYSynchronizerService::class.java)
        // The service reads the command from INTENT_CMD_KEY.
        intent.putExtra(BYSynchronizerService.INTENT_CMD_KEY, BYSynchronizerService.CMD_LOGIN_COOKIE)
        startService(intent)
    }

    /**
     * Lifecycle method.
     * @param savedInstanceState
     */
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        context = this

        if (BuildConfig.EMPTY_CHOOSELOGIN_ACTIONBAR) {
            // The !! throws if this activity has no action bar.
            getSupportActionBar()!!.setDisplayHomeAsUpEnabled(false)
            title = ""
        } else {
            setTitle(R.string.app_name)
        }

        /* remove cookies from previous login */
        val cookieManager = CookieManager.getInstance()
        // Clears any BYSSO cookie from an earlier session, so onPageStarted cannot start a login
        // before the user signs in again.
        cookieManager.removeAllCookie()

        val webView = findViewById<WebView>(R.id.ssoWebView)

        webView.setWebViewClient(object : WebViewClient() {

            // Both overloads go to the same handler, so the string form and the request form
            // behave alike.
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                return shouldOverrideUrlLoadingSso(view, url)
            }

            override fun shouldOverrideUrlLoading(webView: WebView, request: WebResourceRequest): Boolean {
                return shouldOverrideUrlLoadingSso(webView, request.url.toString())
            }

            override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)

                Log.d(TAG, "trying to load url $url")

                // Runs on every page start. When the cookies for the URL contain BYSSO=, the web
                // view is hidden, the whole cookie string is stored, and login starts. The cookie
                // holds the session, so only the URL is logged.
                val cookie = CookieManager.getInstance().getCookie(url)
                if (cookie != null) {
                    if (cookie.contains("BYSSO=")) {
                        Log.d(TAG, "Session cookie received\nURL: $url")

                        /* make webView invisible */
                        view.setVisibility(View.INVISIBLE)
                        setCookies(cookie)
                        startLogin()
                    }
                }
            }

            override fun onPageFinished(view: WebView?, url: String) {
                super.onPageFinished(view, url)

                findViewById<ProgressBar>(R.id.progressBar).setVisibility(View.GONE)

                val username = intent.getStringExtra(EXTRA_USERNAME)
                // A missing or empty username skips the prefill.
                if (username != null && username.length != 0 && view != null) {
                    // prefill the login form, username escaped as a JS string literal
                    view.loadUrl("javascript:(function() { document.getElementsByName('_username')[0].value = ${JSONObject.quote(username)}})()")
                }
            }

            override fun onReceivedError(view: WebView, errorCode: Int, description: String, failingUrl: String) {
                super.onReceivedError(view, errorCode, description, failingUrl)

                // The platform's newer overload passes main-frame errors on to this one, so a
                // failed page shows one dialog and failed sub-resources none.
                handleError(errorCode, description)
            }

            override fun onReceivedHttpError(view: WebView, request: WebResourceRequest, errorResponse: WebResourceResponse) {
                super.onReceivedHttpError(view, request, errorResponse)

                Log.d(TAG, "onReceivedHttpError: received errorResponse $errorResponse")
            }

            override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
                super.onReceivedSslError(view, handler, error)

                Log.d(TAG, "onReceivedSslError: received error $error")
            }

        })

        findViewById<WebView>(R.id.ssoWebView).getSettings().setUserAgentString("no_external_links")
        findViewById<WebView>(R.id.ssoWebView).getSettings().setJavaScriptEnabled(true)
        // No cache, so each load fetches the login page again.
        findViewById<WebView>(R.id.ssoWebView).getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE)


        findViewById<WebView>(R.id.ssoWebView).setOnTouchListener(object: View.OnTouchListener {
            override fun onTouch(view: View, event: MotionEvent): Boolean {
                // A touch on a link records its URL. A later navigation to exactly that URL then
                // opens in an external app instead of the web view.
                val hitTestResult = (view as WebView).getHitTestResult()
                if (hitTestResult != null) {
                    if (hitTestResult.getType() == WebView.HitTestResult.SRC_ANCHOR_TYPE) {
                        blackList.add(hitTestResult.getExtra())
                    }
                }
                // Returning false leaves the touch for the web view to handle as usual.
                return false
            }
        })



        loadSsoStartPage()
    }

    /**
     * Loads the stored SSO start page; a missing ssoUrl loads an empty string.
     */
    private fun loadSsoStartPage() {
        val prefs = MeltaVex2.applicationContext.getSharedPreferences(MeltaVex2.packageName, Context.MODE_PRIVATE)
        findViewById<WebView>(R.id.ssoWebView).loadUrl(prefs.getString("ssoUrl", ""))
    }

    /**
     * Inflate menu.
     * @param menu
     * @return
     */
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        getMenuInflater().inflate(R.menu.menu_login, menu)
        return true
    }

    /**
     * Handle menu item selection.
     * @param item
     * @return
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.getItemId()

        if (id == R.id.action_bug_report) {
            // create a bug report email intent and let the user choose an email client
            val intent = BYBugReportUtil.createEmailIntent(this, "", getString(R.string.subject_login_bug))
            try {
                startActivity(Intent.createChooser(intent, resources.getString(R.string.sendEmail)))
            } catch (ex: ActivityNotFoundException) {
                Toast.makeText(this, getString(R.string.toast_no_email_clients_installed), Toast.LENGTH_SHORT).show()
            }

        }

        // Runs even after the bug report item is handled.
        return super.onOptionsItemSelected(item)
    }

    override fun onBackPressed() {

        // super is not called, so back never closes this screen directly. The build flag chooses
        // between BYLoginActivity and reloading the login form.
        if (BuildConfig.ENABLE_SUBSERVER_SSO_LOGIN) {

            val intent = Intent(this, BYLoginActivity::class.java)
            startActivity(intent)

        } else {

            reloadLoginMask()

        }

    }

    private fun setCookies(cookies: String) {
        BYSharedPreferences(this)
                .setCookie(cookies)
    }

    fun shouldOverrideUrlLoadingSso(view: WebView, url: String): Boolean {

        val uri = Uri.parse(url)

        // A navigation to the dashboard is cancelled, and the stored SSO start page loads instead.
        if (isIservDashboard(uri)) {
            loadSsoStartPage()
            return true
        } else {
            Log.d(TAG, "called url: $uri")
            if (shouldOpenInBrowser(url)) {
                try {
                    view.getContext().startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                } catch (ex: ActivityNotFoundException) {
                    // No installed app opens this link, e.g. mailto: without a mail app; it is ignored.
                }
                return true
            } else {
                // false lets the web view load the URL itself.
                return false
            }
        }
    }


    fun shouldOpenInBrowser(url: String): Boolean {
        return blackList.contains(url)
    }


    /**
     * Determines if url points to iserv dashboard
     * @param uri url to check
     * @return true if the host equals the stored SSO email domain and the last path segment is "iserv", false otherwise
     */
    fun isIservDashboard(uri: Uri): Boolean {

        val prefs = MeltaVex2.applicationContext.getSharedPreferences(MeltaVex2.packageName, Context.MODE_PRIVATE)
        val iservEmailDomain = prefs.getString("SSO_EMAIL_DOMAIN", "")

        // Exact, case-sensitive match. A host equal to the stored domain with a path ending in
        // "iserv" gives true; a host differing only in letter case gives false.
        return uri.host != null && uri.host.equals(iservEmailDomain, ignoreCase = false)
                && uri.lastPathSegment != null && uri.lastPathSegment.equals("iserv", ignoreCase = false)
    }

    /**
     * Handles errors received in WebViewClient.onReceivedError
     *
     * @param errorCode the error code passed to onReceivedError
     * @param description the error description passed to onReceivedError
     */
    fun handleError(errorCode: Int, description: String) {
        when (errorCode) {
            // Too many requests and unknown errors are only logged. Host lookup and every other
            // code also show the error dialog.
            WebViewClient.ERROR_TOO_MANY_REQUESTS -> Log.d(TAG, "received error " +
                    "with code $errorCode and message $description")
            WebViewClient.ERROR_HOST_LOOKUP -> {
                showErrorDialogue()
                Log.d(TAG, "received error with code $errorCode and message $description")
            }
            WebViewClient.ERROR_UNKNOWN -> {
                Log.d(TAG, "received error with code $errorCode and message $description")

                Log.d(TAG, "do nothing")
            }
            else -> {
                showErrorDialogue()
                Log.d(TAG, "received error with code $errorCode and message $description")
            }
        }
    }

    /**
     * shows alert dialogue to inform the user about errors during iserv sso login
     */
    private fun showErrorDialogue() {

        val builder = AlertDialog.Builder(context)
        builder.setTitle(R.string.sso_login_error_dialogue_title)
        builder.setMessage(R.string.sso_login_error_dialogue_message)
        // Retry reloads the login form; the other button exits the whole app.
        builder.setPositiveButton(R.string.sso_login_error_dialogue_positive_button) { _, _ -> reloadLoginMask() }
        builder.setNegativeButton(R.string.sso_login_error_dialogue_negative_button) { _, _ -> exit() }

        val dialog = builder.create()

        dialog.show()
    }

    /**
     * reload the sso login mask
     * @see .onBackPressed
     */
    private fun reloadLoginMask() {
        // show progressBar
        val progressBar = findViewById<ProgressBar>(R.id.progressBar)
        progressBar.setVisibility(View.VISIBLE)

        // remove cookies from previous login
        val cookieManager = CookieManager.getInstance()
        // Cookies are cleared again so a stale BYSSO cookie cannot trigger login on the reload.
        cookieManager.removeAllCookie()

        // load the login page again
        loadSsoStartPage()
    }


    /**
     * This is a hack in order to force the app to exit.
     *
     * This must be called BEFORE "finish()" is called. Otherwise the doExit()
     * method will never be called.
     */
    fun exit() {
        // exit whole app
        val notifier = BYExitNotifier.getInstance()
        // Sets the flag that onActivityResult checks in BYAbstractLoginActivity; it must be set
        // before the finish calls below.
        notifier.doExit(true)

        // finish all activities down to and including the last one of this
        // task.
        finish()
        // finishAffinity on API 16 and later, the compat helper on older platforms.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            finishAffinity()
        } else {
            ActivityCompat.finishAffinity(this)
        }
    }

    companion object {

        /*
     * Extras
     */
        const val EXTRA_USERNAME = "username"
        /*
     * Members
     */
        const val TAG = "BYSSOLoginActivity"

        const val SSO_LOGIN_DOMAIN = ""
    }
}
