package com.meltavex.meltavex2.persistence.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.meltavex.meltavex2.R;
import com.meltavex.meltavex2.model.BYSetting;
import com.meltavex.meltavex2.persistence.db.BYDatabaseHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The user's settings: int values by key. A key that was never saved answers its default: the
 * learn method settings the app reads, and default_force_new_sync = 1 until the first sync has
 * finished.
 */
public class BYSettingsDAO extends BYAbstractDAO {

    private final Map<String, Integer> defaults = new HashMap<>();

    public BYSettingsDAO(BYDatabaseHelper helper, Context context) {
        super(helper);
        defaults.put("current_learnengine", 0);
        defaults.put("random_order_sequence", 0);
        // 1 = question first, 0 = twisted
        defaults.put("twist_question_answer", 1);
        defaults.put("always_show_crib", 0);
        // index 0 low, 1 mid, 2 high
        defaults.put("video_quality", 0);
        defaults.put("default_force_new_sync", 1);
        // probabilities (percent) of boxes 1..6 in the random learn method; they sum to 100
        defaults.put("box_1_prob", 40);
        defaults.put("box_2_prob", 25);
        defaults.put("box_3_prob", 15);
        defaults.put("box_4_prob", 10);
        defaults.put("box_5_prob", 6);
        defaults.put("box_6_prob", 4);
        // cards of one random session
        defaults.put("activation_buffer_size", 20);
        // new cards per day in the long-term method; -1 = unlimited
        defaults.put("filecards_per_day_longterm", 30);
        int[] boxDays = {
                R.integer.default_learnmethod_longterm_memory_box1,
                R.integer.default_learnmethod_longterm_memory_box2,
                R.integer.default_learnmethod_longterm_memory_box3,
                R.integer.default_learnmethod_longterm_memory_box4,
                R.integer.default_learnmethod_longterm_memory_box5,
                R.integer.default_learnmethod_longterm_memory_box6
        };
        for (int i = 0; i < boxDays.length; i++) {
            defaults.put("box_" + (i + 1) + "_days", context.getResources().getInteger(boxDays[i]));
        }
    }

    /** The int saved under the key, else its default; null for an unknown key never saved. */
    public Integer loadIntegerValue(String key) {
        Cursor c = db().rawQuery("SELECT int_value FROM setting WHERE setting_key = ? AND deleted = 0",
                args(key));
        try {
            if (c.moveToFirst() && !c.isNull(0)) {
                return c.getInt(0);
            }
        } finally {
            c.close();
        }
        return defaults.get(key);
    }

    /**
     * The settings changed here since the last upload; default_force_new_sync is this device's
     * own and stays here.
     */
    public List<BYSetting> loadChangedSettings() {
        List<BYSetting> settings = new ArrayList<>();
        Cursor c = db().rawQuery("SELECT * FROM setting WHERE changed = 1 AND deleted = 0 AND setting_key != ?",
                args("default_force_new_sync"));
        try {
            while (c.moveToNext()) {
                BYSetting setting = new BYSetting();
                setting.setSettingId(getLong(c, "setting_id"));
                setting.setKey(getString(c, "setting_key"));
                setting.setValue(c.isNull(c.getColumnIndexOrThrow("int_value")) ? null : getInt(c, "int_value"));
                readSyncColumns(c, setting);
                settings.add(setting);
            }
        } finally {
            c.close();
        }
        return settings;
    }

    /** Stores a downloaded setting, unless the key has changes here not yet uploaded. */
    public void storeSetting(BYSetting setting) {
        ContentValues values = new ContentValues();
        values.put("int_value", setting.getValue());
        putSyncColumns(values, setting);
        if (queryLong("SELECT COUNT(*) FROM setting WHERE setting_key = ?", args(setting.getKey())) == 0) {
            values.put("setting_key", setting.getKey());
            db().insertOrThrow("setting", null, values);
        } else {
            db().update("setting", values, "setting_key = ? AND changed = 0", args(setting.getKey()));
        }
    }

    /** Saves the value under the key, marked for the next upload. */
    public void saveValue(int value, String key) {
        ContentValues values = new ContentValues();
        values.put("int_value", value);
        values.put("changed", 1);
        values.put("deleted", 0);
        values.put("last_modified", System.currentTimeMillis());
        if (db().update("setting", values, "setting_key = ?", args(key)) == 0) {
            values.put("setting_key", key);
            db().insertOrThrow("setting", null, values);
        }
    }
}
