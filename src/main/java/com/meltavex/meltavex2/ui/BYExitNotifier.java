package com.meltavex.meltavex2.ui;

/**
 * Remembers, for the life of the process, that the user chose to leave the app, so that each
 * screen returning to the front finishes too.
 */
public class BYExitNotifier {

    private static final BYExitNotifier instance = new BYExitNotifier();

    private volatile boolean exitting;

    private BYExitNotifier() {
    }

    public static BYExitNotifier getInstance() {
        return instance;
    }

    public void doExit(boolean exit) {
        exitting = exit;
    }

    public boolean isExitting() {
        return exitting;
    }
}
