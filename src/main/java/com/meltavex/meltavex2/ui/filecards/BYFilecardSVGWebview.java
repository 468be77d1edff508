/*
 * Shows one SVG file card image full screen in a WebView. The "path" extra from the launching
 * intent supplies a file name, and the media manager writes a decrypted copy of that file into the
 * app cache. A small HTML page then points its image at that name, and it is loaded with the cache
 * directory as the base URL. A JavaScript bridge named "Android" lets a tap anywhere on the page
 * close the activity.
 */
package com.meltavex.meltavex2.ui.filecards;

import android.content.Context;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.meltavex.meltavex2.MeltaVex2;
import com.meltavex.meltavex2.R;
import com.meltavex.meltavex2.exceptions.BYMediaPlayerException;
import com.meltavex.meltavex2.log.BYLogSettings;
import com.meltavex.meltavex2.log.BYLogger;
import com.meltavex.meltavex2.media.BYMediaManager;

import java.io.File;
import java.io.FileNotFoundException;

import org.apache.commons.lang3.exception.ExceptionUtils;

public class BYFilecardSVGWebview extends AppCompatActivity {

    private WebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.webviewfilecardsvg);

        // get Media File Name to identify image
        Bundle extras = getIntent().getExtras();
        // Only the file name part of this path is used later; the image is read from the cache
        // directory, not from this path.
        String svgPath = extras.getString("path");

        ActionBar actionBar = this.getSupportActionBar();
        // Hiding the action bar lets the image use the whole screen.
        actionBar.hide();


        webView = findViewById(R.id.webViewSVG);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setJavaScriptEnabled(true);

        // Bridge Java & Javascript
        webView.addJavascriptInterface(new WebAppInterface(this), "Android");


        File file = new File(svgPath);
        String filenameSVG = file.getName();


        // Read encrypted Media File & create decrypted Temp File
        BYMediaManager manager = new BYMediaManager();
        try {
            // The decrypted copy must exist in the cache before the page loads, because the img
            // src is resolved there.
            manager.generateDecryptedMediaToCache(filenameSVG);
        } catch (BYMediaPlayerException e) {
            BYLogger.log(getClass().getName(),
                    BYLogSettings.Module.MEDIA,
                    BYLogSettings.Level.e,
                    ExceptionUtils
                            .getStackTrace(e) + "BYFilecardSVGWebview:BYMediaPlayerException");
            // finish() only schedules closing the activity, so the rest of onCreate still runs and
            // the page is still loaded.
            finish();
        } catch (FileNotFoundException e) {
            BYLogger.log(getClass().getName(),
                    BYLogSettings.Module.MEDIA,
                    BYLogSettings.Level.e,
                    ExceptionUtils
                            .getStackTrace(e) + "BYFilecardSVGWebview:FileNotFoundException");
            finish();
        }


        // The body onclick calls the bridge's finish(), so any tap closes the viewer. The src is
        // the bare file name, which resolves against the base URL.
        String content =
                "<html><body" + " " + "onclick=\"Android.finish()\"" + " style='display:flex'>"
                        + "<img width='95%' height='auto' src=" + filenameSVG + ">"
                        + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1, maximum-scale=10, user-scalable=yes\"></body></html>";


        String baseURL =
                "file://" + MeltaVex2.applicationContext.getCacheDir() + "/";

        webView.loadDataWithBaseURL(baseURL, content, "text/html", "UTF-8", null);

    }

    // Javascript Interface
    public class WebAppInterface {

        Context mContext;


        WebAppInterface(Context c) {
            mContext = c;
        }

        @JavascriptInterface
        public void finish() {
            // Calls the enclosing activity's finish(), because a plain finish() here would recurse
            // into this bridge method.
            BYFilecardSVGWebview.this.finish();
        }

    }

}
