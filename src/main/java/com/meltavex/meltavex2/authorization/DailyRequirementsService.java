package com.meltavex.meltavex2.authorization;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.meltavex.meltavex2.MeltaVex2;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The work due once per calendar day when a screen comes to the front.
 */
public class DailyRequirementsService {

    private static final String LAST_DAY_KEY = "dailyRequirementsDay";

    /**
     * Records the first resume of each day. This build has no daily work beyond the role check,
     * which RoleCheckWorker already runs once a day.
     */
    public static void doDailyRequirements(Activity activity) {
        SharedPreferences preferences = activity.getSharedPreferences(MeltaVex2.packageName, Context.MODE_PRIVATE);
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        if (!today.equals(preferences.getString(LAST_DAY_KEY, null))) {
            preferences.edit().putString(LAST_DAY_KEY, today).apply();
        }
    }
}
