package com.meltavex.meltavex2.ui.preferences;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Picker for one of the six box probabilities of power learning (box_1_prob..box_6_prob). The
 * value is persisted through BYSharedPreferences, which hands it to the probability adjuster; the
 * adjuster brings the six back to a sum of 100 when the settings screen commits on pause.
 */
public class BYNumberPickerPreferencePowerlevel extends BYNumberPickerPreference {

    public BYNumberPickerPreferencePowerlevel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
