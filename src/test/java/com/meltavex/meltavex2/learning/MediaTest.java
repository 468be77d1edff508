/*
 * Tests how media referenced in a card's question behave during a session. The test saves media
 * rows for a PNG, an SVG and an MP4, writes their files to the path the media helper returns, and
 * only then starts the session. It checks the page markup and the cached image, then calls the
 * JavaScript bridge as the page would. Each call's outcome is followed: the image dialog for the
 * PNG, a started BYFilecardSVGWebview for the SVG, and a BYMediaPlayActivity for the video. A
 * missing file should make the player show its not-found message.
 */
package com.meltavex.meltavex2.learning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.VideoView;

import androidx.fragment.app.DialogFragment;

import com.meltavex.meltavex2.AppTestSupport;
import com.meltavex.meltavex2.MeltaVex2;
import com.meltavex.meltavex2.R;
import com.meltavex.meltavex2.model.BYFilecard;
import com.meltavex.meltavex2.model.BYLesson;
import com.meltavex.meltavex2.model.BYMedia;
import com.meltavex.meltavex2.persistence.dao.BYMediaDAO;
import com.meltavex.meltavex2.ui.BYLearningActivity;
import com.meltavex.meltavex2.ui.BYMediaPlayActivity;
import com.meltavex.meltavex2.ui.filecards.BYFilecardSVGWebview;
import com.meltavex.meltavex2.ui.html.BYJavaScriptInterface;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MediaTest {

    @Test
    public void imagesOpenTheImageDialogOrSvgViewAndVideosTheMediaPlayer() throws IOException {
        BYLesson lesson = LearningData.newLesson("Birds");
        BYFilecard card = LearningData.text(lesson,
                "<p>Which bird? <img src=\"pic.png\"> <img src=\"drawing.svg\"></p><video src=\"clip.mp4\"></video>",
                "A robin");
        // A 3 by 2 image, so the width of 3 can be checked later on the dialog's bitmap.
        Files.write(media(card, "pic.png", "IMAGE"), png(3, 2));
        Files.write(media(card, "drawing.svg", "IMAGE"),
                "<svg xmlns=\"http://www.w3.org/2000/svg\"/>".getBytes(StandardCharsets.UTF_8));
        Path clip = media(card, "clip.mp4", "VIDEO");
        // Only the URI the player receives is checked, not the file's content.
        Files.write(clip, new byte[]{0, 0, 0, 24});
        // The files are written before the session starts, since the first page is built as the
        // session opens.
        BYLearningActivity learning = LearningUi.startSession(lesson, 2).get();

        String page = LearningUi.html(learning, R.id.learning_question_webview);
        assertTrue(page, page.contains("<img src=\"pic.png\" mediatype=\"image\""));
        assertTrue(page, page.contains("name=\"clip.mp4\" cloudid=\"null\" class=\"audio_cover\""));
        // The page's media are expected as copies in the cache directory, which is the page's base
        // directory.
        File cachedImage = new File(learning.getCacheDir(), "pic.png");
        assertTrue("the page's media are in its base directory", cachedImage.isFile());

        BYJavaScriptInterface bridge = LearningUi.bridge(learning);
        bridge.showImage(cachedImage.getPath());
        DialogFragment dialog = LearningUi.dialog(learning, "imageDialog");
        ImageView image = dialog.getDialog().findViewById(R.id.image_dialog_imageview);
        assertEquals(3, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
        dialog.dismiss();

        // An SVG is expected to start its own activity instead of opening the image dialog.
        bridge.showImage(new File(learning.getCacheDir(), "drawing.svg").getPath());
        Intent svg = shadowOf(learning).getNextStartedActivity();
        assertEquals(BYFilecardSVGWebview.class.getName(), svg.getComponent().getClassName());
        // The started intent is built into the SVG activity so its page can be checked for the
        // file name.
        BYFilecardSVGWebview svgView = Robolectric.buildActivity(BYFilecardSVGWebview.class, svg).setup().get();
        assertTrue(shadowOf((WebView) svgView.findViewById(R.id.webViewSVG))
                .getLastLoadDataWithBaseURL().data.contains("src=drawing.svg>"));

        bridge.playMedia("clip.mp4", null);
        Intent play = shadowOf(learning).getNextStartedActivity();
        assertEquals(BYMediaPlayActivity.class.getName(), play.getComponent().getClassName());
        BYMediaPlayActivity player = Robolectric.buildActivity(BYMediaPlayActivity.class, play).setup().get();
        VideoView video = player.findViewById(R.id.VideoView);
        // The video URI is read only after waitFor's condition holds.
        AppTestSupport.waitFor("the video", () -> shadowOf(video).getVideoURIString() != null);
        // Compares paths, so a URI scheme prefix does not affect the check.
        assertEquals(clip.toString(), Uri.parse(shadowOf(video).getVideoURIString()).getPath());

        // No media row or file exists for this name, so the player is expected to show the
        // error_media_file_not_found fragment.
        bridge.playMedia("gone.mp4", null);
        BYMediaPlayActivity missing = Robolectric.buildActivity(BYMediaPlayActivity.class,
                shadowOf(learning).getNextStartedActivity()).setup().get();
        AppTestSupport.waitFor("the not-found message",
                () -> missing.getSupportFragmentManager().findFragmentByTag("error_media_file_not_found") != null);
    }

    /** Stores a media row of the card and returns where a sync puts its file. */
    private static Path media(BYFilecard card, String name, String type) {
        BYMedia media = new BYMedia();
        media.setFilename(name);
        // The file name and the original name are the same, and getExtensionFromMedia is called
        // with that name for both arguments.
        media.setOriginalName(name);
        media.setType(type);
        media.setFilecardId(card.getFilecardId());
        MeltaVex2.dataManager().getMediaDAO().saveMedia(media);
        // Returns the file's place under MeltaVex2.fileSystemDirectory; the caller must write the
        // file there itself.
        return new File(MeltaVex2.fileSystemDirectory, name + BYMediaDAO.getExtensionFromMedia(name, name)).toPath();
    }

    private static byte[] png(int width, int height) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Encodes a blank RGB image of the given size as PNG in memory.
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }
}
