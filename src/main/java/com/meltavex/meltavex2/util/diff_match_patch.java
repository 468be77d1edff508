package com.meltavex.meltavex2.util;

import java.util.LinkedList;
import java.util.List;

/**
 * Character diff of two short texts (a typed vocab answer against the expected one), its edit
 * distance and an HTML rendering. The diff is a longest-common-subsequence alignment of the
 * characters between the common prefix and suffix.
 */
public class diff_match_patch {

    public enum Operation {
        DELETE, INSERT, EQUAL
    }

    /**
     * One run of characters that is only in the first text (DELETE), only in the second (INSERT)
     * or in both (EQUAL).
     */
    public static class Diff {
        public Operation operation;
        public String text;

        public Diff(Operation operation, String text) {
            this.operation = operation;
            this.text = text;
        }
    }

    /**
     * The runs that turn text1 into text2, adjacent runs of one kind merged, deletions before
     * insertions at each change.
     */
    public LinkedList<Diff> diff_main(String text1, String text2) {
        int prefix = 0;
        int maxPrefix = Math.min(text1.length(), text2.length());
        while (prefix < maxPrefix && text1.charAt(prefix) == text2.charAt(prefix)) {
            prefix++;
        }
        int suffix = 0;
        while (suffix < maxPrefix - prefix
                && text1.charAt(text1.length() - 1 - suffix) == text2.charAt(text2.length() - 1 - suffix)) {
            suffix++;
        }
        String a = text1.substring(prefix, text1.length() - suffix);
        String b = text2.substring(prefix, text2.length() - suffix);

        LinkedList<Diff> diffs = new LinkedList<>();
        append(diffs, Operation.EQUAL, text1.substring(0, prefix));

        // lcs[i][j] = length of the longest common subsequence of a[i..] and b[j..]
        int[][] lcs = new int[a.length() + 1][b.length() + 1];
        for (int i = a.length() - 1; i >= 0; i--) {
            for (int j = b.length() - 1; j >= 0; j--) {
                lcs[i][j] = a.charAt(i) == b.charAt(j)
                        ? lcs[i + 1][j + 1] + 1
                        : Math.max(lcs[i + 1][j], lcs[i][j + 1]);
            }
        }
        StringBuilder deleted = new StringBuilder();
        StringBuilder inserted = new StringBuilder();
        int i = 0;
        int j = 0;
        while (i < a.length() || j < b.length()) {
            if (i < a.length() && j < b.length() && a.charAt(i) == b.charAt(j)) {
                flushChange(diffs, deleted, inserted);
                append(diffs, Operation.EQUAL, String.valueOf(a.charAt(i)));
                i++;
                j++;
            } else if (j == b.length() || (i < a.length() && lcs[i + 1][j] >= lcs[i][j + 1])) {
                deleted.append(a.charAt(i++));
            } else {
                inserted.append(b.charAt(j++));
            }
        }
        flushChange(diffs, deleted, inserted);

        append(diffs, Operation.EQUAL, text1.substring(text1.length() - suffix));
        return diffs;
    }

    /**
     * Number of inserted, deleted or substituted characters: in each change, the larger of its
     * inserted and deleted lengths.
     */
    public int diff_levenshtein(List<Diff> diffs) {
        int levenshtein = 0;
        int insertions = 0;
        int deletions = 0;
        for (Diff diff : diffs) {
            switch (diff.operation) {
                case INSERT:
                    insertions += diff.text.length();
                    break;
                case DELETE:
                    deletions += diff.text.length();
                    break;
                case EQUAL:
                    levenshtein += Math.max(insertions, deletions);
                    insertions = 0;
                    deletions = 0;
                    break;
            }
        }
        return levenshtein + Math.max(insertions, deletions);
    }

    /**
     * HTML of the diff: &lt;del&gt; for deleted, &lt;ins&gt; for inserted and &lt;span&gt; for
     * equal runs, the text HTML-escaped.
     */
    public String diff_prettyHtml(List<Diff> diffs) {
        StringBuilder html = new StringBuilder();
        for (Diff diff : diffs) {
            String text = diff.text.replace("&", "&amp;").replace("<", "&lt;")
                    .replace(">", "&gt;").replace("\n", "<br>");
            String tag = diff.operation == Operation.INSERT ? "ins"
                    : diff.operation == Operation.DELETE ? "del" : "span";
            html.append('<').append(tag).append('>').append(text).append("</").append(tag).append('>');
        }
        return html.toString();
    }

    private static void flushChange(LinkedList<Diff> diffs, StringBuilder deleted, StringBuilder inserted) {
        append(diffs, Operation.DELETE, deleted.toString());
        append(diffs, Operation.INSERT, inserted.toString());
        deleted.setLength(0);
        inserted.setLength(0);
    }

    private static void append(LinkedList<Diff> diffs, Operation operation, String text) {
        if (text.isEmpty()) {
            return;
        }
        if (!diffs.isEmpty() && diffs.getLast().operation == operation) {
            diffs.getLast().text += text;
        } else {
            diffs.add(new Diff(operation, text));
        }
    }
}
