package com.meltavex.meltavex2.shop;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.app.Dialog;
import android.preference.DialogPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.ads.InterstitialAd;
import com.meltavex.meltavex2.AppTestSupport;
import com.meltavex.meltavex2.R;
import com.meltavex.meltavex2.learning.LearningData;
import com.meltavex.meltavex2.model.BYCategory;
import com.meltavex.meltavex2.model.BYLesson;

import java.lang.reflect.Field;
import java.util.List;

/** What the shop, ad, settings and survey tests set up, read and press. */
final class ShopUi {

    private ShopUi() {
    }

    /** A category with five text cards, chosen for learning with the learn method. */
    static BYCategory learnableCategory(int learnMethodId) {
        BYCategory category = LearningData.category("History");
        BYLesson lesson = LearningData.lesson(category, "Rome");
        for (int i = 0; i < 5; i++) {
            LearningData.text(lesson, "question " + i, "answer " + i);
        }
        LearningData.select(category, learnMethodId, lesson);
        return category;
    }

    /** The interstitial the screen asked for (its field), or null. */
    static InterstitialAd interstitial(Activity activity) throws ReflectiveOperationException {
        Field field = activity.getClass().getDeclaredField("mInterstitialAd");
        field.setAccessible(true);
        return (InterstitialAd) field.get(activity);
    }

    /** The texts of the shown dialog fragment with this tag; fails when none is shown. */
    static List<String> dialog(FragmentActivity activity, String tag) {
        AppTestSupport.idle();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull("no dialog " + tag, dialog);
        return AppTestSupport.texts(dialog.getDialog().getWindow().getDecorView());
    }

    static void pressInDialog(FragmentActivity activity, String tag, String button) {
        AppTestSupport.idle();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        AppTestSupport.tap(dialog.getDialog().getWindow().getDecorView(), button);
    }

    /** Taps the preference in the screen (or sub-screen) that lists it, as the user would. */
    static void tapPreference(PreferenceActivity activity, String screenKey, String key) {
        PreferenceScreen screen = screenKey == null ? activity.getPreferenceScreen()
                : (PreferenceScreen) activity.findPreference(screenKey);
        Preference preference = activity.findPreference(key);
        for (int i = 0; i < screen.getRootAdapter().getCount(); i++) {
            if (screen.getRootAdapter().getItem(i) == preference) {
                screen.onItemClick(null, null, i, 0);
                AppTestSupport.idle();
                return;
            }
        }
        fail(key + " is not shown");
    }

    /** Types the number into a number picker preference's dialog and presses OK. */
    static void pickNumber(PreferenceActivity activity, String screenKey, String key, int value) {
        tapPreference(activity, screenKey, key);
        Dialog dialog = ((DialogPreference) activity.findPreference(key)).getDialog();
        View content = dialog.getWindow().getDecorView();
        ((EditText) content.findViewById(R.id.numberpicker_edit_text)).setText(String.valueOf(value));
        content.findViewById(R.id.positive_button).performClick();
        AppTestSupport.idle();
    }

    /** Taps the entry in a list preference's dialog. */
    static void pickEntry(PreferenceActivity activity, String key, String entry) {
        tapPreference(activity, null, key);
        ListView list = ((DialogPreference) activity.findPreference(key)).getDialog()
                .findViewById(android.R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (entry.equals(list.getAdapter().getItem(i).toString())) {
                list.performItemClick(null, i, i);
                AppTestSupport.idle();
                return;
            }
        }
        fail(entry + " is not offered for " + key);
    }
}
