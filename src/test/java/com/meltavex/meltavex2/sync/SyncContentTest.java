/*
 * Syncs content with the stub server through SyncDevice and then drives the catalog: sharing a
 * lesson, opening its glossary, and opening the e-book and video lessons the server provides.
 * Server-side entities are written as JSON objects through StubUserStore, and the next sync brings
 * them to the device. share registers one text-sharing target with the package manager shadow,
 * fills a fresh submenu from the share item's action provider and clicks its first entry. epub and
 * entry build a minimal zipped EPUB in memory to serve as a media file.
 */
package com.meltavex.meltavex2.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.view.MenuItem;
import android.view.SubMenu;
import android.webkit.WebView;
import android.widget.ListView;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.core.view.MenuItemCompat;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.meltavex.meltavex2.AppTestSupport;
import com.meltavex.meltavex2.MeltaVex2;
import com.meltavex.meltavex2.R;
import com.meltavex.meltavex2.cloud.BYMediaCloudService;
import com.meltavex.meltavex2.model.BYCategory;
import com.meltavex.meltavex2.model.BYFilecardText;
import com.meltavex.meltavex2.model.BYLesson;
import com.meltavex.meltavex2.stubserver.StubUserStore;
import com.meltavex.meltavex2.ui.BYEpubActivity;
import com.meltavex.meltavex2.ui.BYGlossaryActivity;
import com.meltavex.meltavex2.ui.BYListActivity;
import com.meltavex.meltavex2.ui.BYMediaPlayActivity;
import com.meltavex.meltavex2.ui.filecards.BYPreviewFilecardActivity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.IOUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * What the catalog does with synced content: sharing a lesson, its glossary, and the e-book and
 * video lessons the server serves.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncContentTest {

    @Test
    public void aSyncedLessonIsSharedWithTheServersTokenAndItsGlossaryListed() throws Exception {
        String account = SyncDevice.newAccount();
        BYCategory languages = SyncDevice.category("Languages");
        BYLesson spanish = SyncDevice.lesson(languages, null, "Spanish");
        BYFilecardText hola = new BYFilecardText();
        hola.setAnswer("<p>hello</p>");
        SyncDevice.card(spanish, hola, "<p>hola</p>");
        SyncDevice.sync();
        // The glossary entry must name the lesson's cloud id, which exists only after the first
        // sync, so it is put on the server between two syncs.
        long lessonCloudId = MeltaVex2.dataManager().getLessonDAO().loadLessonForId(spanish.getLessonId()).getCloudId();
        AppTestSupport.server().users().putEntity(account, "Glossary", "1", json(
                "{\"lessonCloudId\":" + lessonCloudId + ",\"term\":\"hola\",\"definition\":\"<b>hello</b>\"}"));
        SyncDevice.sync();
        // French is created after the last sync, so it has no cloud id and serves as the lesson
        // that cannot be shared.
        SyncDevice.lesson(languages, null, "French");

        // The catalog opens on the Languages category through the categoryID extra.
        BYListActivity catalog = Robolectric.buildActivity(BYListActivity.class,
                new Intent().putExtra("categoryID", languages.getCategoryId())).setup().get();
        SyncDevice.tapRow(catalog, "Spanish");
        Intent shared = share(catalog);
        assertNotNull(shared);
        // The shared text must end with a sixteen-character lowercase hex code; (?s) lets the
        // trailing whitespace include line breaks.
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT), shared.getStringExtra(Intent.EXTRA_TEXT)
                .matches("(?s)Learn the lesson \"Spanish\" with me! Use this code to get it: [0-9a-f]{16}\\s*"));

        SyncDevice.pressMenu(catalog, R.id.menu_catalog_lesson_glossary);
        Intent glossary = shadowOf(catalog).getNextStartedActivity();
        BYGlossaryActivity glossaryScreen = Robolectric.buildActivity(BYGlossaryActivity.class, glossary).setup().get();
        ListView entries = glossaryScreen.findViewById(R.id.glossary_list);
        // The glossary lists the term and then the definition, and the definition appears as plain
        // hello without its bold markup.
        assertEquals("[hola, hello]", AppTestSupport.texts(entries).toString());
        // the card preview's menu opens the same glossary
        SyncDevice.tapRow(catalog, "hola");
        BYPreviewFilecardActivity preview = Robolectric.buildActivity(BYPreviewFilecardActivity.class,
                shadowOf(catalog).getNextStartedActivity()).setup().get();
        SyncDevice.pressMenu(preview, R.id.menu_catalog_lesson_glossary);
        assertEquals(BYGlossaryActivity.class.getName(),
                shadowOf(preview).getNextStartedActivity().getComponent().getClassName());

        // a lesson that never went to the server cannot be shared yet
        catalog.onBackPressed();
        SyncDevice.idle();
        SyncDevice.tapRow(catalog, "French");
        assertEquals(null, share(catalog));
        assertTrue(SyncDevice.dialog(catalog, "syncBeforeShare").contains(catalog.getString(R.string.error_sync_before_share)));
    }

    @Test
    public void theServersEbookAndVideoLessonsOpenTheirPlayers() throws Exception {
        String account = SyncDevice.newAccount();
        StubUserStore users = AppTestSupport.server().users();
        // Entities refer to each other by cloud id: both lessons point at category 1, and each
        // lesson's mediaName matches a Media filename whose file bytes are stored separately.
        users.putEntity(account, "Category", "1", json("{\"name\":\"Library\"}"));
        users.putEntity(account, "Lesson", "2", json(
                "{\"categoryCloudId\":1,\"name\":\"Moby Dick\",\"multimedia\":true,\"mediaName\":\"moby\"}"));
        users.putEntity(account, "Media", "3", json("{\"filename\":\"moby\",\"originalName\":\"moby.epub\",\"type\":\"EPUB\"}"));
        users.putMediaFile(account, "moby", epub("Call me Ishmael."));
        users.putEntity(account, "Lesson", "4", json(
                "{\"categoryCloudId\":1,\"name\":\"The whale film\",\"multimedia\":true,\"mediaName\":\"whale\",\"orderId\":1}"));
        users.putEntity(account, "Media", "1", json("{\"filename\":\"whale\",\"type\":\"STREAMINGVIDEO\"}"));
        users.putMediaFile(account, "whale", "whale film".getBytes(StandardCharsets.UTF_8));
        SyncDevice.sync();

        // The first loaded category is taken as the Library this account synced.
        BYCategory library = MeltaVex2.dataManager().getCategoryDAO().loadCategories(false).get(0);
        BYListActivity catalog = Robolectric.buildActivity(BYListActivity.class,
                new Intent().putExtra("categoryID", library.getCategoryId())).setup().get();
        SyncDevice.tapRow(catalog, "Moby Dick");
        Intent book = shadowOf(catalog).getNextStartedActivity();
        assertEquals(BYEpubActivity.class.getName(), book.getComponent().getClassName());
        // The reader loads the unpacked chapter into its WebView asynchronously, so the test waits
        // for the last loadDataWithBaseURL and looks for the chapter text.
        BYEpubActivity reader = Robolectric.buildActivity(BYEpubActivity.class, book).setup().get();
        WebView page = AppTestSupport.find(reader.getWindow().getDecorView(), WebView.class);
        AppTestSupport.waitFor("the book", () -> shadowOf(page).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("Call me Ishmael."));

        SyncDevice.tapRow(catalog, "The whale film");
        Intent film = shadowOf(catalog).getNextStartedActivity();
        assertEquals(BYMediaPlayActivity.class.getName(), film.getComponent().getClassName());
        String videoUrl = film.getStringExtra("videoUrl");
        // The player gets the video URL for media cloud id 1, not lesson id 4, with mobile and
        // resolution parameters appended; fetching it returns the stored bytes, while media id 99
        // is answered with 404.
        assertEquals(BYMediaCloudService.getVideoUrl(1L, catalog) + "&mobile=true&res=vp9_low", videoUrl);
        try (InputStream video = new URL(videoUrl).openStream()) {
            assertEquals("whale film", IOUtils.toString(video, StandardCharsets.UTF_8));
        }
        URL unknown = new URL(BYMediaCloudService.getVideoUrl(99L, catalog));
        assertEquals(404, ((HttpURLConnection) unknown.openConnection()).getResponseCode());
        // Finally the player is built from the same Intent to check that it sets up.
        Robolectric.buildActivity(BYMediaPlayActivity.class, film).setup();
    }

    /** Opens the catalog's share menu and picks the one app that shares text; null when nothing is offered. */
    private static Intent share(BYListActivity catalog) {
        // This ResolveInfo is the only app registered for ACTION_SEND with text/plain, so a filled
        // submenu has one entry.
        ResolveInfo target = new ResolveInfo();
        target.activityInfo = new ActivityInfo();
        target.activityInfo.packageName = "org.example.messenger";
        target.activityInfo.name = "org.example.messenger.Share";
        shadowOf(catalog.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SEND).setType("text/plain"), target);
        MenuItem item = shadowOf(catalog).getOptionsMenu().findItem(R.id.menu_catalog_lesson_share);
        // A standalone MenuBuilder submenu gives the action provider a menu to fill.
        SubMenu choices = new MenuBuilder(catalog).addSubMenu("share");
        MenuItemCompat.getActionProvider(item).onPrepareSubMenu(choices);
        SyncDevice.idle();
        // An empty submenu is how a lesson that cannot be shared shows; otherwise clicking entry 0
        // starts the share Intent aimed at the registered component.
        if (choices.size() == 0) {
            return null;
        }
        ((MenuBuilder) choices).performItemAction(choices.getItem(0), 0);
        Intent started = shadowOf(catalog).getNextStartedActivity();
        assertEquals(new ComponentName("org.example.messenger", "org.example.messenger.Share"), started.getComponent());
        return started;
    }

    private static JsonObject json(String text) {
        return new JsonParser().parse(text).getAsJsonObject();
    }

    /** A one-chapter EPUB: container, package document and the chapter. */
    private static byte[] epub(String text) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            // The mimetype entry is written first, as the EPUB container format requires.
            entry(zip, "mimetype", "application/epub+zip");
            // container.xml points at the package document, whose manifest and spine name the one
            // chapter.
            entry(zip, "META-INF/container.xml", "<container><rootfiles>"
                    + "<rootfile full-path=\"OEBPS/book.opf\"/></rootfiles></container>");
            entry(zip, "OEBPS/book.opf", "<package><manifest><item id=\"c1\" href=\"chapter1.xhtml\"/>"
                    + "</manifest><spine><itemref idref=\"c1\"/></spine></package>");
            entry(zip, "OEBPS/chapter1.xhtml", "<html><body><p>" + text + "</p></body></html>");
        }
        return bytes.toByteArray();
    }

    /**
     * Each entry is written as UTF-8 and closed before the next one is opened.
     */
    private static void entry(ZipOutputStream zip, String name, String content) throws Exception {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(content.getBytes(StandardCharsets.UTF_8));
        zip.closeEntry();
    }
}
