package com.meltavex.meltavex2.iap;

import android.content.Context;
import android.content.SharedPreferences;

import com.meltavex.meltavex2.MeltaVex2;
import com.meltavex.meltavex2.R;
import com.meltavex.meltavex2.cloud.BYRESTConnector;

import org.apache.commons.lang3.StringUtils;

/**
 * Server calls of the bundle app's in-app offers.
 */
public class BYIAPService {

    /**
     * Has the server share the bundle app's demo lesson, named by R.string.bundleapp_iap_hashcode,
     * into the stored user's account: GET /User/{cloudId}/IAP/android/shareBundleAppDemoLesson/<hash>.
     * Marks it shared ("productShared") on success. Without a hashcode (as in this build) there
     * is nothing to share.
     */
    public void shareBundleAppDemoLesson() throws Exception {
        Context context = MeltaVex2.applicationContext;
        String hashcode = context.getString(R.string.bundleapp_iap_hashcode);
        if (StringUtils.isEmpty(hashcode)) {
            return;
        }
        BYRESTConnector connector = BYRESTConnector.getInstance(context);
        connector.setDefaultUser(MeltaVex2.dataManager().getUserDAO().loadUser());
        connector.requestResourceFromUserService(Object.class,
                "IAP/android/shareBundleAppDemoLesson/" + hashcode, null, false, true);

        SharedPreferences preferences = context.getSharedPreferences(MeltaVex2.packageName, Context.MODE_PRIVATE);
        preferences.edit().putBoolean("productShared", true).apply();
    }
}
