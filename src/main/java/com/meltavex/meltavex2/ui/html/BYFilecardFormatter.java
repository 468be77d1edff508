/*
 * Rewrites filecard HTML for display in a web view in three passes, each taking the string
 * produced by the one before. Images get a media type, and outside the form activity any image
 * file of 5 MiB or more is swapped for a small placeholder. Video elements are replaced by cover
 * images that carry the video name and cloud id, and every audio element gets controls.
 * formatHTMLFilecardText runs the passes in that order.
 */
package com.meltavex.meltavex2.ui.html;

import android.content.Context;

import com.meltavex.meltavex2.MeltaVex2;
import com.meltavex.meltavex2.model.BYMedia;
import com.meltavex.meltavex2.ui.filecards.BYFilecardWebviewFormActivity;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.parser.Parser;
import org.jsoup.select.Elements;

public class BYFilecardFormatter {

	/**
	 * Threshold in whole mebibytes, compared against the file length after two integer divisions.
	 */
	private static final long IMAGE_SIZE_LIMIT = 5;

	private static String modifyImgTags(String htmlStringFilecard,
			boolean isBigImageLimiterNeeded) {
		// The XML parser keeps the markup as given, without adding html, head or body wrappers.
		Document doc = Jsoup.parse(htmlStringFilecard, "",
				Parser.xmlParser());
		for (Element img : doc.select("img")) {
			String mediatype = img.attr("mediatype");
			if (mediatype.isEmpty()) {
				img.attr("mediatype", "image");
			}
			String imageSrc = img.attr("src");
			if (isBigImageLimiterNeeded) {
				// Media are stored under the src name plus the extension looked up for it. For
				// example, 6,000,000 bytes gives 5 after the two divisions and is replaced, while
				// 5,000,000 bytes gives 4 and is kept. A missing file has length 0 and is never
				// replaced.
				if((new File(MeltaVex2.fileSystemDirectory, imageSrc+ MeltaVex2.dataManager().getMediaDAO().getExtensionFromMedia(imageSrc)).length()/1024/1024) >= IMAGE_SIZE_LIMIT){
					img.attr("src", "file:///android_asset/placeholder_img.svg");
					// The original file name is kept on the element in replaced_src.
					img.attr("replaced_src",imageSrc);
					img.attr("width","70");
					img.attr("height","70");
				}
			}
		}
		return doc.html();
	}

	private static String replaceVideoImgTag(String htmlStringFilecard,
			Context context) {

		// The parsed document is only used to collect the video sources; the edits are applied to
		// the raw string.
		Document docVideo = Jsoup.parse(htmlStringFilecard);
		String videoNameOrig;
		String cloudID;
		// For each video source, the first raw video element whose opening tag contains that name
		// and whose body holds no nested tags is replaced by a cover image. The image carries the
		// name, the cloud id and the video media type.
		for (Element video : docVideo.select("video")) {

			// get video name
			videoNameOrig = video.attr("src");

			// get cloudID from media
			cloudID = String.valueOf(MeltaVex2
					.dataManager().getMediaDAO()
					.getCloudIdFromMedia(videoNameOrig));

			// save videoName in img-Tag
			htmlStringFilecard = htmlStringFilecard
					.replaceFirst(
							"<video[^>]*"
									+ Pattern.quote(videoNameOrig)
									+ "[^>]*>[^<]*</video>",
							Matcher.quoteReplacement("<div class='clearleft'>"
									+ "<img src='file:///android_asset/Video-Stream.png'"
									+ " name='"
									+ videoNameOrig
									+ "'"
									+ " cloudid='"
									+ cloudID
									+ "'"
									+ " class='audio_cover'"
									+ " mediaType='video'"
									+ "/>"
									+ "</div>"));
		}

		return htmlStringFilecard;
	}

	private static String getOriginalNameFromMedia(String filename) {
		BYMedia media = MeltaVex2.dataManager().getMediaDAO().loadMediaByFilename(filename);
		return media != null ? media.getOriginalName() : "";
	}

	private static String addControlsAttribute(String htmlStringFilecard) {


		Document docAudios = Jsoup.parse(htmlStringFilecard);
		Elements audios = docAudios.select("audio");

		// show controls on every audio element
        audios.attr("controls", "controls");

		return docAudios.html();
	}

	public static String formatHTMLFilecardText(String htmlStringFilecard,
			Context context) {

		htmlStringFilecard = modifyImgTags(htmlStringFilecard,
                !context.getClass().equals(BYFilecardWebviewFormActivity.class));

		htmlStringFilecard = replaceVideoImgTag(htmlStringFilecard, context);
		
		htmlStringFilecard = addControlsAttribute(htmlStringFilecard);

		return htmlStringFilecard;

	}
}
