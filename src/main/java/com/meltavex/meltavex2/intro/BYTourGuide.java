package com.meltavex.meltavex2.intro;

import android.app.Activity;

/**
 * Guided tours over the catalog, learn selection and preview screens. Tours are off in this build
 * (BuildConfig.SHOW_INTRO_TOUR and SHOW_IHK_TOUR are false), so every tour step does nothing.
 */
public class BYTourGuide {

    private static final BYTourGuide INSTANCE = new BYTourGuide();

    public static BYTourGuide getInstance() {
        return INSTANCE;
    }

    public void startIHKTour(Activity activity) {
    }

    public void startCategorylistTour(Activity activity) {
    }

    public void startLessonlistTour(Activity activity) {
    }

    public void startFilecardlistTour(Activity activity) {
    }

    public void startNewLearnAndEditTour(Activity activity) {
    }

    public void startLearnSelectionTour(Activity activity) {
    }

    public void startFilecardPreviewTour(Activity activity) {
    }

    public void finishTour(Activity activity) {
    }
}
