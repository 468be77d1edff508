package com.meltavex.meltavex2.ui.util;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Fills Python-style named placeholders: "%(key)s" becomes the map's value for key and "%%"
 * becomes "%". Everything else, such as the braces of CSS rules, is kept. A placeholder whose key
 * is not in the map is left as it is.
 */
public class PythonStyleColorStringFormatter {

    private static final Pattern PLACEHOLDER = Pattern.compile("%%|%\\(([^)]+)\\)s");

    public String format(final String template, final Map<String, String> values) {

        final Matcher matcher = PLACEHOLDER.matcher(template);
        final StringBuffer result = new StringBuffer(template.length());
        while (matcher.find()) {
            final String key = matcher.group(1);
            final String replacement;
            if (key == null) {
                replacement = "%";
            } else if (values.containsKey(key)) {
                replacement = values.get(key);
            } else {
                replacement = matcher.group();
            }
            matcher.appendReplacement(result, Matcher.quoteReplacement(replacement));
        }
        matcher.appendTail(result);
        return result.toString();
    }
}
