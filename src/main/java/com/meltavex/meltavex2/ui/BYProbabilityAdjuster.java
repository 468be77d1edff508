package com.meltavex.meltavex2.ui;

import com.meltavex.meltavex2.persistence.db.BYDataManager;

/**
 * An instance of {@link BYProbabilityAdjuster} can adjust a row of integer values
 * so that they always match a certain sum. And it will persist the changes. It
 * uses the settings of the {@link BYDataManager} to read the current values, make the changes and
 * then commit the changes. If there's anything special to consider when changing
 * values, change them at the end of {@link BYProbabilityAdjuster#commitChanges(int)}.
 */
public class BYProbabilityAdjuster {

    public static final int ADJUSTMETHOD_EQUAL_DISTRIBUTION = 0;

    private static final String[] databaseKeys;
    private static final int MIN_VALUE = 1;
    private static final int MAX_VALUE = 95;

    static {
        // Position i is taken as the key whose lmRandomBoxes index is i + 1. This holds only if
        // the map has exactly six entries and iterates in index order.
        databaseKeys = new String[6];
        BYConfigActivity.lmRandomBoxes.keySet().toArray(databaseKeys);
    }

    private BYDataManager dataManager;

    private Integer[] oldValues;
    private Integer[] newValues;
    private Integer[] changedValues;

    public BYProbabilityAdjuster(BYDataManager manager) {
        this.dataManager = manager;
        init();
    }

    private void init() {
        oldValues = new Integer[6];
        for (int i = 0; i < 6; i++) {
            oldValues[i] = this.dataManager.getSettingsDAO().loadIntegerValue(databaseKeys[i]);
        }
        changedValues = new Integer[6];
        newValues = new Integer[6];
    }

    /**
     * Makes the change available through {@link #getCachedValue(String)}.
     * The values are adjusted to match a sum of 100 and saved to the settings by a
     * call to {@link #commitChanges(int)}.
     * @param key the settings key of the value to change
     * @param newValue the new value for that key
     */
    public void changeProbability(String key, int newValue) {
        int index = BYConfigActivity.lmRandomBoxes.get(key);
        // Indexes in lmRandomBoxes are 1-based.
        changedValues[index -1] = newValue;
    }

    /**
     * Retrieve the cached changes from a call to {@link #changeProbability(String, int)}.
     * @param key the settings key of the changed value
     */
    public int getCachedValue(String key) {
        return getNewValues()[BYConfigActivity.lmRandomBoxes.get(key) - 1];
    }

    /**
     * Adjusts the values and persists the changes.
     */
    public void commitChanges() {
        commitChanges(ADJUSTMETHOD_EQUAL_DISTRIBUTION);
    }

    /**
     * Adjusts and writes the changes from a call to {@link #changeProbability(String, int)}
     * using the specified adjustment method. Unknown methods are ignored.
     * @param adjustWith the adjusting method
     */
    public void commitChanges(int adjustWith) {
        switch (adjustWith) {
            case ADJUSTMETHOD_EQUAL_DISTRIBUTION:
                distributeEqually();
                break;
            default:
                // An unknown method returns before anything is saved, and the cached changes
                // remain.
                return;
        }
        for (int i = 0; i < newValues.length; i++) {
            if (newValues[i] != null) {
                dataManager.getSettingsDAO().saveValue(newValues[i], databaseKeys[i]);
            }
        }
        // Reloads the saved values and drops all cached changes.
        init();
    }

    /**
     * Scales the values to a sum of 100 with each kept between MIN_VALUE and MAX_VALUE, then fixes
     * rounding drift one step at a time. Example: 30,30,30,5,5,5 (sum 105) scales by 0.952 and
     * truncates to 28,28,28,4,4,4 (sum 96). The remaining 4 go to the first four values, giving
     * 29,29,29,5,4,4.
     */
    private void distributeEqually() {
        // get the current values
        newValues = getNewValues();
        //get the sum of all values
        int sum = sumOfArray(newValues);
        // if the sum equals 100, then there's nothing to do
        if (sum == 100) {
            // newValues already holds the merged values here, so commitChanges still saves them.
            return;
        }
        // calculate the weight gain of every value per sum point
        float factor = 100f / sum;
        int tmpSum = 0;
        // distribute resulting new values around
        for (int i = 0; i < oldValues.length; i++) {
            int value = (int)(newValues[i] * factor);
            value = value < MIN_VALUE ? MIN_VALUE : value;
            newValues[i] = value;
            tmpSum += value;
        }
        // we possibly got new sum of different size than 100
        // so adjust these differences
        int diff = 100 - tmpSum;
        // Steps go round-robin from the front and skip values already at MIN_VALUE. The loop ends
        // because six values at the minimum sum to far less than 100.
        while (diff < 0) {
            for (int i = 0; i < newValues.length && diff != 0; i++) {
                if (newValues[i] > MIN_VALUE) {
                    newValues[i] = newValues[i] - 1;
                    diff++;
                }
            }
        }
        while (diff > 0) {
            for (int i = 0; i < newValues.length && diff != 0; i++) {
                if (newValues[i] < MAX_VALUE) {
                    newValues[i] = newValues[i] + 1;
                    diff--;
                }
            }
        }
    }

    private Integer[] getNewValues() {
        Integer[] values = new Integer[6];
        for (int i = 0; i < 6; i++) {
            values[i] = changedValues[i] != null ? changedValues[i] : oldValues[i];
        }
        return values;
    }

    private int sumOfArray(Integer[] array) {
        int sum = 0;
        for (int i = 0; i < array.length; i++) {
            sum += array[i];
        }
        return sum;
    }

}
