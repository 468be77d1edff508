package com.meltavex.meltavex2.ui.dialog;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.meltavex.meltavex2.log.BYLogSettings;
import com.meltavex.meltavex2.log.BYLogger;

import org.apache.commons.lang3.exception.ExceptionUtils;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Alert dialog whose positive button runs a Callable. The callable runs off the UI thread, one at
 * a time in click order: the callers do database and network work in it and post their view
 * changes to the UI thread themselves (runOnUiThread, fragment transactions). With dismiss set the
 * dialog closes at the click; otherwise it stays until the callable has finished.
 */
public class BYListenerAlertDialog extends BYAlertDialog {

    private static final ExecutorService CALLABLE_EXECUTOR = Executors.newSingleThreadExecutor();

    protected Callable<?> callablePositive;
    protected boolean dismiss = true;

    /**
     * True while the callable of a non-dismissing dialog runs, so a second tap does not run it
     * again.
     */
    private boolean running = false;

    public BYListenerAlertDialog() {
        super();
    }

    public static BYListenerAlertDialog newInstance(final Callable<?> callablePositive,
                                                    final boolean dismiss,
                                                    final boolean cancelable) {

        BYListenerAlertDialog dialog = new BYListenerAlertDialog();
        Bundle args = new Bundle();
        args.putBoolean(KEY_CANCELABLE, cancelable);
        dialog.setArguments(args);
        dialog.callablePositive = callablePositive;
        dialog.dismiss = dismiss;
        return dialog;
    }

    @Override
    protected void performPositiveOnClick(final String id) {

        if (running)
            return;

        notifyEventReceiver(id);

        final Callable<?> callable = this.callablePositive;
        if (callable == null) {
            this.dismiss();
            return;
        }

        final boolean dismissAtClick = this.dismiss;
        if (dismissAtClick)
            this.dismiss();
        else
            running = true;

        CALLABLE_EXECUTOR.execute(new Runnable() {

            @Override
            public void run() {
                try {
                    callable.call();
                } catch (Exception e) {
                    BYLogger.log(BYListenerAlertDialog.class.getName(), BYLogSettings.Module.UI,
                            BYLogSettings.Level.e, "positive callable failed: "
                                    + ExceptionUtils.getStackTrace(e));
                } finally {
                    if (!dismissAtClick) {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {

                            @Override
                            public void run() {
                                running = false;
                                BYListenerAlertDialog.this.dismiss();
                            }
                        });
                    }
                }
            }
        });
    }
}
