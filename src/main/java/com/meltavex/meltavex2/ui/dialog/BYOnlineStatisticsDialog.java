/*
 * Shows the figures of a learn session and refreshes them once a second while isUpdating holds.
 * The construction values (cancelable, leave, title) travel in the fragment arguments, while the
 * session and the setter values travel in the saved state, so both survive recreation.
 * onCreateView reads these flags to choose the buttons and the voting row, then posts the updater.
 * The updater calls showFigures and reposts itself until updating is turned off or the view is
 * destroyed. All setters except setIsUpdating must be called before the view is created, while
 * isUpdating is read again on every tick.
 */
package com.meltavex.meltavex2.ui.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.meltavex.meltavex2.BuildConfig;
import com.meltavex.meltavex2.R;
import com.meltavex.meltavex2.logical.learnmethod.BYLearnController;
import com.meltavex.meltavex2.model.BYLearnSession;
import com.meltavex.meltavex2.ui.BYLearningActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Figures of the current learn session: right and wrong answers, duration and cards per box.
 * When the dialog ends the session (leave), its default button reports the "leave" id to the
 * learning screen; with session voting, choosing a rating saves it and leaves instead, and an exam
 * can be repeated (only the wrong cards, or all) from here.
 */
public class BYOnlineStatisticsDialog extends BYAlertDialog {

    /**
     * Every bundle key carries the class name as prefix, keeping it apart from the base class keys
     * in the same arguments or state bundle.
     */
    private static final String CLASS_PREFIX = BYOnlineStatisticsDialog.class.getSimpleName();
    private static final String KEY_LEAVE = CLASS_PREFIX + "_leave";
    private static final String KEY_TITLE_RES = CLASS_PREFIX + "_titleRes";
    private static final String KEY_SESSION = CLASS_PREFIX + "_session";
    private static final String KEY_SHOW_REPEAT = CLASS_PREFIX + "_showRepeatText";
    private static final String KEY_UPDATING = CLASS_PREFIX + "_isUpdating";
    private static final String KEY_OK_BUTTON = CLASS_PREFIX + "_okButton";

    /**
     * Delay in milliseconds between two refreshes of the figures.
     */
    private static final long UPDATE_INTERVAL = 1000;

    private BYLearnSession session;
    private boolean leave = false;
    private int titleRes = 0;
    private boolean showRepeatText = false;
    /**
     * Defaults to true, so a dialog that is never told otherwise keeps refreshing while it shows.
     */
    private boolean isUpdating = true;
    private boolean showOkButton = false;

    private TextView rightView;
    private TextView wrongView;
    private TextView durationView;
    private TextView boxesView;
    private View rootView;

    /**
     * Runs on the UI thread through the root view's queue: the first run comes from onCreateView
     * and each later one from its own repost.
     */
    private final Runnable updater = new Runnable() {
        @Override
        public void run() {
            // a detached view cannot take its posts back, so a run after onDestroyView just stops
            if (rootView == null)
                return;
            showFigures();
            // Read on every tick, so setIsUpdating(false) stops the refresh after the current run
            // without removing the pending post.
            if (isUpdating)
                rootView.postDelayed(this, UPDATE_INTERVAL);
        }
    };

    public BYOnlineStatisticsDialog() {
        super();
    }

    /**
     * Shorthand for the default title: titleRes 0 makes onCreateView fall back to the session
     * statistics title.
     */
    public static BYOnlineStatisticsDialog newInstance(final boolean cancelable, final boolean leave) {
        return newInstance(cancelable, leave, 0);
    }

    /**
     * @param leave    whether closing the dialog ends the session
     * @param titleRes title string, 0 for the default title
     */
    public static BYOnlineStatisticsDialog newInstance(final boolean cancelable, final boolean leave,
                                                       final int titleRes) {
        BYOnlineStatisticsDialog dialog = new BYOnlineStatisticsDialog();
        Bundle args = new Bundle();
        args.putBoolean(KEY_CANCELABLE, cancelable);
        args.putBoolean(KEY_LEAVE, leave);
        args.putInt(KEY_TITLE_RES, titleRes);
        // Leave and title go into the arguments as well as the fields, because a recreated
        // fragment is built through the no-arg constructor and gets them back only from the
        // arguments in onCreate.
        dialog.setArguments(args);
        dialog.leave = leave;
        dialog.titleRes = titleRes;
        return dialog;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Restores leave and titleRes from the arguments. Without arguments the values set on the
        // fields are kept.
        final Bundle args = getArguments();
        if (args != null) {
            this.leave = args.getBoolean(KEY_LEAVE, false);
            this.titleRes = args.getInt(KEY_TITLE_RES, 0);
        }
        // The session and the setter flags come back only from saved state. A fresh dialog keeps
        // what the setters assigned, and missing keys fall back to the field defaults.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(KEY_SESSION))
                this.session = (BYLearnSession) savedInstanceState.getSerializable(KEY_SESSION);
            this.showRepeatText = savedInstanceState.getBoolean(KEY_SHOW_REPEAT, false);
            this.isUpdating = savedInstanceState.getBoolean(KEY_UPDATING, true);
            this.showOkButton = savedInstanceState.getBoolean(KEY_OK_BUTTON, false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // A titleRes of 0 or less selects the default title, so newInstance(cancelable, leave) and
        // an explicit 0 behave alike.
        super.setTitle(getString(titleRes > 0 ? titleRes : R.string.session_statistics_dialog_title),
                MOOD_NEUTRAL);
        // The OK button gets the leave id only when the dialog ends the session. With a null id
        // its click is not reported to the activity.
        if (showOkButton)
            super.setPositiveButton(getString(android.R.string.ok),
                    leave ? BYLearningActivity.ACTION_LEAVE : null);
        // The repeat buttons need all three conditions: voting built in, a leaving dialog and the
        // learn controller in exam mode. The "only wrong" option appears only when at least one
        // answer was wrong.
        if (BuildConfig.ENABLE_SESSION_VOTING && leave && BYLearnController.getInstance().isExamMode()) {
            // With voting, an exam's statistics offer the repeat options beside the vote, as the
            // screen's own exam dialog does without voting.
            if (session != null && session.getWrongAnsweredCount() > 0)
                super.setPositiveButton(getString(R.string.learning_exam_unfinished_only_wrong),
                        BYLearningActivity.ACTION_REPEAT_ONLY_NOT_KNOWN);
            // The neutral "repeat all" button is offered even when every answer was right.
            super.setNeutralButton(getString(R.string.learning_exam_unfinished_all),
                    BYLearningActivity.ACTION_REPEAT_ALL);
        }
        super.setCustomView(R.layout.dialog_online_statistics, new BYViewStubHandler() {

            @Override
            public void onPostInflation(View dialogView) {
                rightView = dialogView.findViewById(R.id.statistics_right);
                wrongView = dialogView.findViewById(R.id.statistics_wrong);
                durationView = dialogView.findViewById(R.id.statistics_duration);
                boxesView = dialogView.findViewById(R.id.statistics_boxes);
                // The repeat hint is hidden with GONE, so it takes no space unless
                // setShowRepeatText(true) came before the view was created.
                dialogView.findViewById(R.id.statistics_repeat_text)
                        .setVisibility(showRepeatText ? View.VISIBLE : View.GONE);

                final View votingLayout = dialogView.findViewById(R.id.statistics_voting_layout);
                // The rating row only shows when voting is built in and the dialog ends the
                // session. Otherwise it is removed from the layout.
                if (BuildConfig.ENABLE_SESSION_VOTING && leave) {
                    votingLayout.setVisibility(View.VISIBLE);
                    ((RatingBar) dialogView.findViewById(R.id.statistics_rating))
                            .setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

                                @Override
                                public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                                    // Only user changes of at least one star count. A programmatic
                                    // change or a reset to zero neither votes nor leaves.
                                    if (fromUser && rating >= 1) {
                                        // The float rating is truncated to whole stars, so 3.5 is
                                        // stored as 3.
                                        BYLearnController.getInstance().votingLearnSessionStatistic((int) rating);
                                        performOnClick(BYLearningActivity.ACTION_LEAVE);
                                    }
                                }
                            });
                } else {
                    votingLayout.setVisibility(View.GONE);
                }
            }
        });

        rootView = super.onCreateView(inflater, container, savedInstanceState);
        // The first refresh is posted rather than called, so it runs once the view is attached and
        // the text views have been looked up.
        rootView.post(updater);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Drops the pending refresh, and rootView is set to null so that any run still queued
        // returns at its first check.
        if (rootView != null)
            rootView.removeCallbacks(updater);
        rootView = null;
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);

        // The session is written even when null, and onCreate then restores null for it.
        outState.putSerializable(KEY_SESSION, this.session);
        outState.putBoolean(KEY_SHOW_REPEAT, this.showRepeatText);
        outState.putBoolean(KEY_UPDATING, this.isUpdating);
        outState.putBoolean(KEY_OK_BUTTON, this.showOkButton);
    }

    private void showFigures() {

        // Nothing is shown until a session is set and the layout has been inflated. The updater
        // keeps polling meanwhile if updating is on.
        if (session == null || rightView == null)
            return;

        rightView.setText(getString(R.string.session_statistics_right, session.getRightAnsweredCount()));
        wrongView.setText(getString(R.string.session_statistics_wrong, session.getWrongAnsweredCount()));
        // The duration is converted from milliseconds to seconds for formatElapsedTime, e.g.
        // 125000 ms gives 125 s and "02:05".
        durationView.setText(getString(R.string.session_statistics_duration,
                DateUtils.formatElapsedTime(session.getDuration() / 1000)));

        // One entry per box in the order the session returns them, e.g. counts 3, 0 and 5 give "3
        // | 0 | 5".
        final List<String> counts = new ArrayList<>();
        for (int count : session.getNumberOfFilecardsInBoxes()) {
            counts.add(String.valueOf(count));
        }
        boxesView.setText(getString(R.string.session_statistics_boxes, TextUtils.join(" | ", counts)));
    }

    /*
     * +-----------------------+ | Setter | +-----------------------+
     */

    public void setSession(final BYLearnSession session) {
        // Read on every refresh, so it may be set before or after the dialog shows. It is also
        // kept across recreation through the saved state.
        this.session = session;
    }

    /**
     * Adds the OK button; it ends the session when the dialog was made to leave.
     */
    public void setPositiveButton(final boolean show) {
        // Overloads the base setPositiveButton with a flag that onCreateView reads, so it must be
        // called before the view is created.
        this.showOkButton = show;
    }

    /**
     * Whether the figures refresh every second while the dialog shows.
     */
    public void setIsUpdating(final boolean isUpdating) {
        // Turning this back on while the dialog shows does not restart a stopped refresh, since
        // nothing reposts the updater after its last run.
        this.isUpdating = isUpdating;
    }

    public void setShowRepeatText(final boolean showRepeatText) {
        // Read only when the custom layout is inflated.
        this.showRepeatText = showRepeatText;
    }
}
