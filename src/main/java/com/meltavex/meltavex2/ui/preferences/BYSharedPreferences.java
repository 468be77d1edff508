/*
 * Adapts the SharedPreferences interface so that preference screens can edit settings held in two
 * places. Reads are routed by key: box probability keys go to the adjuster's cache, and
 * SETTINGS_KEYS and LIST_KEYS go to the settings DAO. The "unlimited per day" switch is derived
 * from a stored -1, username and password come from the user DAO, and everything else comes from
 * the app's preferences file. Writes are collected in a BYEditor; on commit each change passes
 * through write, which stores it where it belongs and mirrors it into the preferences file.
 * Registered listeners are then told about the changed keys on the main thread.
 */
package com.meltavex.meltavex2.ui.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.Nullable;

import com.meltavex.meltavex2.MeltaVex2;
import com.meltavex.meltavex2.R;
import com.meltavex.meltavex2.model.BYUser;
import com.meltavex.meltavex2.ui.BYConfigActivity;
import com.meltavex.meltavex2.ui.BYProbabilityAdjuster;
import com.meltavex.meltavex2.ui.notifications.BYNotificationCenter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The settings store behind the settings screen (BYConfigActivity returns it from
 * getSharedPreferences). The learn settings are ints in the settings table: the box
 * probabilities go through the {@link BYProbabilityAdjuster}, list preferences are stored as the
 * int value of their entry. Username and password are read from the stored user. Every value
 * written is also written to the app's preferences file (named MeltaVex2.packageName), which
 * SharedPreferencesUtil, BYNotificationCenter and ActivityStateHandler read.
 */
public class BYSharedPreferences implements SharedPreferences {

    /**
     * Kept only in the preferences file, and removed from getAll so the screen never lists it.
     */
    private static final String KEY_COOKIE = "sso_cookie";
    private static final String KEY_DEEPLINK_OPEN_SHOP = "deeplink_open_shop";
    private static final String KEY_USERNAME = BYConfigActivity.USER_EMAIL_ADDRESS;
    private static final String KEY_PASSWORD = BYConfigActivity.USER_PASSWORD;
    private static final String KEY_FILECARDS_PER_DAY = "filecards_per_day_longterm";

    /**
     * Cards per day set when "unlimited" is switched off; the screen shows this count while
     * unlimited is on.
     */
    private static final int DEFAULT_FILECARDS_PER_DAY = 30;

    /**
     * Int settings kept in the settings table.
     */
    private static final Set<String> SETTINGS_KEYS = new HashSet<>(Arrays.asList(
            "box_1_days", "box_2_days", "box_3_days", "box_4_days", "box_5_days", "box_6_days",
            "activation_buffer_size", KEY_FILECARDS_PER_DAY));

    /**
     * List settings kept in the settings table as ints: key -> {entries, values}. The preference
     * reads and writes the entry text; the int stored is the value at the entry's position.
     */
    private static final Map<String, int[]> LIST_KEYS = new LinkedHashMap<>();

    static {
        // Entries and values are paired by index. For example, a stored int is matched against the
        // value strings, and the entry at the same position is what the screen shows.
        LIST_KEYS.put("current_learnengine", new int[]{R.array.home_tab_titles, R.array.config_learnengine_values});
        // Some keys share one value array; only their entry arrays differ.
        LIST_KEYS.put("random_order_sequence", new int[]{R.array.config_exam_order_entries, R.array.config_two_values});
        LIST_KEYS.put("twist_question_answer", new int[]{R.array.config_twist_entries, R.array.config_twist_values});
        LIST_KEYS.put("always_show_crib", new int[]{R.array.config_crib_entries, R.array.config_two_values});
        LIST_KEYS.put("video_quality", new int[]{R.array.config_video_quality_entries, R.array.config_learnengine_values});
    }

    private final Context context;
    private final SharedPreferences appPreferences;
    /**
     * A copy-on-write list lets a listener unregister while notifications are running, without a
     * ConcurrentModificationException.
     */
    private final List<OnSharedPreferenceChangeListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Created lazily and kept for the lifetime of this instance, so probability changes pile up in
     * one adjuster until they are committed.
     */
    private BYProbabilityAdjuster probabilityAdjuster;

    public BYSharedPreferences(Context context) {
        // The application context is preferred so a long-lived store does not hold on to an
        // activity; the given context is the fallback.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.appPreferences = this.context.getSharedPreferences(MeltaVex2.packageName, Context.MODE_PRIVATE);
    }

    /**
     * Holds the box probabilities changed through this instance until commitChanges adjusts them
     * to a sum of 100 and saves them.
     */
    public BYProbabilityAdjuster getProbabilityAdjuster() {
        // The data manager is first touched here only when a box probability is read or written.
        if (probabilityAdjuster == null) {
            probabilityAdjuster = new BYProbabilityAdjuster(MeltaVex2.dataManager());
        }
        return probabilityAdjuster;
    }

    /*
     * +-----------------------+ | Own values | +-----------------------+
     */

    /**
     * The session cookie of the school single sign-on, or null.
     */
    public String getCookie() {
        return appPreferences.getString(KEY_COOKIE, null);
    }

    /**
     * A null cookie removes the stored one.
     */
    public void setCookie(String cookie) {
        if (cookie == null) {
            appPreferences.edit().remove(KEY_COOKIE).apply();
        } else {
            appPreferences.edit().putString(KEY_COOKIE, cookie).apply();
        }
    }

    public boolean getDeeplinkOpenShop() {
        return appPreferences.getBoolean(KEY_DEEPLINK_OPEN_SHOP, false);
    }

    public void setDeeplinkOpenShop(boolean openShop) {
        appPreferences.edit().putBoolean(KEY_DEEPLINK_OPEN_SHOP, openShop).apply();
    }

    /*
     * +-----------------------+ | Reading | +-----------------------+
     */

    @Override
    public Map<String, ?> getAll() {
        // Starts from a copy of the preferences file. Table values then overwrite the mirrored
        // copies, so a table row wins over the file, and a key without a row keeps its file value.
        final Map<String, Object> all = new HashMap<>(appPreferences.getAll());
        all.remove(KEY_COOKIE);
        for (String key : SETTINGS_KEYS) {
            final Integer value = loadSetting(key);
            if (value != null) all.put(key, value);
        }
        // Probability keys are always present and include uncommitted changes held by the
        // adjuster.
        for (String key : BYConfigActivity.lmRandomBoxes.keySet()) {
            all.put(key, getProbabilityAdjuster().getCachedValue(key));
        }
        // List settings are added as entry text, matching what getString returns for them.
        for (String key : LIST_KEYS.keySet()) {
            final String value = getString(key, null);
            if (value != null) all.put(key, value);
        }
        return all;
    }

    @Nullable
    @Override
    public String getString(String key, @Nullable String defValue) {
        // With values {"0","1"} and a stored 1, the loop finds "1" at index 1 and returns
        // entries[1]. No row, or a number missing from the values, yields defValue.
        if (LIST_KEYS.containsKey(key)) {
            final Integer value = loadSetting(key);
            final String[] entries = context.getResources().getStringArray(LIST_KEYS.get(key)[0]);
            final String[] values = context.getResources().getStringArray(LIST_KEYS.get(key)[1]);
            if (value != null) {
                for (int i = 0; i < values.length && i < entries.length; i++) {
                    if (values[i].equals(String.valueOf(value))) {
                        return entries[i];
                    }
                }
            }
            return defValue;
        }
        // Read from the user DAO on every call; a missing user or a null field gives defValue.
        if (KEY_USERNAME.equals(key) || KEY_PASSWORD.equals(key)) {
            final BYUser user = MeltaVex2.dataManager().getUserDAO().loadUser();
            if (user == null) {
                return defValue;
            }
            final String value = KEY_USERNAME.equals(key) ? user.getUsername() : user.getPassword();
            return value != null ? value : defValue;
        }
        return appPreferences.getString(key, defValue);
    }

    @Nullable
    @Override
    public Set<String> getStringSet(String key, @Nullable Set<String> defValues) {
        return appPreferences.getStringSet(key, defValues);
    }

    @Override
    public int getInt(String key, int defValue) {
        // Ignores defValue: a picker reads back its own pending change from the adjuster cache.
        if (BYConfigActivity.lmRandomBoxes.containsKey(key)) {
            return getProbabilityAdjuster().getCachedValue(key);
        }
        // For list keys this returns the raw stored int, not the entry text.
        if (SETTINGS_KEYS.contains(key) || LIST_KEYS.containsKey(key)) {
            final Integer value = loadSetting(key);
            return value != null ? value : defValue;
        }
        return appPreferences.getInt(key, defValue);
    }

    @Override
    public long getLong(String key, long defValue) {
        return appPreferences.getLong(key, defValue);
    }

    @Override
    public float getFloat(String key, float defValue) {
        return appPreferences.getFloat(key, defValue);
    }

    @Override
    public boolean getBoolean(String key, boolean defValue) {
        // The switch has no row of its own; it is true exactly when the per-day count is -1, and
        // defValue is returned when there is no count.
        if (BYConfigActivity.LM_LONGTERM_MEMORY_FC_DAY_INF.equals(key)) {
            final Integer perDay = loadSetting(KEY_FILECARDS_PER_DAY);
            return perDay != null ? perDay == -1 : defValue;
        }
        return appPreferences.getBoolean(key, defValue);
    }

    @Override
    public boolean contains(String key) {
        // Reported present whether or not a value was ever saved.
        if (BYConfigActivity.lmRandomBoxes.containsKey(key)) {
            return true;
        }
        if (SETTINGS_KEYS.contains(key) || LIST_KEYS.containsKey(key)) {
            return loadSetting(key) != null;
        }
        if (BYConfigActivity.LM_LONGTERM_MEMORY_FC_DAY_INF.equals(key)) {
            return loadSetting(KEY_FILECARDS_PER_DAY) != null;
        }
        // Both keys count as present exactly when a user is stored.
        if (KEY_USERNAME.equals(key) || KEY_PASSWORD.equals(key)) {
            return MeltaVex2.dataManager().getUserDAO().loadUser() != null;
        }
        return appPreferences.contains(key);
    }

    /**
     * Callers treat null as "no row for this key".
     */
    private Integer loadSetting(String key) {
        return MeltaVex2.dataManager().getSettingsDAO().loadIntegerValue(key);
    }

    /*
     * +-----------------------+ | Writing | +-----------------------+
     */

    @Override
    public Editor edit() {
        // Each call gets a fresh editor with its own pending changes.
        return new BYEditor();
    }

    @Override
    public void registerOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) {
        // A second registration is ignored, so a listener hears each key once.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    @Override
    public void unregisterOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) {
        listeners.remove(listener);
    }

    private void notifyListeners(final List<String> keys) {
        if (listeners.isEmpty() || keys.isEmpty()) {
            return;
        }
        final Runnable notify = new Runnable() {
            @Override
            public void run() {
                // Keys are notified in the order they were first put into the editor, and every
                // listener is called for each key.
                for (String key : keys) {
                    for (OnSharedPreferenceChangeListener listener : listeners) {
                        listener.onSharedPreferenceChanged(BYSharedPreferences.this, key);
                    }
                }
            }
        };
        // Already on the main thread, listeners run before commit returns. From any other thread
        // they are posted, so they run later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            notify.run();
        } else {
            new Handler(Looper.getMainLooper()).post(notify);
        }
    }

    /**
     * Writes one value to its store and returns the keys whose shown value changed.
     */
    private List<String> write(String key, Object value, SharedPreferences.Editor appEditor) {
        final List<String> changed = new ArrayList<>();
        // Returning before the mirror step also keeps these values out of the preferences file.
        if (KEY_USERNAME.equals(key) || KEY_PASSWORD.equals(key)) {
            // The account is changed only through the server; the screen only shows it.
            return changed;
        }
        // Reported as changed even when the value written equals the old one.
        changed.add(key);

        // Each branch requires the matching value type; with any other type the key skips the
        // table and is only mirrored into the file.
        if (BYConfigActivity.lmRandomBoxes.containsKey(key) && value instanceof Integer) {
            getProbabilityAdjuster().changeProbability(key, (Integer) value);
        } else if (SETTINGS_KEYS.contains(key) && value instanceof Integer) {
            MeltaVex2.dataManager().getSettingsDAO().saveValue((Integer) value, key);
        } else if (LIST_KEYS.containsKey(key) && value instanceof String) {
            final String[] entries = context.getResources().getStringArray(LIST_KEYS.get(key)[0]);
            final String[] values = context.getResources().getStringArray(LIST_KEYS.get(key)[1]);
            // The entry text is expected; a value string is taken as well.
            int position = Arrays.asList(entries).indexOf(value);
            if (position < 0) {
                position = Arrays.asList(values).indexOf(value);
            }
            // Guards against an entry found beyond the end of a shorter values array.
            if (position >= 0 && position < values.length) {
                MeltaVex2.dataManager().getSettingsDAO().saveValue(Integer.parseInt(values[position]), key);
            }
        } else if (BYConfigActivity.LM_LONGTERM_MEMORY_FC_DAY_INF.equals(key) && value instanceof Boolean) {
            final Integer perDay = loadSetting(KEY_FILECARDS_PER_DAY);
            // Turning the switch on saves -1. Turning it off restores 30 only when there was no
            // count or the count was -1, so a real count such as 45 is kept.
            if ((Boolean) value) {
                MeltaVex2.dataManager().getSettingsDAO().saveValue(-1, KEY_FILECARDS_PER_DAY);
            } else if (perDay == null || perDay == -1) {
                MeltaVex2.dataManager().getSettingsDAO().saveValue(DEFAULT_FILECARDS_PER_DAY, KEY_FILECARDS_PER_DAY);
            }
            // The per-day key is reported too, so a picker showing the count refreshes.
            changed.add(KEY_FILECARDS_PER_DAY);
        } else if (BYConfigActivity.GET_NOTIFICATIONS.equals(key) && value instanceof Boolean) {
            if ((Boolean) value) {
                // The time is split at ":", so "19:30" sets hour 19 and minute 30. Without a
                // stored time, the resource default is parsed.
                final String time = appPreferences.getString(BYConfigActivity.GET_NOTIFICATIONS_TIME,
                        context.getString(R.string.default_notification_time));
                final String[] parts = time.split(":");
                BYNotificationCenter.setNotificationTime(Integer.parseInt(parts[0]),
                        Integer.parseInt(parts[1]), context);
            } else {
                // Switching reminders off cancels the scheduled alarm, and the receiver also
                // checks the flag itself.
                BYNotificationCenter.cancelNotification(context);
            }
        }

        // Every key that gets this far is mirrored under the same name, so the classes reading
        // only the preferences file see the new value.
        if (value instanceof Integer) {
            appEditor.putInt(key, (Integer) value);
        } else if (value instanceof String) {
            appEditor.putString(key, (String) value);
        } else if (value instanceof Boolean) {
            appEditor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Long) {
            appEditor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            appEditor.putFloat(key, (Float) value);
        } else if (value instanceof Set) {
            //noinspection unchecked
            appEditor.putStringSet(key, (Set<String>) value);
        } else {
            // A null value, which is what remove leaves, or an unknown type deletes the key from
            // the file; table rows stay.
            appEditor.remove(key);
        }
        return changed;
    }

    /**
     * Collects the changes and writes them on commit or apply. A removed key is removed from the
     * app's preferences file only; the settings table keeps its rows.
     */
    private class BYEditor implements Editor {

        /**
         * Insertion order is kept. A repeated put for the same key replaces the value but keeps
         * its first position.
         */
        private final Map<String, Object> changes = new LinkedHashMap<>();
        private boolean clear = false;

        @Override
        public Editor putString(String key, @Nullable String value) {
            changes.put(key, value);
            return this;
        }

        @Override
        public Editor putStringSet(String key, @Nullable Set<String> values) {
            changes.put(key, values);
            return this;
        }

        @Override
        public Editor putInt(String key, int value) {
            changes.put(key, value);
            return this;
        }

        @Override
        public Editor putLong(String key, long value) {
            changes.put(key, value);
            return this;
        }

        @Override
        public Editor putFloat(String key, float value) {
            changes.put(key, value);
            return this;
        }

        @Override
        public Editor putBoolean(String key, boolean value) {
            changes.put(key, value);
            return this;
        }

        @Override
        public Editor remove(String key) {
            // A null value marks a removal that write turns into appEditor.remove.
            changes.put(key, null);
            return this;
        }

        @Override
        public Editor clear() {
            // Like the standard editor, clear is applied before the pending changes, whatever the
            // call order. It empties the preferences file, cookie included, but not the settings
            // table.
            clear = true;
            return this;
        }

        @Override
        public boolean commit() {
            final SharedPreferences.Editor appEditor = appPreferences.edit();
            // Clearing first means the values put in this same editor survive it.
            if (clear) {
                appEditor.clear();
            }
            final List<String> changedKeys = new ArrayList<>();
            for (Map.Entry<String, Object> change : changes.entrySet()) {
                changedKeys.addAll(write(change.getKey(), change.getValue(), appEditor));
            }
            // The table writes have already happened; the return value reflects only the file
            // write, and listeners are notified even when it failed.
            final boolean written = appEditor.commit();
            notifyListeners(changedKeys);
            return written;
        }

        @Override
        public void apply() {
            // Unlike the standard apply, this runs synchronously on the caller's thread, database
            // writes included, and the result is dropped.
            commit();
        }
    }
}
