/*
 * Edits an integer preference in a custom dialog with a text field and plus/minus buttons, bounded
 * by XML attributes for minimum, maximum (-1 for no upper limit) and step. The text field carries
 * the value: the buttons write text, and a TextWatcher parses it into selectedValue and caps it at
 * the maximum. The custom OK button clamps to the range and persists; holding a button repeats its
 * click through RepetitionListener. A non-persistent instance keeps its value across recreation
 * through SavedState.
 */
package com.meltavex.meltavex2.ui.preferences;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.DialogPreference;
import android.preference.Preference;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.meltavex.meltavex2.R;

public class BYNumberPickerPreference extends DialogPreference {

    protected EditText editText;
    protected Button incrementButton;
    protected Button decrementButton;
    /**
     * Fallback read from the custom styleable attributes, used whenever no persisted int exists.
     */
    protected int defaultValue;
    protected int selectedValue;
    protected int minValue;
    protected int maxValue;
    protected int incrementValue;

    public BYNumberPickerPreference(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.BYNumberPickerPreference);
        defaultValue = array.getInt(R.styleable.BYNumberPickerPreference_defaultValue, 0);
        minValue = array.getInt(R.styleable.BYNumberPickerPreference_minValue, 0);
        // -1 means no upper limit; every maximum check tests for it first.
        maxValue = array.getInt(R.styleable.BYNumberPickerPreference_maxValue, -1);
        incrementValue = array.getInt(R.styleable.BYNumberPickerPreference_incrementValue, 1);
        array.recycle();
    }

    protected CharSequence mDialogTitle;

    @Override
    protected View onCreateDialogView() {

        View layout = View.inflate(getContext(), R.layout.numberpicker_preference_layout, null);

        mDialogTitle = getDialogTitle();
        if (mDialogTitle == null) {
            mDialogTitle = getTitle();
        }
        ((TextView) layout.findViewById(R.id.dialog_title)).setText(mDialogTitle);
        layout.findViewById(R.id.negative_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getDialog() != null && getDialog().isShowing()) {
                    // The layout's own buttons call onDialogClosed directly; the dismiss that
                    // follows closes the dialog again with a negative result because no builder
                    // button was clicked, so saving happens only through the explicit
                    // onDialogClosed(true).
                    onDialogClosed(false);
                    getDialog().dismiss();
                }
            }
        });
        layout.findViewById(R.id.positive_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getDialog() != null && getDialog().isShowing()) {
                    onDialogClosed(true);
                    getDialog().dismiss();
                }
            }
        });

        return layout;
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        // Strips the builder's title and buttons so only the custom layout's versions appear.
        builder.setTitle(null);
        builder.setPositiveButton(null, null);
        builder.setNegativeButton(null, null);
        builder.setNeutralButton(null, null);
    }

    @Override
    protected void onBindDialogView(View view) {
        super.onBindDialogView(view);

        incrementButton = view.findViewById(R.id.numberpicker_increment_button);
        decrementButton = view.findViewById(R.id.numberpicker_decrement_button);
        editText = view.findViewById(R.id.numberpicker_edit_text);

        // Every opening starts from the persisted value, discarding unsaved edits from an earlier
        // opening.
        selectedValue = this.getPersistedInt(defaultValue);

        // Set before the TextWatcher is attached below, so this text does not pass through it.
        editText.setText("" + selectedValue);

        incrementButton.setOnTouchListener(new RepetitionListener(incrementButton));
        incrementButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // e.g. value 9, step 5, maximum 10 gives 14, so 10 is shown; the TextWatcher then
                // sets selectedValue from that text.
                int newVal = selectedValue + incrementValue;
                if (maxValue == -1 || newVal <= maxValue) {
                    editText.setText(String.format("%d", newVal));
                } else {
                    editText.setText(String.format("%d", maxValue));
                }
            }
        });

        decrementButton.setOnTouchListener(new RepetitionListener(decrementButton));
        decrementButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // e.g. value 3, step 5, minimum 0 gives -2, so 0 is shown.
                int newVal = selectedValue - incrementValue;
                if (newVal >= minValue) {
                    editText.setText(String.format("%d", newVal));
                } else {
                    editText.setText(String.format("%d", minValue));
                }
            }
        });

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    // Values above the maximum are capped at once by rewriting the text, which
                    // re-enters this watcher with a value that passes; values below the minimum
                    // remain until OK is pressed.
                    selectedValue = Integer.valueOf(editText.getText().toString());
                    if ((maxValue != -1) && (selectedValue > maxValue)) {
                        selectedValue = maxValue;
                        editText.setText(String.format("%d", selectedValue));
                    }
                } catch (NumberFormatException e) {
                    // Empty or non-numeric text such as "" or "-" counts as 0.
                    selectedValue = 0;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

    }

    @Override
    protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
        super.onSetInitialValue(restoreValue, defaultValue);
        if (restoreValue) {
            // With a stored value the persisted int is read, falling back to the styleable
            // default.
            selectedValue = this.getPersistedInt(this.defaultValue);
        } else {
            // Otherwise the XML android:defaultValue (from onGetDefaultValue) is used and written
            // to storage straight away.
            selectedValue = (Integer) defaultValue;
            persistInt(this.selectedValue);
        }
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        // Reads android:defaultValue, falling back to the styleable default when it is absent.
        return a.getInt(index, defaultValue);
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);
        if (positiveResult) {
            // If positive, clamp to the allowed range and persist
            if (selectedValue < minValue) {
                // e.g. minimum 1 and typed 0 stores 1; typing 25 with maximum 10 was already
                // capped by the TextWatcher.
                selectedValue = minValue;
            } else if ((maxValue != -1) && (selectedValue > maxValue)) {
                selectedValue = maxValue;
            }
            persistInt(selectedValue);
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        // A persistent preference reloads its value from storage, so only the parent's state needs
        // saving.
        if (isPersistent()) {
            // If it's persistent, the super class handles saving.
            return superState;
        } else { // If it's not persistent, use our own saving.
            SavedState myState = new SavedState(superState);
            myState.value = selectedValue;
            return myState;
        }
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // An exact class match identifies state written by onSaveInstanceState's own branch.
        if ((state != null) && (state.getClass().equals(SavedState.class))) {
            // Our own saved state
            SavedState myState = (SavedState) state;
            super.onRestoreInstanceState(myState.getSuperState());
            selectedValue = myState.value;
            // With the dialog shown, setting the text lets the TextWatcher derive selectedValue
            // from it again.
            if (editText != null)
                editText.setText("" + myState.value);
        } else {
            super.onRestoreInstanceState(state);
        }
    }

    /**
     * This is a simple listener class that will start repeating a click if the button is held down.
     */
    protected class RepetitionListener implements View.OnTouchListener {
        /**
         * Holding a button clicks at once, again after 500 ms, then every 100 ms: a 1.5 s hold
         * gives 12 clicks.
         */
        private static final long REPEAT_INTERVAL = 100; // in ms
        private static final long REPEAT_DELAY = 500; // in ms

        private Button button;

        public RepetitionListener(Button button) {
            this.button = button;
        }

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                this.button.setPressed(true);
                // Removing any pending run first keeps a second ACTION_DOWN from starting a
                // parallel repetition chain.
                button.removeCallbacks(repetitionRunnable); // in case there's a stray one still running
                button.performClick();
                button.postDelayed(repetitionRunnable, REPEAT_DELAY); // now let it repeat
            } else if (event.getAction() == MotionEvent.ACTION_UP
                    || event.getAction() == MotionEvent.ACTION_CANCEL) {
                button.removeCallbacks(repetitionRunnable);
                this.button.setPressed(false);
            }
            // Consuming every touch event stops the normal click handling, so performClick above
            // is the only source of clicks.
            return true;
        }

        /**
         * Our Runnable object executes the click and posts itself again after a delay to repeat
         */
        private Runnable repetitionRunnable = new Runnable() {
            @Override
            public void run() {
                button.performClick();
                // Reposting from inside run keeps the chain going until ACTION_UP or ACTION_CANCEL
                // removes it.
                button.postDelayed(repetitionRunnable, REPEAT_INTERVAL); // keep repeating
            }
        };
    }

    /**
     * SavedState, a subclass of {@link Preference.BaseSavedState}, stores the selected value
     * when the preference is not persistent.
     */
    private static class SavedState extends Preference.BaseSavedState {
        /**
         * Written after the parent's state, so it must be read back in the same order.
         */
        int value;

        public SavedState(Parcel source) {
            super(source);

            // Get the current preference's value
            value = source.readInt();
        }

        public SavedState(Parcelable superState) {
            super(superState);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);

            // Write the preference's value
            dest.writeInt(value);
        }

        // Standard creator object using an instance of this class
        public static final Parcelable.Creator<SavedState> CREATOR =
                new Parcelable.Creator<SavedState>() {

                    public SavedState createFromParcel(Parcel in) {
                        // Used by the framework to rebuild the state from a Parcel.
                        return new SavedState(in);
                    }

                    public SavedState[] newArray(int size) {
                        return new SavedState[size];
                    }
                };
    }

}
