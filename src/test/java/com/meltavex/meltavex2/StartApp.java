/*
 * Starts the app through the launcher intent with the stub server up and checks that this intent
 * names the login activity. It then builds that activity with the same intent, waits until the
 * school picker has been filled from the server, and checks that the e-mail field and login button
 * are shown. Last, it prints the visible texts and school names and writes a screenshot of the
 * drawn window.
 */
package com.meltavex.meltavex2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.meltavex.meltavex2.ui.BYLoginActivity;
import com.toptoche.searchablespinnerlibrary.SearchableSpinner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as Android would: the application, then the activity the launcher intent names,
 * with the stub server running. Prints what the first screen shows and writes a screenshot to
 * target/screenshots/login.png (the README's start command; the pom runs Robolectric with native
 * graphics, so views really draw).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void launcherOpensTheLoginScreenWithTheSchoolList() throws Exception {
        // The server has to be listening before setup, so that the request the login screen sends
        // for its school list finds it.
        AppTestSupport.server();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(BuildConfig.APPLICATION_ID);
        assertNotNull(launch);
        assertEquals(BYLoginActivity.class.getName(), launch.getComponent().getClassName());

        // setup() runs create, start, resume and makes the window visible, so the views are laid
        // out with real sizes and isShown() can be true.
        Activity login = Robolectric.buildActivity(BYLoginActivity.class, launch).setup().get();
        EditText email = login.findViewById(R.id.login_edit_email);
        Button loginButton = login.findViewById(R.id.onLoginButton);
        SearchableSpinner schools = login.findViewById(R.id.serveConfigSpinner);
        // The list arrives asynchronously; waitFor keeps idling the main looper until the adapter
        // holds at least two entries.
        AppTestSupport.waitFor("the school list", () -> schools.getAdapter().getCount() > 1);

        assertTrue(email.isShown());
        assertTrue(loginButton.isShown());
        List<String> schoolNames = new ArrayList<>();
        for (int i = 0; i < schools.getAdapter().getCount(); i++) {
            schoolNames.add(schools.getAdapter().getItem(i).toString());
        }
        // The message is the list itself, so a failure shows what the picker held.
        assertTrue(schoolNames.toString(), schoolNames.size() >= 2);

        System.out.println("First screen (" + login.getClass().getSimpleName() + "): "
                + visibleTexts(login.getWindow().getDecorView()) + ", schools " + schoolNames);
        System.out.println("Screenshot: " + screenshot(login, "login"));
    }

    /**
     * Collects texts depth first in layout order. A hidden view drops its whole subtree, and an
     * empty text view falls back to its hint in brackets, e.g. an empty field hinted Password
     * gives "[Password]".
     */
    private static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<>();
        if (!view.isShown()) {
            return texts;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            CharSequence hint = ((TextView) view).getHint();
            if (text != null && text.length() > 0) {
                texts.add(text.toString());
            } else if (hint != null) {
                texts.add("[" + hint + "]");
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts.addAll(visibleTexts(group.getChildAt(i)));
            }
        }
        return texts;
    }

    static File screenshot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; createBitmap rejects a zero width or
        // height, so this needs the visible, laid-out window from setup().
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        File folder = new File("target/screenshots");
        // The result of mkdirs is ignored; it is false when the folder already exists, which is
        // fine here.
        folder.mkdirs();
        File file = new File(folder, name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The folder path is relative to the working directory, so the absolute path is returned
        // to show where the file landed.
        return file.getAbsoluteFile();
    }
}
