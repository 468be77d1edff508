/*
 * Bridge object that page scripts in the filecard WebView call into, and that the HTML builders
 * read state from. It keeps one boolean per multiple-choice choice, and the question builder reads
 * these to draw ticks. It also keeps the last cloze answer string in a static field shared by all
 * instances. Calls that open images, media or the cloze answer need an Activity context, and UI
 * work from script calls is posted to the UI thread, because WebView invokes bridge methods off
 * the main thread. The Context is transient, so after deserialization setContext must be called
 * before any of these methods.
 */
package com.meltavex.meltavex2.ui.html;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.JavascriptInterface;

import androidx.appcompat.app.AppCompatActivity;

import com.meltavex.meltavex2.cloud.BYMediaCloudService;
import com.meltavex.meltavex2.log.BYLogSettings;
import com.meltavex.meltavex2.log.BYLogger;
import com.meltavex.meltavex2.persistence.SharedPreferencesUtil;
import com.meltavex.meltavex2.ui.BYLearningActivity;
import com.meltavex.meltavex2.ui.BYMediaPlayActivity;
import com.meltavex.meltavex2.ui.dialog.BYImageDialog;
import com.meltavex.meltavex2.ui.filecards.BYFilecardSVGWebview;
import com.meltavex.meltavex2.ui.preferences.BYSharedPreferences;

import java.io.Serializable;
import java.util.Arrays;

/**
 * JS-Interface for Filecard-View
 */
public class BYJavaScriptInterface implements Serializable {

    /**
     * Serial Version UID
     */
    private static final long serialVersionUID = 3298709181325965227L;

    /**
     * Indexed by choice position; empty until setNumberOfChoices sizes it, and then every entry
     * starts false.
     */
    private boolean choiceSelected[] = new boolean[0];

    /**
     * Mutex
     */
    private int mutex = 0;

    /**
     * Answer-String of Cloze-Item
     */
    private static String clozeString;

    /**
     * Held only through its getter and setter; nothing in this class computes it.
     */
    private boolean isClozeCorrect;

    /**
     * Filepath of Image
     */
    private String mImagePath;

    /**
     * Reference to Context
     */
    private transient Context context;

    /**
     * Constructor
     *
     * @param ctx Context
     */
    public BYJavaScriptInterface(Context ctx) {
        this.context = ctx;
    }

    /**
     * View Image
     *
     * @param path String
     */
    @JavascriptInterface
    public void showImage(final String path) {
        // Does nothing unless the context is an AppCompatActivity. The counter blocks further
        // requests from the moment one is accepted until its runnable has shown the viewer, so
        // rapid taps open only one.
        if (context != null && context instanceof AppCompatActivity) {
            if (mutex == 0) {
                mutex++;

                // reference to parent activity
                final AppCompatActivity parentActivity = (AppCompatActivity) context;

                // open image in dialog
                parentActivity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {

                        // SVG files open in a separate WebView activity that receives the path as
                        // the "path" extra; every other file goes to the image dialog.
                        if (path.endsWith(".svg")) {
                            Intent in = new Intent(context, BYFilecardSVGWebview.class);
                            in.putExtra("path", path);
                            context.startActivity(in);
                        } else {
                            // setup dialog
                            BYImageDialog imageDialog = new BYImageDialog();
                            imageDialog.setImagePath(path);
                            // show dialog
                            imageDialog.show(parentActivity.getSupportFragmentManager(), "imageDialog");
                        }

                        // Released on the UI thread after the viewer is started, so the next tap
                        // is accepted again.
                        mutex--;
                    }
                });

            }
        }
    }

    /**
     * Play Media in Media-Player
     *
     * @param path     String
     * @param videoUrl String video id
     */
    @JavascriptInterface
    public void playMedia(String path, String videoUrl) {
        // The media path always travels as the "name" extra; a video URL is added only for a
        // positive numeric id.
        if (context != null) {

            // create a bundle to bundle all the information we need for the media-player
            Bundle extras = new Bundle();
            extras.putString("name", path);

            // is there a video
            if (videoUrl != null) {
                // videoUrl must be a decimal number; any other text makes Long.valueOf throw
                // NumberFormatException.
                if (Long.valueOf(videoUrl) > 0) {

                    String quality = "low";
                    // Preference 0, 1 or 2 maps to low, mid or hi, and any other value keeps
                    // "low". For example, preference 2 with id 42 gives getVideoUrl(42, context)
                    // followed by "&res=vp9_hi".
                    switch (new BYSharedPreferences(context).getInt("video_quality", 0)) {
                        case 0:
                            quality = "low";
                            break;
                        case 1:
                            quality = "mid";
                            break;
                        case 2:
                            quality = "hi";
                            break;
                    }
                    // add url to the extras
                    extras.putString("videoUrl", BYMediaCloudService.getVideoUrl(Long.valueOf(videoUrl), context) + "&res=vp9_" + quality);

                }
            }
            // create a new intent and add the info (path, videoUrl) we got from the initial request
            Intent newIntent = new Intent(context, BYMediaPlayActivity.class);
            newIntent.putExtras(extras);
            // start the new Activity and pass the extras
            context.startActivity(newIntent);
        }
    }

    /**
     * Setter Number of Choices
     *
     * @param numOfChoices int
     */
    public void setNumberOfChoices(int numOfChoices) {
        // Replaces the array, so any earlier selections are lost and all new entries are false.
        choiceSelected = new boolean[numOfChoices];
    }

    /**
     * Getter for Selections
     *
     * @return boolean[]
     */
    public boolean[] getSelections() {
        // Returns the array itself, so later selectChoice calls are visible to whoever holds it.
        return this.choiceSelected;
    }

    /**
     * Getter for Selection at specified position
     *
     * @param choiceNum int
     * @return boolean
     */
    public boolean getSelection(int choiceNum) {
        boolean returnValue = false;
        // Guards only the empty array; with a non-empty array an index outside its bounds still
        // throws.
        if (choiceSelected.length > 0) {
            returnValue = choiceSelected[choiceNum];
        }
        return returnValue;
    }

    /**
     * Select Choice
     *
     * @param choiceNum int
     * @param selected  boolean
     */
    @JavascriptInterface
    public void selectChoice(int choiceNum, boolean selected) {

        BYLogger.log(getClass().getName(),
                BYLogSettings.Module.UI,
                BYLogSettings.Level.d,
                (selected ? "Selected " : "Deselected ") + choiceNum);

        // Indices outside the array are only logged and otherwise ignored, so a stale page cannot
        // throw here.
        if (choiceNum >= 0) {
            if (choiceNum < choiceSelected.length) {
                choiceSelected[choiceNum] = selected;

                BYLogger.log(getClass().getName(),
                        BYLogSettings.Module.UI,
                        BYLogSettings.Level.d,
                        Arrays.toString(choiceSelected));

            }
        }

    }

    /**
     * Setter Context
     *
     * @param ctx Context
     */
    public void setContext(Context ctx) {
        // Needed to restore the transient context, for example after the object has been
        // deserialized.
        this.context = ctx;
    }

    public void showHTML(String t_html) {
        // The HTML is shown as the dialog's message text; the dialog cannot be dismissed except
        // with its OK button, and it needs an Activity context.
        new AlertDialog.Builder(context)
                .setTitle("HTML")
                .setMessage(t_html)
                .setPositiveButton(android.R.string.ok, null)
                .setCancelable(false)
                .create()
                .show();
    }

    @JavascriptInterface
    public void transferClozeAnswerString(String clozeAnswerString) {

        // Static, so the latest answer string is shared by every instance until it is overwritten.
        BYJavaScriptInterface.clozeString = clozeAnswerString;

        // The context must be a BYLearningActivity, or this cast throws ClassCastException.
        BYLearningActivity learningActivity = (BYLearningActivity) context;

        learningActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Runs on the UI thread because the bridge call arrives on a WebView background
                // thread.
                learningActivity.showAnswerCloze();
            }
        });

    }

    public boolean isClozeCorrect() {
        return isClozeCorrect;
    }

    public void setIsClozeCorrect(boolean clozeCorrect) {
        isClozeCorrect = clozeCorrect;
    }

    public static String getClozeString() {
        return clozeString;
    }

    public static void setClozeString(String value) {
        clozeString = value;
    }

    @JavascriptInterface
    public int getCurrentTextSize() {
        // Lets the page script read the filecard zoom preference to size its text.
        return new SharedPreferencesUtil(context).getFilecardZoom();
    }
}
