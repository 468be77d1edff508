package com.meltavex.meltavex2.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ViewSwitcher;

/**
 * Holds the question (first child) and the answer (second child) web view of the learning screen
 * and switches between them, cross-fading when asked to animate. The listener hears when a side is
 * shown, after the animation or at once without one.
 */
public class BYFilecardViewSwitcher extends ViewSwitcher {

    private static final int QUESTION_VIEW = 0;
    private static final int ANSWER_VIEW = 1;

    private BYFilecardViewSwitcherListener listener;

    public BYFilecardViewSwitcher(Context context) {
        super(context);
    }

    public BYFilecardViewSwitcher(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAnimationDoneListener(BYFilecardViewSwitcherListener listener) {
        this.listener = listener;
    }

    public void showQuestionView(boolean animate) {
        show(QUESTION_VIEW, animate);
    }

    public void showAnswerView(boolean animate) {
        show(ANSWER_VIEW, animate);
    }

    private void show(final int child, boolean animate) {
        if (animate && getDisplayedChild() != child) {
            Animation in = AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_in);
            setInAnimation(in);
            setOutAnimation(AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_out));
            setDisplayedChild(child);
            // timed on the main thread, so the listener hears it even when the fade is not drawn
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    notifyShown(child);
                }
            }, in.getDuration());
        } else {
            setInAnimation(null);
            setOutAnimation(null);
            setDisplayedChild(child);
            notifyShown(child);
        }
    }

    private void notifyShown(int child) {
        if (listener == null) {
            return;
        }
        if (child == QUESTION_VIEW) {
            listener.onShowQuestionAnimationEnd();
        } else {
            listener.onShowAnswerAnimationEnd();
        }
    }

    public interface BYFilecardViewSwitcherListener {
        void onShowQuestionAnimationEnd();

        void onShowAnswerAnimationEnd();
    }
}
