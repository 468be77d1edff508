/*
 * Static helpers for Android views and activities: faking a tap on a view, pinning or freeing the
 * screen orientation, ending the app, checking for landscape, tinting drawables and converting
 * pixels. An orientation set by lockOrientation stays in force until unlockOrientation resets it
 * to unspecified.
 */
package com.meltavex.meltavex2.ui.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.graphics.drawable.DrawableCompat;

import com.meltavex.meltavex2.ui.BYExitNotifier;

public class BYViewUtil {

    /**
     * Dispatches a down event and then an up event at the same point in the view's own
     * coordinates, so the view handles them as one tap; the up event takes a fresh downTime and an
     * eventTime 100 ms later.
     */
    public static void simulateTapOnWebviewToShowKeyboard(Context context, View webView, float x, float y) {
        long downTime = SystemClock.uptimeMillis();
        long eventTime = SystemClock.uptimeMillis();
        MotionEvent motionEventDown = MotionEvent.obtain(downTime, eventTime, MotionEvent.ACTION_DOWN, x, y, 1);
        MotionEvent motionEventUp = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis() + 100, MotionEvent.ACTION_UP, x, y, 1);
        webView.dispatchTouchEvent(motionEventDown);
        webView.dispatchTouchEvent(motionEventUp);
    }

    /**
     * Locks the screen in the current orientation.
     *
     * @param activity The activity
     */
    public static void lockOrientation(Activity activity) {
        if (activity == null)
            return;
        // Any value other than portrait or landscape, such as undefined, falls to default and
        // leaves the orientation free.
        switch (activity.getResources().getConfiguration().orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                // portrait mode...
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                // landscape mode...
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                break;
            default:
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
    }

    /**
     * Used to unlocks a screen
     *
     * @param activity The activity
     */
    public static void unlockOrientation(Activity activity) {
        if (activity == null)
            return;
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    /**
     * Shuts down whole app
     *
     * @param activity an activity, used to finish it
     */
    public static void exit(Activity activity) {
        // Listeners are notified before the activity finishes; finishAffinity also closes the
        // task's other activities on API 16 and up, and System.exit then kills the process, so no
        // code after it runs.
        BYExitNotifier.getInstance().doExit(true);
        activity.finish();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            activity.finishAffinity();
        System.exit(0);
    }

    /**
     * @param activity Either an activity
     * @return if layout is in landscape mode returns true
     */
    public static boolean isLandscape(Activity activity) {
        // Any orientation other than landscape yields false; a null activity throws.
        return activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static Drawable tintItemIcon(Context context, Drawable drawable, int id) {
        if (drawable != null) {
            // wrap returns a drawable that can carry the tint, so callers must use the returned
            // object; id is a color resource, not a color value.
            Drawable icon = DrawableCompat.wrap(drawable);
            Resources res = context.getResources();
            DrawableCompat.setTint(icon, res.getColor(id));
            return icon;
        } else {
            return null;
        }
    }

    public static int pxToDp(float input) {
        // Uses the system display density rather than a context's; for example, 301 px at density
        // 2.0 gives 150.5, which rounds to 151.
        return Math.round(input / Resources.getSystem().getDisplayMetrics().density);
    }
}
