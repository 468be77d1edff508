package com.meltavex.meltavex2;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.app.Activity;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Static helpers the screens share: device kind, network state, keyboard height and orientation
 * locking.
 */
public final class BYApplication {

    /** Height in pixels of the soft keyboard as last measured, 0 while it is hidden. */
    private static int keyboardHeight;

    private BYApplication() {
    }

    public static boolean isTablet(Context context) {
        return context.getResources().getBoolean(R.bool.isTablet);
    }

    @SuppressWarnings("deprecation")
    public static boolean isOnline(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Measures the keyboard as the part of the activity's window that the root view does not
     * show.
     */
    public static void setKeyboardHeight(View rootView, Activity activity) {
        Rect visible = new Rect();
        rootView.getWindowVisibleDisplayFrame(visible);
        int screenHeight = activity.getWindow().getDecorView().getRootView().getHeight();
        keyboardHeight = Math.max(0, screenHeight - visible.bottom);
    }

    public static int getKeyboardHeight() {
        return keyboardHeight;
    }

    public static void restrictOrientationChange(AppCompatActivity activity) {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
    }

    public static void allowOrientationChange(AppCompatActivity activity) {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }
}
