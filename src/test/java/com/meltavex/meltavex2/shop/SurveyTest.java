/*
 * Exercises when learning opens the user survey and how app usage time is counted, using
 * Robolectric, the stub server and reflection. Usage time is kept in shared preferences under
 * fullUsageTime, which usedFor overwrites. nextCard back-dates the current learn session's private
 * start by three minutes and answers a card, the step after which the test looks for a started
 * survey. learning waits for the survey server's reply through BYSurveyHelperClass.getHasSurvey
 * before returning, so each check runs with that reply in place.
 */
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
import com.meltavex.meltavex2.learning.LearningUi;
import com.meltavex.meltavex2.R;
import com.meltavex.meltavex2.logical.learnmethod.BYLearnController;
import com.meltavex.meltavex2.model.BYLearnSession;
import com.meltavex.meltavex2.model.BYUser;
import com.meltavex.meltavex2.stubserver.StubServer;
import com.meltavex.meltavex2.survey.BYSurveyAgeActivity;
import com.meltavex.meltavex2.survey.BYSurveyApi;
import com.meltavex.meltavex2.survey.BYSurveyDone;
import com.meltavex.meltavex2.survey.BYSurveyHelperClass;
import com.meltavex.meltavex2.survey.BYSurveyMainActivity;
import com.meltavex.meltavex2.ui.BYLearningActivity;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import retrofit2.Retrofit;

/**
 * The user survey: learning starts it once the user has used the app two hours, learned three
 * minutes in this session and the survey server reports no survey taken.
 */
@RunWith(RobolectricTestRunner.class)
public class SurveyTest {

    @Test
    public void learningOffersTheSurveyWhenItsConditionsHoldAndNotOnceTheAgeIsSent() throws Exception {
        // Usage one millisecond short of two hours keeps the survey away even though the session
        // is three minutes old.
        StubServer server = AppTestSupport.server();
        BYUser user = AppTestSupport.storeDemoUser();
        usedFor(TimeUnit.HOURS.toMillis(2) - 1);
        BYLearningActivity learning = learning();
        nextCard(learning);
        assertNull(shadowOf(learning).getNextStartedActivity());

        // At exactly two hours of usage the time condition holds, but an anonymous user is still
        // not asked.
        usedFor(TimeUnit.HOURS.toMillis(2));
        user.setAnonymous(true);
        MeltaVex2.dataManager().getUserDAO().updateUser(user);
        nextCard(learning);
        assertNull(shadowOf(learning).getNextStartedActivity());

        // "later" puts it off for the rest of the session
        user.setAnonymous(false);
        MeltaVex2.dataManager().getUserDAO().updateUser(user);
        nextCard(learning);
        BYSurveyMainActivity asked = Robolectric.buildActivity(BYSurveyMainActivity.class,
                shadowOf(learning).getNextStartedActivity()).setup().get();
        // Later finishes the survey screen, and the next card in the same learning activity starts
        // nothing.
        asked.findViewById(R.id.later_button).performClick();
        assertTrue(asked.isFinishing());
        AppTestSupport.idle();
        nextCard(learning);
        assertNull(shadowOf(learning).getNextStartedActivity());

        // a new session asks again
        BYLearningActivity again = learning();
        // A fresh session from learning() waits for the server's answer again and then asks.
        nextCard(again);
        Intent survey = shadowOf(again).getNextStartedActivity();
        assertEquals(BYSurveyMainActivity.class.getName(), survey.getComponent().getClassName());
        BYSurveyMainActivity start = Robolectric.buildActivity(BYSurveyMainActivity.class, survey).setup().get();
        // The survey runs through the start, age and done screens, each finishing or handing its
        // Intent to the next; the age screen's continue button is disabled until an age is chosen.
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
        // The age reaches the survey server asynchronously, so its stored value for
        // BYSurveyApi.USER_ID is polled.
        AppTestSupport.waitFor("the age on the survey server",
                () -> "25_34".equals(server.users().surveyAge(BYSurveyApi.USER_ID)));

        // the survey server now reports the survey taken, for this user only
        Method client = BYSurveyHelperClass.class.getDeclaredMethod("createRetrofitAndOkHttpCLient");
        // The helper's private Retrofit factory is called by reflection so the test builds the
        // same survey client the helper builds and asks it about two user ids.
        client.setAccessible(true);
        BYSurveyApi api = ((Retrofit) client.invoke(null)).create(BYSurveyApi.class);
        assertTrue(api.hasSurvey(BYSurveyApi.USER_ID).execute().body());
        assertFalse(api.hasSurvey("1004").execute().body());
        // session() is used instead of learning() because the server now answers true, and
        // learning() waits for false.
        BYLearningActivity later = session().get();
        AppTestSupport.idle();
        nextCard(later);
        assertNull(shadowOf(later).getNextStartedActivity());
    }

    @Test
    public void eachVisitAddsOnlyItsOwnTimeToTheUsage() throws InterruptedException {
        AppTestSupport.storeDemoUser();
        // The session is paused at once and the counter reset to zero, so only the two resumed
        // stretches can count.
        ActivityController<BYLearningActivity> visit = session().pause();
        usedFor(0);
        // Two visits of about 400 ms separated by 1200 ms paused: the visits alone give at least
        // 800 ms, while counting the paused time as well would reach 2000 ms, past the 1600 ms
        // bound.
        for (int i = 0; i < 2; i++) {
            visit.resume();
            Thread.sleep(400);
            visit.pause();
            Thread.sleep(1200);
        }
        long used = MeltaVex2.applicationContext.getSharedPreferences(MeltaVex2.packageName, Context.MODE_PRIVATE)
                .getLong("fullUsageTime", -1);
        assertTrue(used + " ms for two visits of 400 ms", used >= 800 && used < 1600);
    }

    private static void usedFor(long millis) {
        // commit rather than apply writes the value synchronously, before the learning screen
        // reads it.
        MeltaVex2.applicationContext.getSharedPreferences(MeltaVex2.packageName, Context.MODE_PRIVATE)
                .edit().putLong("fullUsageTime", millis).commit();
    }

    private static ActivityController<BYLearningActivity> session() {
        // Each call builds a new learnable category with learn method 0 and opens a learning
        // screen for it through the selection screen.
        Intent learn = LearningUi.pressStart(LearningUi.openSelection(ShopUi.learnableCategory(0)), 0);
        return Robolectric.buildActivity(BYLearningActivity.class, learn).setup();
    }

    /** A learning session whose survey server answered that the survey is not taken. */
    private static BYLearningActivity learning() {
        BYLearningActivity learning = session().get();
        AppTestSupport.waitFor("the survey server's answer", () -> !BYSurveyHelperClass.getHasSurvey());
        return learning;
    }

    /** Three minutes into the session the card is answered and the next one shown. */
    private static void nextCard(BYLearningActivity learning) throws ReflectiveOperationException {
        // The controller's current session has its private start field moved back three minutes so
        // the session counts as three minutes old.
        BYLearnSession session = BYLearnController.getInstance().getSession();
        Field start = BYLearnSession.class.getDeclaredField("start");
        start.setAccessible(true);
        start.setLong(session, System.currentTimeMillis() - TimeUnit.MINUTES.toMillis(3));
        // Showing the answer and then marking it known moves on to the next card, after which the
        // survey may be started.
        learning.findViewById(R.id.learning_answer_button).performClick();
        AppTestSupport.idle();
        learning.findViewById(R.id.learning_known_button).performClick();
        AppTestSupport.idle();
    }
}
