package com.meltavex.meltavex2.learning;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.tabs.TabLayout;
import com.meltavex.meltavex2.AppTestSupport;
import com.meltavex.meltavex2.R;
import com.meltavex.meltavex2.model.BYCategory;
import com.meltavex.meltavex2.model.BYLesson;
import com.meltavex.meltavex2.ui.BYLearnSelectionActivity;
import com.meltavex.meltavex2.ui.BYLearningActivity;
import com.meltavex.meltavex2.ui.html.BYJavaScriptInterface;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Finding and pressing what the user sees on the learning screens. */
public final class LearningUi {

    private LearningUi() {
    }

    /**
     * Selects the lesson for the learn method, opens the learn selection for its category as the
     * catalog's start button does, picks the method's tab, presses start and opens the learning
     * screen it starts.
     */
    static ActivityController<BYLearningActivity> startSession(BYLesson lesson, int learnMethodId) {
        BYCategory category = LearningData.categoryOf(lesson);
        LearningData.select(category, learnMethodId, lesson);
        BYLearnSelectionActivity selection = openSelection(category);
        TabLayout tabs = selection.findViewById(R.id.tabs);
        tabs.getTabAt(learnMethodId).select();
        AppTestSupport.idle();
        ActivityController<BYLearningActivity> controller = Robolectric.buildActivity(BYLearningActivity.class,
                pressStart(selection, learnMethodId)).setup();
        AppTestSupport.idle();
        return controller;
    }

    /** The learn selection screen opened on the category, as the catalog's start button opens it. */
    public static BYLearnSelectionActivity openSelection(BYCategory category) {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), BYLearnSelectionActivity.class)
                .putExtra(BYLearnSelectionActivity.LEARN_METHOD_PRE_SELECTION, category);
        BYLearnSelectionActivity selection = Robolectric.buildActivity(BYLearnSelectionActivity.class, open)
                .setup().get();
        AppTestSupport.idle();
        return selection;
    }

    /** Presses start on the learn method's tab; returns the intent that starts learning. */
    public static Intent pressStart(BYLearnSelectionActivity selection, int learnMethodId) {
        click(selectionPage(selection, learnMethodId).findViewById(R.id.btn_start_learning));
        Intent learn = shadowOf(selection).getNextStartedActivity();
        assertNotNull("learning did not start", learn);
        return learn;
    }

    /** The page of the learn method's tab. */
    static View selectionPage(BYLearnSelectionActivity selection, int learnMethodId) {
        return selection.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.view_pager + ":" + learnMethodId).getView();
    }

    /** The HTML the activity last loaded into the web view. */
    static String html(Activity activity, int webViewId) {
        WebView webView = activity.findViewById(webViewId);
        return shadowOf(webView).getLastLoadDataWithBaseURL().data;
    }

    /** The bridge the card pages call as BYJavaScriptInterface. */
    static BYJavaScriptInterface bridge(Activity activity) {
        WebView webView = activity.findViewById(R.id.learning_question_webview);
        return (BYJavaScriptInterface) shadowOf(webView).getJavascriptInterface(BYLearningActivity.JAVASCRIPT_INTERFACE);
    }

    static void press(Activity activity, int buttonId) {
        click(activity.findViewById(buttonId));
    }

    /** A click, then the main looper runs (the start button's binding takes no click before). */
    static void click(View view) {
        view.performClick();
        AppTestSupport.idle();
    }

    static DialogFragment dialog(FragmentActivity activity, String tag) {
        AppTestSupport.idle();
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }
}
