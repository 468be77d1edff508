/*
 * Switches the learning screen's button row between four children: crib/answer, not known/known,
 * continue, and still-correct. Callers must pass the id-keyed buttons through setButtons before
 * any show method runs. showQuestionButtons and showAnswerButtons set button visibility and the
 * target child. startTransition then either jumps straight to that child or plays an out
 * animation. The out animation's listener disables the buttons of the child being left and then
 * starts the in animation, which switches to the target child and re-enables its buttons. The
 * vocab input mode stored in shared preferences decides whether vocab text cards use the
 * still-correct row.
 */
package com.meltavex.meltavex2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ViewFlipper;

import com.meltavex.meltavex2.R;
import com.meltavex.meltavex2.model.BYFilecard;
import com.meltavex.meltavex2.model.BYFilecardCloze;
import com.meltavex.meltavex2.model.BYFilecardMultipleChoice;
import com.meltavex.meltavex2.model.BYFilecardText;
import com.meltavex.meltavex2.persistence.SharedPreferencesUtil;

import java.io.Serializable;

public class BYButtonRowViewFlipper extends ViewFlipper implements Serializable {
    
    
    /**
     * Indices of the flipper's children, passed to setDisplayedChild and enableButtons.
     */
    private static final int VIEWINDEX_CRIB_ANSWER = 0;
    private static final int VIEWINDEX_NOTKNOWN_KNOWN = 1;
    private static final int VIEWINDEX_CONTINUE = 2;
    private static final int VIEWINDEX_STILL_IN_CORRECT = 3;

    /**
     * Both animations load the same resource; their listeners chain them as out and then in.
     */
    private Animation pushBottomInAnimation;
    private Animation pushBottomOutAnimation;
    /**
     * Looked up by button resource id, so it must contain every id used in enableButtons and the
     * show methods.
     */
    private SparseArray<Button> buttons;
    
    /**
     * Holds the child to show once the in animation starts, carrying the target across the
     * animation chain.
     */
    private int nextChild = 0;
    /**
     * Read by enableButtons when it handles the still-correct row, so it must be set before that
     * row is enabled.
     */
    private boolean mHideStillCorrectButton = true;

    public BYButtonRowViewFlipper(Context context, AttributeSet attrs) {
        super(context, attrs);

        pushBottomOutAnimation = AnimationUtils.loadAnimation(context, R.anim.button_default_animation);
        pushBottomInAnimation = AnimationUtils.loadAnimation(context, R.anim.button_default_animation);

        pushBottomOutAnimation.setAnimationListener(new PushBottomOutListener());
        pushBottomInAnimation.setAnimationListener(new PushButtonInListener());
    }

    public void setButtons(SparseArray<Button> buttons) {
        this.buttons = buttons;
    }

    private SparseArray<Button> getButtons() {
        return buttons;
    }

    /**
     * view is a child index; any other value leaves all buttons unchanged.
     */
    private void enableButtons(int view, boolean enable) {
    	switch (view) {
    		case VIEWINDEX_CRIB_ANSWER:
    			// Crib/Answer-Button
		        buttons.get(R.id.learning_crib_button).setEnabled(enable);
		        buttons.get(R.id.learning_answer_button).setEnabled(enable);
    			break;
    		case VIEWINDEX_NOTKNOWN_KNOWN:
    			// Not Known/Known-Button
		        buttons.get(R.id.learning_notknown_button).setEnabled(enable);
		        buttons.get(R.id.learning_known_button).setEnabled(enable);
    			break;
    		case VIEWINDEX_CONTINUE:
		        buttons.get(R.id.learning_continuelearning_button).setEnabled(enable);
    			break;
    		// In vocab input mode this row uses the still-correct and continue buttons and sets
    		// the still-correct button's visibility on each call. Otherwise it toggles the not
    		// known and known buttons instead.
    		case VIEWINDEX_STILL_IN_CORRECT:
                //In vocab input mode use the still correct/continue buttons
                SharedPreferencesUtil preferencesUtil = new SharedPreferencesUtil(getContext());
                if (preferencesUtil.isVocabInputMode()) {
                    if (mHideStillCorrectButton) {
                        buttons.get(R.id.learning_still_in_correct_button).setVisibility(View.INVISIBLE);
                    } else {
                        buttons.get(R.id.learning_still_in_correct_button).setVisibility(View.VISIBLE);
                    }

                    buttons.get(R.id.learning_still_in_correct_button).setEnabled(enable);
                    buttons.get(R.id.learning_continuelearning_button).setEnabled(enable);
                }
                else {
                    buttons.get(R.id.learning_notknown_button).setEnabled(enable);
                    buttons.get(R.id.learning_known_button).setEnabled(enable);
                }
    			break;
    		default:
    			break;
    	}
    }

    /**
     * Change ButtonRow to show
     * - Not Known + Known Buttons for Text Questions
     * - Continue Button for Multiplechoice/Cloze Questions
     *
     * @param animate Use animation for the transition
     * @param filecard BYFilecard for determination which buttons to display
     */
    public void showAnswerButtons(boolean animate, BYFilecard filecard) {
        // Defaults to hiding the still-correct button.
        showAnswerButtons(animate, filecard, true);
    }

    /**
     * Change ButtonRow to show
     * - Not Known + Known Buttons for Text Questions
     * - Continue Button for Multiplechoice/Cloze Questions
     *
     * @param animate Use animation for the transition
     * @param filecard BYFilecard for determination which buttons to display
     * @param hideStillCorrectButton TRUE if still correct button should be hidden; default=TRUE
     */
    public void showAnswerButtons(boolean animate, BYFilecard filecard, boolean hideStillCorrectButton) {
        // Stored before any transition because enableButtons reads it only when the animation
        // re-enables the row.
        mHideStillCorrectButton = hideStillCorrectButton;
        // Only text cards check vocab input mode. A card of any other class, or null, selects no
        // child and starts no transition.
        if (filecard instanceof BYFilecardText) {
        	//In case of vocab question and vocab input mode show different view
        	SharedPreferencesUtil preferencesUtil = new SharedPreferencesUtil(getContext());
        	if (filecard.isVocabCard() && preferencesUtil.isVocabInputMode()) {
                nextChild = VIEWINDEX_STILL_IN_CORRECT;
            } else {
                nextChild = VIEWINDEX_NOTKNOWN_KNOWN;
            }
            
            startTransition(animate);
        } else if (filecard instanceof BYFilecardMultipleChoice) {
			nextChild = VIEWINDEX_CONTINUE;
			startTransition(animate);
        } else if (filecard instanceof BYFilecardCloze) {
			nextChild = VIEWINDEX_CONTINUE;
			startTransition(animate);
        }
    }

    /**
     * Change ButtonRow to show
     * - Crib/Answer Buttons for Question
     *
     * @param animate Use animation for the transition
     * @param filecard BYFilecard for determination which buttons to display
     * @param hideCribButton TRUE if crib button should be hidden
     */
    public void showQuestionButtons(boolean animate, BYFilecard filecard, boolean hideCribButton) {
        // With no card there is nothing to reveal, so the answer button is disabled and hidden.
        if(filecard!=null){
			buttons.get(R.id.learning_answer_button).setEnabled(true);
			buttons.get(R.id.learning_answer_button).setVisibility(View.VISIBLE);
        }
		else{
			buttons.get(R.id.learning_answer_button).setEnabled(false);
			buttons.get(R.id.learning_answer_button).setVisibility(View.INVISIBLE);
		}

        // The crib button shows only when it is not suppressed, a card exists, and that card has a
        // crib.
        if (hideCribButton || filecard==null || !filecard.hasCrib()) {
            buttons.get(R.id.learning_crib_button).setEnabled(false);
            buttons.get(R.id.learning_crib_button).setVisibility(View.INVISIBLE);
        }
        else {
            buttons.get(R.id.learning_crib_button).setEnabled(true);
            buttons.get(R.id.learning_crib_button).setVisibility(View.VISIBLE);
        }

        if(filecard!=null) {
            // Vocab cards hide the answer button even though it was made visible above.
            if(filecard.isVocabCard()) {
                buttons.get(R.id.learning_answer_button).setEnabled(false);
                buttons.get(R.id.learning_answer_button).setVisibility(View.INVISIBLE);
            }
        }
        nextChild=VIEWINDEX_CRIB_ANSWER;
        startTransition(animate);
    }

	
	/**
	 * Without animation the child changes immediately and enableButtons is not called, so button
	 * states stay as the show methods left them.
	 */
	private void startTransition(boolean animate) {
		if (animate) {
			this.startAnimation(pushBottomOutAnimation); 
		} else {
			this.setDisplayedChild(nextChild);
		}
	}

    @Override
    protected void onDetachedFromWindow() {
        // If detaching throws IllegalArgumentException, flipping is stopped and the exception is
        // not passed on.
        try {
            super.onDetachedFromWindow();
        } catch (IllegalArgumentException e) {
            stopFlipping();
        }
    }

    private class PushBottomOutListener implements Animation.AnimationListener {
        public void onAnimationStart(Animation animation) {
            // Disables the outgoing row's buttons so they cannot be tapped during the transition;
            // for example, leaving child 1 disables the not known and known buttons.
            int child = getDisplayedChild();
            enableButtons(child, false);
        }

        public void onAnimationEnd(Animation animation) {
            // Starting the in animation when the out animation ends is what chains the two halves
            // of the transition.
            startAnimation(pushBottomInAnimation);
        }

        public void onAnimationRepeat(Animation animation) {
            //Ignore
        }
    }

    private class PushButtonInListener implements Animation.AnimationListener {
        public void onAnimationStart(Animation animation) {
            // The child switches at the start of the in animation, and its buttons are enabled
            // both here and again when the animation ends.
            setDisplayedChild(nextChild);
            enableButtons(nextChild, true);
        }

        public void onAnimationEnd(Animation animation) {
            enableButtons(nextChild, true);
        }

        public void onAnimationRepeat(Animation animation) {
            //Ignore
        }
    }
}
