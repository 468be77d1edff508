package com.meltavex.meltavex2.ui.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.meltavex.meltavex2.R;
import com.meltavex.meltavex2.log.BYLogger;

public class BYBugReportUtil {

    /**
     * Builds a SENDTO mail intent to the support address with the log attached in the body.
     * userString must not be null because isEmpty is called on it. Pass an empty string to leave
     * out the User block.
     */
    public static Intent createEmailIntent(Context context, String userString, String intentTitle) {

        Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
        String[] to = new String[]{context.getString(R.string.rating_feedback_support_email)};

        String emailBodyArg0 = "" + intentTitle;
        emailBodyArg0 += "\r\n";

        if (!userString.isEmpty()) {
            emailBodyArg0 += "\r\n";
            emailBodyArg0 += "User:\r\n";
            emailBodyArg0 += userString + "\r\n";
        }

        emailBodyArg0 += "\r\n";
        emailBodyArg0 += "Application_ID:\r\ncom.meltavex.meltavex2.iubh";
        emailBodyArg0 += "\r\n\n";
        emailBodyArg0 += context.getString(R.string.please_describe_your_problem) + ".";
        emailBodyArg0 += "\r\n";
        emailBodyArg0 += context.getString(R.string.problem_description) + ":";
        emailBodyArg0 += "\r\n\n";

        // The log goes after the description prompt, so the user's own text lands above the log
        // output.
        String body = emailBodyArg0 + BYLogger.getLog();
        // With ACTION_SENDTO, a bare "mailto:" limits the chooser to mail apps. The recipient
        // comes from EXTRA_EMAIL instead of the URI.
        emailIntent.setData(Uri.parse("mailto:"));
        emailIntent.putExtra(Intent.EXTRA_EMAIL, to);
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, intentTitle);
        emailIntent.putExtra(Intent.EXTRA_TEXT, body);

        return emailIntent;
    }
}
