/*
 * Loads CSS files from the app's assets, joins them and fills their color placeholders with hex
 * colors read from color resources. A static map built when the class loads pairs each placeholder
 * name with a "#rrggbb" string. loadReColoredCssStyles passes the joined text and that map to
 * PythonStyleColorStringFormatter, which defines the placeholder syntax. Colors are read through
 * MeltaVex2.applicationContext at the moment the map is built.
 */
package com.meltavex.meltavex2.ui.util;

import android.util.Log;

import com.meltavex.meltavex2.MeltaVex2;
import com.meltavex.meltavex2.R;
import com.meltavex.meltavex2.cloud.util.BYIOUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class StyleSheetColorizer {

    private static final String TAG = StyleSheetColorizer.class.getSimpleName();

    /**
     * Keys are the placeholder names used in the CSS. The map is filled once at class load, so
     * MeltaVex2.applicationContext must already be set by then. Later resource or configuration
     * changes do not update the values.
     */
    private static final Map<String, String> COLOR_MAP_FILE_CARD_CSS = new HashMap<>();

    static {
        COLOR_MAP_FILE_CARD_CSS.put("body_background_color", toHexColor(R.color.body_background_color));
        COLOR_MAP_FILE_CARD_CSS.put("body_font_color", toHexColor(R.color.body_font_color));

        COLOR_MAP_FILE_CARD_CSS.put("td_choice_background_selector_color", toHexColor(R.color.td_choice_background_selector_color));
        COLOR_MAP_FILE_CARD_CSS.put("td_choice_text_border_color", toHexColor(R.color.td_choice_text_border_color));
        COLOR_MAP_FILE_CARD_CSS.put("tr_right_background_color", toHexColor(R.color.tr_right_background_color));
        COLOR_MAP_FILE_CARD_CSS.put("tr_wrong_background_color", toHexColor(R.color.tr_wrong_background_color));

        COLOR_MAP_FILE_CARD_CSS.put("heading_background_color", toHexColor(R.color.heading_background_color));
        COLOR_MAP_FILE_CARD_CSS.put("heading_text_color", toHexColor(R.color.heading_text_color));
        COLOR_MAP_FILE_CARD_CSS.put("question_answer_crib_background_color", toHexColor(R.color.question_answer_crib_background_color));
        COLOR_MAP_FILE_CARD_CSS.put("tr_choice_background_color", toHexColor(R.color.tr_choice_background_color));

        COLOR_MAP_FILE_CARD_CSS.put("div_explanation_button_background_color", toHexColor(R.color.div_explanation_button_background_color));
        COLOR_MAP_FILE_CARD_CSS.put("div_explanation_button_text_color", toHexColor(R.color.div_explanation_button_text_color));
        COLOR_MAP_FILE_CARD_CSS.put("div_explanation_button_border_color", toHexColor(R.color.div_explanation_button_border_color));
        COLOR_MAP_FILE_CARD_CSS.put("div_explanation_background_color", toHexColor(R.color.div_explanation_background_color));

        COLOR_MAP_FILE_CARD_CSS.put("tr_selected_background_color", toHexColor(R.color.tr_selected_background_color));
        COLOR_MAP_FILE_CARD_CSS.put("tr_selected_text_color", toHexColor(R.color.tr_selected_text_color));

        COLOR_MAP_FILE_CARD_CSS.put("videoPlaceHolder_text_color", toHexColor(R.color.videoPlaceHolder_text_color));
        COLOR_MAP_FILE_CARD_CSS.put("videoPlaceHolder_border_color", toHexColor(R.color.videoPlaceHolder_border_color));
        COLOR_MAP_FILE_CARD_CSS.put("td_touchzone_border_color", toHexColor(R.color.td_touchzone_border_color));
        COLOR_MAP_FILE_CARD_CSS.put("heading_divider_color", toHexColor(R.color.heading_divider_color));

        // Several keys share one resource; cloze_menu_background_color and mainColor both resolve
        // from _MainColor, so changing that color moves both.
        COLOR_MAP_FILE_CARD_CSS.put("cloze_menu_background_color", toHexColor(R.color._MainColor));

        COLOR_MAP_FILE_CARD_CSS.put("mainColor_contrast", toHexColor(R.color._MainColorInverse));

        COLOR_MAP_FILE_CARD_CSS.put("positiveMoodColor", toHexColor(R.color._PositiveMoodColor));
        COLOR_MAP_FILE_CARD_CSS.put("negativeMoodColor", toHexColor(R.color._NegativeMoodColor));

        COLOR_MAP_FILE_CARD_CSS.put("answer_selected_color", toHexColor(R.color.answer_selected_color));

        // Map common colors as well
        COLOR_MAP_FILE_CARD_CSS.put("Divider", toHexColor(R.color.Divider));
        COLOR_MAP_FILE_CARD_CSS.put("mainHighlightColor", toHexColor(R.color._MainHighlightColor));
        COLOR_MAP_FILE_CARD_CSS.put("mainColor", toHexColor(R.color._MainColor));
        COLOR_MAP_FILE_CARD_CSS.put("mainBackgroundColor", toHexColor(R.color._MainBackgroundColor));
        COLOR_MAP_FILE_CARD_CSS.put("mainBackgroundTextColor", toHexColor(R.color._MainBackgroundTextColor));

    }

    /**
     * The mask drops the alpha byte and toHexString drops leading zeros, so leftPad restores six
     * digits; for example 0xFF0000FF masks to 0x0000FF, prints as "ff" and becomes "#0000ff".
     * Alpha is lost, so translucent colors come out opaque.
     */
    public static String toHexColor(int resColorId) {
        return String.format("#%s", StringUtils.leftPad(Integer.toHexString(MeltaVex2.applicationContext.getResources().getColor(resColorId) & 0x00ffffff), 6, '0'));
    }

    public static String loadReColoredCssStyles(String ... cssFileNames) {

        StringBuilder sb = new StringBuilder();

        // Files are appended in argument order with no separator between them; a file that fails
        // to load is logged and skipped, while the others are still used.
        for (String cssFileName : cssFileNames) {

            try {
                sb.append(loadFileFromAssets(cssFileName));
            } catch (IOException e) {
                Log.e(TAG, "Could not load css file: " + cssFileName);
                e.printStackTrace();
            }

        }

        // Reached when no names were passed, every load failed or every file was empty; the
        // formatter is then skipped and the result is an empty string.
        if (sb.length() == 0) {
            Log.w(TAG, "No css files loaded");
            return "";
        }

        return new PythonStyleColorStringFormatter().format(sb.toString(), COLOR_MAP_FILE_CARD_CSS);

    }

    private static String loadFileFromAssets(String fileName) throws IOException {
        // fileName is a path relative to the assets root, and BYIOUtil turns the stream into text.
        InputStream inputStream = MeltaVex2.applicationContext.getAssets().open(fileName);
        return BYIOUtil.getInstance().toString(inputStream);
    }

}
