package com.meltavex.meltavex2.ui.dialog;

/**
 * Implemented by activities that react to the buttons of their alert dialogs. A dialog reports a
 * click only for buttons that were given an id.
 */
public interface BYDialogEventReceiver {

    void onButtonClick(String id);
}
