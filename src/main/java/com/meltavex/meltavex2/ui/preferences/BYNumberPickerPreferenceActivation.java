package com.meltavex.meltavex2.ui.preferences;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Picker for the number of cards power learning keeps active at a time (activation_buffer_size),
 * stored in the settings table through BYSharedPreferences.
 */
public class BYNumberPickerPreferenceActivation extends BYNumberPickerPreference {

    public BYNumberPickerPreferenceActivation(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
