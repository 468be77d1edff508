/*
 * Builds an ACTION_SENDTO mail intent for a bug report, addressed to the support address from
 * string resources. The body stacks the title, an optional user block, a fixed application id, two
 * prompt lines, and then the current BYLogger output.
 */
package com.meltavex.meltavex2.ui.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.meltavex.meltavex2.R;
import com.meltavex.meltavex2.log.BYLogger;

public class BYBugReportUtil {

    public static Intent createEmailIntent(Context context, String userString, String intentTitle) {

        Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
        String[] to = new String[]{context.getString(R.string.rating_feedback_support_email)};

        String emailText = "" + intentTitle;
        emailText += "\r\n";

        // userString must not be null, or isEmpty throws; an empty string leaves out the whole
        // User block.
        if (!userString.isEmpty()) {
            emailText += "\r\n";
            emailText += "User:\r\n";
            emailText += userString + "\r\n";
        }

        emailText += "\r\n";
        emailText += "Application_ID:\r\ncom.meltavex.meltavex2.iubh";
        emailText += "\r\n\n";
        emailText += context.getString(R.string.please_describe_your_problem) + ".";
        emailText += "\r\n";
        emailText += context.getString(R.string.problem_description) + ":";
        emailText += "\r\n\n";

        String body = emailText + BYLogger.getLog();
        // A bare "mailto:" data URI limits the chooser to mail apps, while the recipient comes
        // from EXTRA_EMAIL.
        emailIntent.setData(Uri.parse("mailto:"));
        emailIntent.putExtra(Intent.EXTRA_EMAIL, to);
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, intentTitle);
        emailIntent.putExtra(Intent.EXTRA_TEXT, body);

        return emailIntent;
    }
}
