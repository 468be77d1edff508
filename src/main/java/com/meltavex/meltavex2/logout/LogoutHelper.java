package com.meltavex.meltavex2.logout;

import android.content.Context;
import android.content.Intent;

/**
 * Restarts the app at its launcher screen in a fresh process.
 */
public class LogoutHelper {

    public static void restartApp(Context context) {
        final Intent intent = context.getPackageManager()
                .getLaunchIntentForPackage(context.getPackageName());
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
        // The calling process may be in a broken state (it is used as the crash handler), so it
        // ends here and the started screen comes up in a new one.
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
