/*
 * Checks that leaving a screen starts a background sync only once enough local changes have built
 * up. SyncDevice sets up an account with one synced lesson and a new unsynced card and then
 * records the synchronizer's messages. runSync executes the queued sync, and its effect is read
 * from the card's cloud id and the stub server's stored entities.
 */
package com.meltavex.meltavex2.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.meltavex.meltavex2.AppTestSupport;
import com.meltavex.meltavex2.MeltaVex2;
import com.meltavex.meltavex2.cloud.BYSynchronizerService;
import com.meltavex.meltavex2.model.BYFilecardText;
import com.meltavex.meltavex2.model.BYLesson;
import com.meltavex.meltavex2.persistence.SharedPreferencesUtil;
import com.meltavex.meltavex2.ui.BYListActivity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Leaving a screen starts the sync in the background (10 s later) once enough has changed since
 * the last sync; it runs quietly.
 */
@RunWith(RobolectricTestRunner.class)
public class AutosyncTest {

    @Test
    public void leavingAScreenAfterEnoughChangesSyncsQuietly() throws Exception {
        String account = SyncDevice.newAccount();
        BYLesson rome = SyncDevice.lesson(SyncDevice.category("History"), null, "Rome");
        SyncDevice.sync();
        BYFilecardText caesar = SyncDevice.card(rome, new BYFilecardText(), "<p>Caesar</p>");
        List<Integer> messages = SyncDevice.recordMessages();

        // right after a sync, a background sync with few changes does nothing
        BYSynchronizerService.sendCommand(MeltaVex2.applicationContext, BYSynchronizerService.CMD_START_SYNC, true);
        SyncDevice.runSync();
        assertTrue(messages.toString(), messages.isEmpty());
        assertNull(uploadedCloudId(caesar));

        // fifty answers later, leaving the catalog syncs in the background
        SharedPreferencesUtil preferences = new SharedPreferencesUtil(MeltaVex2.applicationContext);
        // Fifty increments of the changed counter are enough for leaving the catalog to start a
        // sync that the single new card did not.
        for (int i = 0; i < 50; i++) {
            preferences.increaseChangedCounter();
        }
        ActivityController<BYListActivity> catalog = Robolectric.buildActivity(BYListActivity.class).setup();
        catalog.pause();
        // The service start is delayed, so the test polls wall time for up to 15 seconds instead
        // of idling the looper.
        long end = System.currentTimeMillis() + 15_000;
        while (shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() == null
                && System.currentTimeMillis() < end) {
            Thread.sleep(100);
        }
        // The started service carries the autosync flag.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService()
                .getBooleanExtra(BYSynchronizerService.CMD_START_SYNC_AUTOSYNC_KEY, false));
        SyncDevice.runSync();
        assertNotNull(uploadedCloudId(caesar));
        // The last message is the quiet success and no ordinary success was sent, which is what
        // keeps this sync silent.
        assertEquals(BYSynchronizerService.MSG_SYNC_SUCCEEDED_QUIET, (int) messages.get(messages.size() - 1));
        assertFalse(messages.contains(BYSynchronizerService.MSG_SYNC_SUCCEEDED));
        assertNotNull(AppTestSupport.server().users().entity(SyncDevice.account(account), "Filecard",
                String.valueOf(uploadedCloudId(caesar))));
    }

    /**
     * Reads the cloud id from a fresh database load of the card; null means the card has not been
     * uploaded.
     */
    private static Long uploadedCloudId(BYFilecardText card) {
        return MeltaVex2.dataManager().getFilecardDAO().loadFilecardForId(card.getFilecardId()).getCloudId();
    }
}
