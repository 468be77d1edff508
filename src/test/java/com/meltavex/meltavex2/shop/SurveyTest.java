package com.meltavex.meltavex2.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.RadioButton;

import com.meltavex.meltavex2.AppTestSupport;
import com.meltavex.meltavex2.MeltaVex2;
import com.meltavex.meltavex2.R;
import com.meltavex.meltavex2.logical.learnmethod.BYLearnController;
import com.meltavex.meltavex2.model.BYLearnSession;
import com.meltavex.meltavex2.model.BYUser;
import com.meltavex.meltavex2.survey.BYSurveyAgeActivity;
import com.meltavex.meltavex2.survey.BYSurveyDone;
import com.meltavex.meltavex2.survey.BYSurveyHelperClass;
import com.meltavex.meltavex2.survey.BYSurveyMainActivity;
import com.meltavex.meltavex2.ui.BYLearningActivity;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The user survey: learning starts it once the user has used the app two hours, learned three
 * minutes in this session and the survey server reports no survey answered.
 */
@RunWith(RobolectricTestRunner.class)
public class SurveyTest {

    @Test
    public void learningStartsTheSurveyWhichLeadsThroughTheAgeStepAndLaterPostponesIt() throws Exception {
        AppTestSupport.server();
        ShopUi.loggedIn();
        usedFor(TimeUnit.HOURS.toMillis(2));
        BYLearningActivity learning = learning();

        nextCard(learning);
        Intent survey = shadowOf(learning).getNextStartedActivity();
        assertEquals(BYSurveyMainActivity.class.getName(), survey.getComponent().getClassName());

        BYSurveyMainActivity start = Robolectric.buildActivity(BYSurveyMainActivity.class, survey).setup().get();
        start.findViewById(R.id.start_button).performClick();
        assertTrue(start.isFinishing());
        Intent ageIntent = shadowOf(start).getNextStartedActivity();
        assertEquals(BYSurveyAgeActivity.class.getName(), ageIntent.getComponent().getClassName());
        BYSurveyAgeActivity age = Robolectric.buildActivity(BYSurveyAgeActivity.class, ageIntent).setup().get();
        assertFalse(age.findViewById(R.id.survey_age_continue_button).isEnabled());
        ((RadioButton) age.findViewById(R.id.survey_age_25_34)).setChecked(true);
        age.findViewById(R.id.survey_age_continue_button).performClick();
        Intent doneIntent = shadowOf(age).getNextStartedActivity();
        assertEquals(BYSurveyDone.class.getName(), doneIntent.getComponent().getClassName());
        BYSurveyDone done = Robolectric.buildActivity(BYSurveyDone.class, doneIntent).setup().get();
        done.findViewById(R.id.done_button).performClick();
        assertTrue(done.isFinishing());
        AppTestSupport.idle();

        // a new session asks again; "later" puts it off for the rest of that session
        BYLearningActivity again = learning();
        nextCard(again);
        BYSurveyMainActivity asked = Robolectric.buildActivity(BYSurveyMainActivity.class,
                shadowOf(again).getNextStartedActivity()).setup().get();
        asked.findViewById(R.id.later_button).performClick();
        assertTrue(asked.isFinishing());
        AppTestSupport.idle();
        nextCard(again);
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void noSurveyBeforeTwoHoursOfUseOrForAnAnonymousUser() throws Exception {
        AppTestSupport.server();
        BYUser user = AppTestSupport.storeLoggedInUser("demo@school.example", "demo1234", "1001");
        usedFor(TimeUnit.HOURS.toMillis(2) - 1);
        BYLearningActivity learning = learning();
        nextCard(learning);
        assertNull(shadowOf(learning).getNextStartedActivity());

        usedFor(TimeUnit.HOURS.toMillis(2));
        user.setAnonymous(true);
        MeltaVex2.dataManager().getUserDAO().updateUser(user);
        nextCard(learning);
        assertNull(shadowOf(learning).getNextStartedActivity());

        user.setAnonymous(false);
        MeltaVex2.dataManager().getUserDAO().updateUser(user);
        nextCard(learning);
        assertEquals(BYSurveyMainActivity.class.getName(),
                shadowOf(learning).getNextStartedActivity().getComponent().getClassName());
    }

    private static void usedFor(long millis) {
        MeltaVex2.applicationContext.getSharedPreferences(MeltaVex2.packageName, Context.MODE_PRIVATE)
                .edit().putLong("fullUsageTime", millis).commit();
    }

    /** A learning session whose survey check has been answered. */
    private static BYLearningActivity learning() {
        Intent learn = ShopUi.startLearning(ShopUi.learnSelection(ShopUi.learnableCategory(0)));
        BYLearningActivity learning = Robolectric.buildActivity(BYLearningActivity.class, learn).setup().get();
        AppTestSupport.waitFor("the survey server's answer", () -> !BYSurveyHelperClass.getHasSurvey());
        return learning;
    }

    /** Three minutes into the session the card is answered and the next one shown. */
    private static void nextCard(BYLearningActivity learning) throws ReflectiveOperationException {
        BYLearnSession session = BYLearnController.getInstance().getSession();
        Field start = BYLearnSession.class.getDeclaredField("start");
        start.setAccessible(true);
        start.setLong(session, System.currentTimeMillis() - TimeUnit.MINUTES.toMillis(3));
        learning.findViewById(R.id.learning_answer_button).performClick();
        AppTestSupport.idle();
        learning.findViewById(R.id.learning_known_button).performClick();
        AppTestSupport.idle();
    }
}
