/*
 * Checks sync end to end: content saved through the DAOs and marked changed on one device goes up
 * to the stub server and comes down again after newDevice wipes local data under the same account.
 * The tests cover the whole catalog with learn progress and settings, edits from two devices that
 * meet by saving and restoring the database, an image travelling to the preview page's cache, and
 * a media upload whose file is missing. The service runs only when the test runs it, so every
 * start (sync, menu or drawer) must be followed by runSync before results are read.
 */
package com.meltavex.meltavex2.sync;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;

import com.meltavex.meltavex2.AppTestSupport;
import com.meltavex.meltavex2.MeltaVex2;
import com.meltavex.meltavex2.R;
import com.meltavex.meltavex2.cloud.BYRESTConnector;
import com.meltavex.meltavex2.cloud.BYSynchronizerService;
import com.meltavex.meltavex2.cloud.sync.BYUploadHandler;
import com.meltavex.meltavex2.model.BYCategory;
import com.meltavex.meltavex2.model.BYChoice;
import com.meltavex.meltavex2.model.BYClozeInputItem;
import com.meltavex.meltavex2.model.BYFilecard;
import com.meltavex.meltavex2.model.BYFilecardCloze;
import com.meltavex.meltavex2.model.BYFilecardLearnMethod;
import com.meltavex.meltavex2.model.BYFilecardMultipleChoice;
import com.meltavex.meltavex2.model.BYFilecardRepresentation;
import com.meltavex.meltavex2.model.BYFilecardStatistics;
import com.meltavex.meltavex2.model.BYFilecardText;
import com.meltavex.meltavex2.model.BYLearnHistory;
import com.meltavex.meltavex2.model.BYLearnSelection;
import com.meltavex.meltavex2.model.BYLesson;
import com.meltavex.meltavex2.model.BYMedia;
import com.meltavex.meltavex2.persistence.dao.BYMediaDAO;
import com.meltavex.meltavex2.persistence.db.BYDataManager;
import com.meltavex.meltavex2.ui.BYListActivity;
import com.meltavex.meltavex2.ui.filecards.BYPreviewFilecardActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

/**
 * The sync from the catalog menu and the drawer: what one device stores arrives on a new device
 * of the same account.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncTest {

    @Test
    public void catalogMenuSyncCarriesTheCatalogAndLearnProgressToANewDevice() throws Exception {
        // The account name is kept because newDevice logs the same account in again.
        String account = SyncDevice.newAccount();
        BYDataManager data = MeltaVex2.dataManager();
        BYCategory biology = SyncDevice.category("Biology");
        BYLesson cells = SyncDevice.lesson(biology, null, "Cells");
        // Organelles is nested under Cells, so on the new device it is found by loading the
        // lessons of cellsB.
        BYLesson organelles = SyncDevice.lesson(biology, cells, "Organelles");
        BYFilecardText text = new BYFilecardText();
        text.setAnswer("<p>The smallest unit of life</p>");
        SyncDevice.card(cells, text, "<p>What is a cell?</p>");
        BYFilecardMultipleChoice choice = new BYFilecardMultipleChoice();
        // The right choice comes first; the new device checks that both the order and the flag
        // survive.
        choice.setChoices(Arrays.asList(choice("Nucleus", true), choice("Wall", false)));
        SyncDevice.card(organelles, choice, "<p>Which holds the DNA?</p>");
        BYFilecardCloze cloze = new BYFilecardCloze();
        BYClozeInputItem gap = new BYClozeInputItem();
        // The uuid is both the map key and the bracketed placeholder in the answer text; the new
        // device looks the gap up by that key.
        gap.setUuid("gap-1");
        gap.setAnswer("membrane");
        cloze.setClozedMap(Collections.singletonMap("gap-1", gap));
        cloze.setAnswer("<p>A cell has a [gap-1].</p>");
        SyncDevice.card(cells, cloze, "<p>Fill in</p>");
        // what learning and the settings screen store
        BYLearnSelection selection = data.getLearnSelectionDAO().loadLearnSelection(biology, 1);
        selection.setLessonIds(new ArrayList<>(Arrays.asList(cells.getLessonId(), organelles.getLessonId())));
        // changed marks the selection for upload the way the screens do.
        data.getLearnSelectionDAO().updateLearnSelection(SyncDevice.changed(selection));
        BYFilecardLearnMethod learnMethod = new BYFilecardLearnMethod();
        learnMethod.setFilecardId(text.getFilecardId());
        learnMethod.setLearnEngineId(1);
        // Box 3 is what the new device's card representation must report.
        learnMethod.setCurrentBox(3);
        learnMethod.setActive(true);
        data.getFilecardLearnMethodDAO().updateFilecardLearnMethod(SyncDevice.changed(learnMethod));
        BYLearnHistory history = new BYLearnHistory();
        // 86,400,000 ms in a day times 19,000 gives 1,641,600,000,000 ms, a fixed value that does
        // not depend on the clock.
        history.setDate(86_400_000L * 19_000);
        history.setLearnMethodId(1);
        history.setRightAnsweredCount(5);
        history.setWrongAnsweredCount(2);
        data.getLearnHistoryDAO().saveLearnHistory(SyncDevice.changed(history));
        BYFilecardStatistics statistics = new BYFilecardStatistics();
        statistics.setFilecardId(text.getFilecardId());
        // "device-a" is the key the new device loads these statistics by.
        statistics.setHardwareID("device-a");
        statistics.setRightAnsweredCount(2);
        statistics.setWrongAnsweredCount(1);
        data.getFilecardStatisticsDAO().updateFilecardStatistics(SyncDevice.changed(statistics));
        // The favourite flag and the setting are stored without changed(), yet both are expected
        // on the new device.
        data.getFilecardUserDataDAO().favouriteFilecard(text.getFilecardId(), true);
        data.getSettingsDAO().saveValue(2, "video_quality");

        BYListActivity catalog = Robolectric.buildActivity(BYListActivity.class).setup().get();
        // The receiver is registered before the press so that MSG_SYNC_STARTED is the first code
        // recorded.
        List<Integer> messages = SyncDevice.recordMessages();
        SyncDevice.pressMenu(catalog, R.id.menu_catalog_category_synchronize);
        SyncDevice.runSync();

        assertEquals(BYSynchronizerService.MSG_SYNC_STARTED, (int) messages.get(0));
        // More than 20 progress messages are required, not just one.
        assertTrue(messages.toString(), Collections.frequency(messages, BYSynchronizerService.MSG_PROGRESS_CHANGED) > 20);
        // The last recorded code must be the success message.
        assertEquals(BYSynchronizerService.MSG_SYNC_SUCCEEDED, (int) messages.get(messages.size() - 1));
        assertTrue(SyncDevice.dialog(catalog, "syncSuccessDialog").contains(catalog.getString(R.string.sync_succeeded_long)));

        // a new device, same account: the drawer's sync
        SyncDevice.newDevice(account);
        // The home activity is only needed to build the intent its drawer item sends.
        BYListActivity home = Robolectric.buildActivity(BYListActivity.class).setup().get();
        Intent fromDrawer = AppTestSupport.fromDrawer(home, R.id.navmenu_synchronize);
        // Opening the catalog with the drawer's intent starts the sync, so only runSync follows,
        // with no menu press.
        BYListActivity catalogB = Robolectric.buildActivity(BYListActivity.class, fromDrawer).setup().get();
        SyncDevice.runSync();
        assertNotNull(SyncDevice.dialog(catalogB, "syncSuccessDialog"));
        ListView list = catalogB.findViewById(R.id.list);
        assertTrue(AppTestSupport.texts(list).toString(), AppTestSupport.texts(list).contains("Biology"));

        // Each get(0) relies on there being one category and one lesson per level on the new
        // device.
        BYCategory biologyB = data.getCategoryDAO().loadCategories(false).get(0);
        assertEquals("Biology", biologyB.getName());
        BYLesson cellsB = data.getLessonDAO().loadLessons(biologyB, false).get(0);
        assertEquals("Cells", cellsB.getName());
        BYLesson organellesB = data.getLessonDAO().loadLessons(cellsB, false).get(0);
        assertEquals("Organelles", organellesB.getName());
        Map<String, BYFilecard> cards = new HashMap<>();
        // Each listed card is reloaded by id, and the casts below rely on that load returning the
        // card's own subclass.
        for (BYFilecard card : data.getFilecardDAO().loadFilecards(cellsB)) {
            cards.put(card.getQuestion(), data.getFilecardDAO().loadFilecardForId(card.getFilecardId()));
        }
        BYFilecardText textB = (BYFilecardText) cards.get("<p>What is a cell?</p>");
        assertEquals("<p>The smallest unit of life</p>", textB.getAnswer());
        assertTrue(textB.isFavourite());
        BYFilecardCloze clozeB = (BYFilecardCloze) cards.get("<p>Fill in</p>");
        // The gaps are loaded separately into the map before gap-1 is read.
        clozeB.setClozedMap(data.getFilecardDAO().loadClozeInputItems(clozeB));
        assertEquals("membrane", ((BYClozeInputItem) clozeB.getClozedMap().get("gap-1")).getAnswer());
        BYFilecardMultipleChoice choiceB = (BYFilecardMultipleChoice) data.getFilecardDAO()
                .loadFilecardForId(data.getFilecardDAO().loadFilecards(organellesB).get(0).getFilecardId());
        assertEquals("Nucleus", choiceB.getChoices().get(0).getAnswer());
        assertTrue(choiceB.getChoices().get(0).isRight());
        // The selection must hold the new device's lesson ids in the same order.
        assertEquals(Arrays.asList(cellsB.getLessonId(), organellesB.getLessonId()),
                data.getLearnSelectionDAO().loadLearnSelection(biologyB, 1).getLessonIds());
        BYFilecardRepresentation progress = data.getFilecardLearnMethodDAO()
                .loadFilecardRepresentations(Collections.singletonList(cellsB.getLessonId()), 1, false).get(0);
        // Cells has two cards, but only the text card got a learn method, so it is the one
        // representation.
        assertEquals(textB.getFilecardId(), progress.getFilecardId());
        assertEquals(3, progress.getBox());
        assertEquals(5, data.getLearnHistoryDAO().loadLocalLearnHistories(1).get(0).getRightAnsweredCount());
        assertEquals(2, data.getFilecardStatisticsDAO().loadFilecardStatistics(textB, "device-a").getRightAnsweredCount());
        assertEquals(2, (int) data.getSettingsDAO().loadIntegerValue("video_quality"));
    }

    @Test
    public void aRenameAndADeleteReachTheOtherDeviceWhileItsOwnChangesStay() throws Exception {
        String account = SyncDevice.newAccount();
        BYDataManager data = MeltaVex2.dataManager();
        BYCategory biology = SyncDevice.category("Biology");
        BYLesson cells = SyncDevice.lesson(biology, null, "Cells");
        BYLesson plants = SyncDevice.lesson(biology, null, "Plants");
        BYFilecardText leaf = new BYFilecardText();
        SyncDevice.card(plants, leaf, "<p>Leaf</p>");
        // The first sync uploads device A's content; saveDatabase then copies A's database so A
        // can be brought back later.
        SyncDevice.sync();
        File deviceA = SyncDevice.saveDatabase();

        // device B renames the category (as its edit dialog does) and deletes a lesson
        SyncDevice.newDevice(account);
        // B downloads before editing; without this there is no category to rename.
        SyncDevice.sync();
        BYCategory biologyB = data.getCategoryDAO().loadCategories(false).get(0);
        biologyB.setName("Botany");
        data.getCategoryDAO().updateCategory(SyncDevice.changed(biologyB));
        for (BYLesson lesson : data.getLessonDAO().loadLessons(biologyB, false)) {
            if (lesson.getName().equals("Plants")) {
                // The lesson is deleted without changed(), yet the deletion must still reach the
                // server.
                data.getLessonDAO().deleteLesson(lesson);
            }
        }
        SyncDevice.sync();
        // Plants' local id from device A is looked up in B's sync table; after B's sync the server
        // holds no Lesson with that cloud id.
        assertNull(AppTestSupport.server().users().entity(SyncDevice.account(account), "Lesson",
                String.valueOf(data.getSyncDAO().loadCloudId("Lesson", plants.getLessonId()))));

        // back on device A, which renamed a lesson meanwhile: that change is kept and sent
        SyncDevice.restoreDatabase(deviceA);
        // Reloaded after the restore so the rename starts from A's stored row.
        cells = data.getLessonDAO().loadLessonForId(cells.getLessonId());
        cells.setName("Cell biology");
        data.getLessonDAO().updateLesson(SyncDevice.changed(cells));
        // This one sync both sends A's rename and brings in B's rename and deletion.
        SyncDevice.sync();
        assertEquals("Botany", data.getCategoryDAO().loadCategoryForId(biology.getCategoryId()).getName());
        List<BYLesson> lessons = data.getLessonDAO().loadLessons(biology, false);
        // One lesson is left: Plants is deleted and Cells renamed.
        assertEquals(1, lessons.size());
        assertEquals("Cell biology", lessons.get(0).getName());
        // The Leaf card belonged to the deleted Plants lesson, so it is gone too.
        assertNull(data.getFilecardDAO().loadFilecardForId(leaf.getFilecardId()));
        // The server's copy of the lesson has A's new name.
        assertEquals("Cell biology", AppTestSupport.server().users().entity(SyncDevice.account(account), "Lesson",
                String.valueOf(lessons.get(0).getCloudId())).get("name").getAsString());
    }

    @Test
    public void aCardImageGoesUpAndShowsInThePreviewOnTheOtherDevice() throws Exception {
        String account = SyncDevice.newAccount();
        BYDataManager data = MeltaVex2.dataManager();
        BYLesson paintings = SyncDevice.lesson(SyncDevice.category("Art"), null, "Paintings");
        BYFilecardText card = new BYFilecardText();
        card.setAnswer("<p>Water lilies</p>");
        // The image source "lilies" matches the media filename set below.
        SyncDevice.card(paintings, card, "<p><img src=\"lilies\"></p>");
        // A small fixed byte array, compared byte for byte on the server, on the new device and in
        // the cache.
        byte[] image = {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, 42};
        // The file on disk carries the original name lilies.png, while the media row's filename is
        // "lilies".
        FileUtils.writeByteArrayToFile(new File(MeltaVex2.fileSystemDirectory, "lilies.png"), image);
        BYMedia media = new BYMedia();
        media.setFilename("lilies");
        media.setOriginalName("lilies.png");
        media.setType(BYMediaDAO.MediaType.IMAGE.name());
        media.setFilecardId(card.getFilecardId());
        data.getMediaDAO().saveMedia(SyncDevice.changed(media));
        SyncDevice.sync();
        // The server keeps the file under the media filename.
        assertArrayEquals(image, AppTestSupport.server().users().mediaFile(SyncDevice.account(account), "lilies"));

        SyncDevice.newDevice(account);
        SyncDevice.sync();
        // The new device gets the file back under its original name.
        assertArrayEquals(image, FileUtils.readFileToByteArray(new File(MeltaVex2.fileSystemDirectory, "lilies.png")));
        BYLesson paintingsB = data.getLessonDAO().loadLessons(data.getCategoryDAO().loadCategories(false).get(0), false).get(0);
        Intent preview = new Intent(MeltaVex2.applicationContext, BYPreviewFilecardActivity.class)
                .putExtra(BYPreviewFilecardActivity.INTENT_EXTRA_FILECARD_ID,
                        data.getFilecardDAO().loadFilecards(paintingsB).get(0).getFilecardId())
                .putExtra(BYPreviewFilecardActivity.INTENT_EXTRA_PARENT_LESSON_ID, paintingsB.getLessonId());
        BYPreviewFilecardActivity previewB = Robolectric.buildActivity(BYPreviewFilecardActivity.class, preview).setup().get();
        // Lets the preview's posted work run before the WebView is read.
        SyncDevice.idle();
        WebView page = AppTestSupport.find(previewB.findViewById(R.id.pager), WebView.class);
        // The shadow keeps the last loadDataWithBaseURL call with its HTML and base URL.
        ShadowWebView.LoadDataWithBaseURL shown = shadowOf(page).getLastLoadDataWithBaseURL();
        assertTrue(shown.data, shown.data.contains("<img src=\"lilies\""));
        File cache = MeltaVex2.applicationContext.getCacheDir();
        // With the cache directory as base URL, the relative "lilies" resolves to the file in the
        // cache, which must hold the same bytes.
        assertEquals("file://" + cache + "/", shown.baseUrl);
        assertArrayEquals(image, FileUtils.readFileToByteArray(new File(cache, "lilies")));
    }

    @Test
    public void aMediaUploadWithoutItsFileFailsAndStoresNothing() throws Exception {
        String account = SyncDevice.newAccount();
        // The connector is used directly, without the sync service, so its user is set by hand to
        // the logged-in one.
        BYRESTConnector connector = BYRESTConnector.getInstance(MeltaVex2.applicationContext);
        connector.setDefaultUser(MeltaVex2.dataManager().getUserDAO().loadUser());
        try {
            // No file named "gone" exists, so the upload is expected to throw
            // FileNotFoundException before didUpload is reached.
            connector.updateResource("MediaFile/gone", "gone", new BYUploadHandler<BYMedia>() {
                @Override
                protected void didUpload(int index, JSONObject answer) {
                }
            }, false, BYRESTConnector.PUT_MEDIA);
            fail("uploaded without the file");
        } catch (FileNotFoundException expected) {
        }
        // The failed upload leaves nothing on the server under that name.
        assertNull(AppTestSupport.server().users().mediaFile(SyncDevice.account(account), "gone"));
    }

    /**
     * Builds one answer of a multiple-choice card with its right flag.
     */
    private static BYChoice choice(String answer, boolean right) {
        BYChoice choice = new BYChoice();
        choice.setAnswer(answer);
        choice.setRight(right);
        return choice;
    }
}
