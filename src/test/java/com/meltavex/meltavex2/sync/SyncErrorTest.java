/*
 * Drives two failing syncs from the catalog menu of one activity: first while the stub server
 * allows the account one card and two new cards wait for upload, then against a port where nothing
 * listens. Each failure is checked by the dialog shown under its tag, and the first one also by
 * the cards still marked as changed afterwards.
 */
package com.meltavex.meltavex2.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.meltavex.meltavex2.AppTestSupport;
import com.meltavex.meltavex2.MeltaVex2;
import com.meltavex.meltavex2.R;
import com.meltavex.meltavex2.cloud.BYRESTConnector;
import com.meltavex.meltavex2.model.BYFilecardText;
import com.meltavex.meltavex2.model.BYLesson;
import com.meltavex.meltavex2.ui.BYListActivity;

import java.net.ServerSocket;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A sync the server refuses or cannot answer ends in the dialog the error names.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncErrorTest {

    @Test
    public void theCardLimitAndAnUnreachableServerShowTheirDialogs() throws Exception {
        String account = SyncDevice.newAccount();
        // A quota of one with the two changed cards below puts the upload over the limit.
        AppTestSupport.server().users().setFilecardQuota(account, 1);
        BYLesson rome = SyncDevice.lesson(SyncDevice.category("History"), null, "Rome");
        SyncDevice.card(rome, new BYFilecardText(), "<p>Caesar</p>");
        SyncDevice.card(rome, new BYFilecardText(), "<p>Augustus</p>");
        BYListActivity catalog = Robolectric.buildActivity(BYListActivity.class).setup().get();

        // pressMenu only starts the service; runSync runs it and then drains the main looper, so
        // the dialog is attached before it is read.
        SyncDevice.pressMenu(catalog, R.id.menu_catalog_category_synchronize);
        SyncDevice.runSync();
        List<String> limit = SyncDevice.dialog(catalog, "filecards_exceeded");
        // The expected text is the error string filled in with the "more" string.
        assertTrue(String.valueOf(limit), limit.contains(
                catalog.getString(R.string.error_filecards_exceeded, catalog.getString(R.string.more))));
        // The card limit must not also bring up the general sync error dialog.
        assertNull("a card limit is no wrong user", SyncDevice.dialog(catalog, "syncErrorDialog"));
        // the refused cards stay marked for the next sync
        assertEquals(2, MeltaVex2.dataManager().getFilecardDAO().loadChangedFilecards().size());

        // Binding port 0 takes a free port; the try block closes the socket, so nothing listens on
        // that port during the second sync.
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        // The second sync is pointed at the closed port by writing the address into the app's
        // preferences under SERVER_URL; commit writes it before the sync starts.
        MeltaVex2.applicationContext.getSharedPreferences(MeltaVex2.packageName, Context.MODE_PRIVATE).edit()
                .putString(BYRESTConnector.SERVER_URL, "http://127.0.0.1:" + closedPort + "/REST").commit();
        SyncDevice.pressMenu(catalog, R.id.menu_catalog_category_synchronize);
        SyncDevice.runSync();
        // An unreachable server is reported under the "createTimeout" tag.
        assertTrue(SyncDevice.dialog(catalog, "createTimeout").contains(catalog.getString(R.string.error_server_unreachable)));
    }
}
