/*
 * Exercises the settings screen through ShopUi helpers: list entries, number pickers and
 * checkboxes, some nested under the random and long-term sub-screens. The first test checks where
 * each value is stored and that a reopened screen shows it as summary. The second checks that box
 * probabilities are scaled back to a sum of 100 when the screen pauses, and that long-term days
 * must not descend. The third checks that a rejected list choice keeps the old value, and that a
 * picker made non-persistent still shows its value after recreation. sixBoxes, summary and
 * summaries read stored values and summaries back for the assertions.
 */
package com.meltavex.meltavex2.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.DialogPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.widget.ListView;

import com.meltavex.meltavex2.AppTestSupport;
import com.meltavex.meltavex2.MeltaVex2;
import com.meltavex.meltavex2.R;
import com.meltavex.meltavex2.persistence.SharedPreferencesUtil;
import com.meltavex.meltavex2.ui.BYConfigActivity;
import com.meltavex.meltavex2.ui.BYListActivity;
import com.meltavex.meltavex2.ui.preferences.BYSharedPreferences;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The settings screen: each value is stored where the app reads it and shown as summary. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Keys of the sub-screens that the helpers open to reach nested preferences; null means the
     * top level.
     */
    private static final String RANDOM = "learnmethod_random";
    private static final String LONGTERM = "learnmethod_longterm";

    @Test
    public void settingsFromTheDrawerStoreEachValueAndShowItAsSummary() {
        AppTestSupport.storeDemoUser();
        BYListActivity catalog = Robolectric.buildActivity(BYListActivity.class).setup().get();
        Intent intent = AppTestSupport.fromDrawer(catalog, R.id.menu_settings);
        assertEquals(BYConfigActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<BYConfigActivity> controller = Robolectric.buildActivity(BYConfigActivity.class, intent).setup();
        BYConfigActivity config = controller.get();
        // The username summary comes from the stored demo user; the password summary is masked.
        assertEquals("demo@school.example", summary(config, "username"));
        assertEquals("********", summary(config, "password"));

        ShopUi.pickEntry(config, "current_learnengine", "Exam");
        ShopUi.pickEntry(config, "random_order_sequence", "Random");
        ShopUi.pickEntry(config, "twist_question_answer", "Answer first");
        ShopUi.pickEntry(config, "always_show_crib", "Always show");
        ShopUi.pickEntry(config, "video_quality", "High");
        ShopUi.pickNumber(config, RANDOM, "activation_buffer_size", 35);
        ShopUi.pickNumber(config, LONGTERM, "box_6_days", 90);
        ShopUi.pickNumber(config, LONGTERM, "filecards_per_day_longterm", 50);
        assertEquals("50 cards", summary(config, "filecards_per_day_longterm"));
        ShopUi.pickNumber(config, null, "filecard_zoom", 120);
        ShopUi.tapPreference(config, null, "autosync_wlan");
        // unlimited cards per day: stored as -1, the count is locked
        ShopUi.tapPreference(config, LONGTERM, "filecards_per_day_infinite");
        // The count key itself now holds -1, overwriting the 50 picked just before.
        assertEquals(Integer.valueOf(-1), MeltaVex2.dataManager().getSettingsDAO().loadIntegerValue("filecards_per_day_longterm"));
        assertFalse(config.findPreference("filecards_per_day_longterm").isEnabled());
        // where the app reads them: learning (settings table), video player and card pages, card zoom, autosync
        assertEquals(Integer.valueOf(2), MeltaVex2.dataManager().getSettingsDAO().loadIntegerValue("current_learnengine"));
        assertEquals(2, new BYSharedPreferences(config).getInt("video_quality", 0));
        assertEquals(120, new SharedPreferencesUtil(config).getFilecardZoom());
        assertTrue(new SharedPreferencesUtil(config).isAutosyncWlanOnly());
        // The first screen is destroyed before reopening, so the new screen has to read every
        // value from storage.
        controller.pause().stop().destroy();

        BYConfigActivity reopened = Robolectric.buildActivity(BYConfigActivity.class).setup().get();
        // The card count shows "30 cards", not the 50 picked before unlimited was ticked.
        assertEquals(Arrays.asList("Exam", "Random", "Answer first", "Always show", "High", "35 cards",
                        "90 days", "30 cards", "120%"),
                summaries(reopened, "current_learnengine", "random_order_sequence", "twist_question_answer",
                        "always_show_crib", "video_quality", "activation_buffer_size", "box_6_days",
                        "filecards_per_day_longterm", "filecard_zoom"));
        assertTrue(((CheckBoxPreference) reopened.findPreference("filecards_per_day_infinite")).isChecked());
        assertTrue(((CheckBoxPreference) reopened.findPreference("autosync_wlan")).isChecked());
        // the list dialog marks the stored choice
        ShopUi.tapPreference(reopened, null, "video_quality");
        Dialog qualities = ((DialogPreference) reopened.findPreference("video_quality")).getDialog();
        // The checked row is position 2, the same index stored for "High" above.
        assertEquals(2, ((ListView) qualities.findViewById(android.R.id.list)).getCheckedItemPosition());
        qualities.dismiss();
        // unticking unlimited gives a count back
        ShopUi.tapPreference(reopened, LONGTERM, "filecards_per_day_infinite");
        assertTrue(reopened.findPreference("filecards_per_day_longterm").isEnabled());
        // Unticking restores 30 cards, not the 50 picked earlier.
        assertEquals("30 cards", summary(reopened, "filecards_per_day_longterm"));
    }

    @Test
    public void boxProbabilitiesKeepASumOfHundredAndLongTermDaysMayNotDescend() {
        AppTestSupport.storeDemoUser();
        ActivityController<BYConfigActivity> controller = Robolectric.buildActivity(BYConfigActivity.class).setup();
        BYConfigActivity config = controller.get();

        ShopUi.pickNumber(config, RANDOM, "box_1_prob", 70);
        assertEquals("70 %", summary(config, "box_1_prob"));
        // leaving the screen scales the six (70, 25, 15, 10, 6, 4) back to a sum of 100
        controller.pause();
        // The six values sum to 130 before the pause and 54 + 20 + 12 + 7 + 4 + 3 = 100 after it.
        // These exact values are pinned, so any change to the scaling must still produce them.
        assertEquals(Arrays.asList(54, 20, 12, 7, 4, 3), sixBoxes("box_%d_prob"));
        // Resuming lets the same screen take the picks that follow.
        controller.resume();

        // equal neighbours are allowed
        ShopUi.pickNumber(config, LONGTERM, "box_3_days", 3);
        // Box 3 set to 3 equals box 2, and no error note appears.
        assertNull(config.getFragmentManager().findFragmentByTag("error_longertm_days_not_ascending"));
        assertEquals(Arrays.asList(1, 3, 3, 14, 30, 60), sixBoxes("box_%d_days"));
        // fewer days than the box before: the note, and all six back to their defaults
        ShopUi.pickNumber(config, LONGTERM, "box_4_days", 2);
        assertNotNull(config.getFragmentManager().findFragmentByTag("error_longertm_days_not_ascending"));
        // Box 3 goes back to 7 as well, so the earlier accepted change is undone with the rest.
        assertEquals(Arrays.asList(1, 3, 7, 14, 30, 60), sixBoxes("box_%d_days"));
        assertEquals(Arrays.asList("1 day", "3 days", "7 days", "14 days", "30 days", "60 days"),
                summaries(config, "box_1_days", "box_2_days", "box_3_days", "box_4_days", "box_5_days", "box_6_days"));
    }

    @Test
    public void aRejectedListEntryKeepsTheValueAndAPickerThatKeepsNoValueSurvivesRecreation() {
        AppTestSupport.storeDemoUser();
        ActivityController<BYConfigActivity> controller = Robolectric.buildActivity(BYConfigActivity.class).setup();
        BYConfigActivity config = controller.get();
        ShopUi.pickEntry(config, "video_quality", "Medium");
        // The listener returns false for "High", which rejects that change.
        config.findPreference("video_quality").setOnPreferenceChangeListener((preference, value) -> !"High".equals(value));
        ShopUi.pickEntry(config, "video_quality", "High");
        // The rejected pick leaves the stored value at "Medium".
        assertEquals("Medium", ((ListPreference) config.findPreference("video_quality")).getValue());

        ShopUi.pickNumber(config, null, "filecard_zoom", 120);
        // 120 was already stored before persistence was turned off, and the recreated screen still
        // shows it as "120%".
        config.findPreference("filecard_zoom").setPersistent(false);
        controller.recreate();
        assertEquals("120%", summary(controller.get(), "filecard_zoom"));
    }

    /** The stored settings of boxes 1 to 6. */
    private static List<Integer> sixBoxes(String keyFormat) {
        List<Integer> values = new ArrayList<>();
        for (int box = 1; box <= 6; box++) {
            // keyFormat holds a %d that is replaced by the box number 1 to 6.
            values.add(MeltaVex2.dataManager().getSettingsDAO().loadIntegerValue(String.format(keyFormat, box)));
        }
        return values;
    }

    private static String summary(BYConfigActivity config, String key) {
        Preference preference = config.findPreference(key);
        // A preference with no summary yields null instead of throwing.
        return preference.getSummary() == null ? null : preference.getSummary().toString();
    }

    private static List<String> summaries(BYConfigActivity config, String... keys) {
        List<String> summaries = new ArrayList<>();
        for (String key : keys) {
            summaries.add(summary(config, key));
        }
        return summaries;
    }
}
