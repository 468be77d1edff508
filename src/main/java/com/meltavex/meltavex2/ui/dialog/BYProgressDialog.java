/*
 * Wraps the platform progress dialog so a caller sets its message, cancel behaviour and style in
 * one constructor call.
 */
package com.meltavex.meltavex2.ui.dialog;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

/**
 * Progress dialog with its message, cancelable flag and style (ProgressDialog.STYLE_SPINNER or
 * STYLE_HORIZONTAL) fixed at construction.
 */
public class BYProgressDialog extends ProgressDialog {

    public BYProgressDialog(final Activity activity, final String message, final boolean cancelable,
                            final int style) {
        // The cast selects the Context constructor instead of calling this one again.
        this((Context) activity, message, cancelable, style);
    }

    public BYProgressDialog(final Context context, final String message, final boolean cancelable,
                            final int style) {
        super(context);
        setMessage(message);
        setCancelable(cancelable);
        // Touches outside never close the dialog, even when cancelable lets the back key do so.
        setCanceledOnTouchOutside(false);
        setProgressStyle(style);
    }
}
