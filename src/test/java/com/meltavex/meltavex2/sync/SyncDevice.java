package com.meltavex.meltavex2.sync;

import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.Menu;
import android.view.Window;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.meltavex.meltavex2.AppTestSupport;
import com.meltavex.meltavex2.MeltaVex2;
import com.meltavex.meltavex2.R;
import com.meltavex.meltavex2.cloud.BYSynchronizerService;
import com.meltavex.meltavex2.model.BYCategory;
import com.meltavex.meltavex2.model.BYFilecard;
import com.meltavex.meltavex2.model.BYLesson;
import com.meltavex.meltavex2.stubserver.StubUserStore;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.commons.io.FileUtils;

/**
 * What the sync tests share: an account of their own on the stub server, the device (the app's
 * data) made new, content stored as the app's screens store it (marked for upload), the sync
 * service run, and what the screens show.
 */
final class SyncDevice {

    static final String PASSWORD = "sync1234";

    private SyncDevice() {
    }

    /** A new account on the stub server, logged in here; returns its name. */
    static String newAccount() throws Exception {
        String username = "sync" + System.nanoTime() + "@school.example";
        StubUserStore.StubUser user = AppTestSupport.server().users().register(username, PASSWORD);
        AppTestSupport.storeLoggedInUser(username, PASSWORD, user.getCloudId());
        return username;
    }

    static StubUserStore.StubUser account(String username) throws Exception {
        return AppTestSupport.server().users().find(username);
    }

    /** Makes this a new device with the same account logged in: no data, media files or preferences. */
    static void newDevice(String username) throws Exception {
        String cloudId = MeltaVex2.dataManager().getUserDAO().loadUser().getCloudId();
        MeltaVex2.dataManager().deleteAllData();
        MeltaVex2.applicationContext.getSharedPreferences(MeltaVex2.packageName, Context.MODE_PRIVATE)
                .edit().clear().commit();
        FileUtils.cleanDirectory(new File(MeltaVex2.fileSystemDirectory));
        FileUtils.cleanDirectory(MeltaVex2.applicationContext.getCacheDir());
        AppTestSupport.storeLoggedInUser(username, PASSWORD, cloudId);
    }

    /** Keeps a copy of this device's database (to come back to it with restoreDatabase). */
    static File saveDatabase() throws Exception {
        File copy = File.createTempFile("device", ".db");
        copy.delete();
        SQLiteDatabase db = database();
        try {
            db.execSQL("VACUUM INTO ?", new Object[]{copy.getPath()});
        } finally {
            db.close();
        }
        return copy;
    }

    /** Puts the saved database back: this is then the device it was saved from. */
    static void restoreDatabase(File copy) {
        SQLiteDatabase db = database();
        try {
            db.execSQL("ATTACH DATABASE ? AS saved", new Object[]{copy.getPath()});
            db.beginTransaction();
            Cursor tables = db.rawQuery("SELECT name FROM saved.sqlite_master WHERE type = 'table'", null);
            while (tables.moveToNext()) {
                db.execSQL("DELETE FROM main." + tables.getString(0));
                db.execSQL("INSERT INTO main." + tables.getString(0) + " SELECT * FROM saved." + tables.getString(0));
            }
            tables.close();
            db.setTransactionSuccessful();
            db.endTransaction();
            db.execSQL("DETACH DATABASE saved");
        } finally {
            db.close();
        }
    }

    private static SQLiteDatabase database() {
        return SQLiteDatabase.openDatabase(MeltaVex2.applicationContext.getDatabasePath("meltavex.db").getPath(),
                null, SQLiteDatabase.OPEN_READWRITE);
    }

    static BYCategory category(String name) {
        BYCategory category = new BYCategory();
        category.setName(name);
        changed(category);
        MeltaVex2.dataManager().getCategoryDAO().saveCategory(category);
        return category;
    }

    static BYLesson lesson(BYCategory category, BYLesson superLesson, String name) {
        BYLesson lesson = new BYLesson();
        lesson.setName(name);
        lesson.setCategoryId(category.getCategoryId());
        lesson.setSuperLessonId(superLesson == null ? 0 : superLesson.getLessonId());
        changed(lesson);
        MeltaVex2.dataManager().getLessonDAO().saveLesson(lesson);
        return lesson;
    }

    static <T extends BYFilecard> T card(BYLesson lesson, T card, String question) {
        card.setLessonId(lesson.getLessonId());
        card.setQuestion(question);
        changed(card);
        MeltaVex2.dataManager().getFilecardDAO().saveFilecard(card);
        return card;
    }

    static <T extends com.meltavex.meltavex2.model.BYSyncEntity> T changed(T entity) {
        entity.setChanged(true);
        entity.setLastModified(System.currentTimeMillis());
        return entity;
    }

    /** Records the codes the sync service broadcasts. */
    static List<Integer> recordMessages() {
        List<Integer> codes = new CopyOnWriteArrayList<>();
        LocalBroadcastManager.getInstance(MeltaVex2.applicationContext).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                codes.add(intent.getIntExtra(BYSynchronizerService.INTENT_MSG_KEY, -1));
            }
        }, new IntentFilter("updateBroadcast"));
        return codes;
    }

    /** The sync as the screens start it, run to its end. */
    static void sync() throws Exception {
        BYSynchronizerService.sendCommand(MeltaVex2.applicationContext, BYSynchronizerService.CMD_START_SYNC);
        runSync();
    }

    /** Runs the services the app started (the sync) and what they post to the main thread. */
    static void runSync() throws Exception {
        AppTestSupport.runStartedServices();
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Presses the options-menu item. */
    static void pressMenu(FragmentActivity activity, int itemId) {
        Menu menu = shadowOf(activity).getOptionsMenu();
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(itemId));
        idle();
    }

    /** Taps the catalog row that shows the text. */
    static void tapRow(FragmentActivity activity, String text) {
        ListView list = activity.findViewById(R.id.list);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (AppTestSupport.texts(list.getChildAt(i)).contains(text)) {
                int position = list.getFirstVisiblePosition() + i;
                list.performItemClick(list.getChildAt(i), position, list.getItemIdAtPosition(position));
                idle();
                return;
            }
        }
        throw new AssertionError("no row " + text + " in " + AppTestSupport.texts(list));
    }

    /** The texts of the dialog shown under the tag, or null when none is. */
    static List<String> dialog(FragmentActivity activity, String tag) {
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        return dialog == null || dialog.getDialog() == null || !dialog.getDialog().isShowing()
                ? null : AppTestSupport.texts(dialog.getDialog().getWindow().getDecorView());
    }
}
