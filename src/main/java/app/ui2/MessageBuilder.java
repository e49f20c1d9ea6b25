/*
 * Builds the user-facing texts of the UI by reading string resources from the held Resources and
 * joining them with spaces, newlines and punctuation. Each getter reads the resources when it is
 * called, so its text follows the configuration of the Resources passed to the constructor.
 * Several status messages share a private header (buildHeader) that holds a counter formatted by
 * FileInfo.formatLong, and one or two use appendLabel for a lowercased label line, so a change to
 * either helper alters all of those messages. Formatting and lowercasing failures are caught and
 * logged through CommonUtils.logDebug, and the message is returned without the failed part instead
 * of throwing. Only buildSizeText, buildDurationText and buildCountMessage check resources for
 * null; the other getters dereference it directly.
 */
package app.ui2;

import app.resources.ResourceIds;
import app.files2.FileInfo;
import app.ui.CommonUtils;

import android.content.res.Resources;

public class MessageBuilder {

    /**
     * Log tag for logError, taken from getClass() at runtime, so a subclass would log under its
     * own simple name.
     */
    private final String tag = getClass().getSimpleName();
    /**
     * Set once in the constructor and never replaced; every text is looked up through it.
     */
    private final Resources resources;

    public MessageBuilder(Resources res) {
        this.resources = res;
    }

    /**
     * Returns the ResourceIds.Z string via getAppName; getVersionText and getProText put this same
     * value into their texts.
     */
    public String getTitle() {
        return getAppName();
    }

    private String getAppName() {
        resources.getString(ResourceIds.b0);
        return resources.getString(ResourceIds.Z);
    }

    /**
     * Returns the builder rather than a String so callers can keep appending. The layout is the Sb
     * line, then s7, a space and the formatted counter, then a blank line. If formatLong throws,
     * only the number is left out and the closing "\n\n" is still appended, so the lines that
     * callers add keep their position.
     */
    private StringBuilder buildHeader(int counter) {
        StringBuilder sb = new StringBuilder()
                .append(resources.getString(ResourceIds.Sb)).append("\n")
                .append(resources.getString(ResourceIds.s7)).append(" ");
        try {
            sb.append(FileInfo.formatLong(counter));
        } catch (Exception e) {
            logError("ko formatNumber1, EXCEPTION: " + e);
        }
        return sb.append("\n\n");
    }

    /**
     * String.toLowerCase() with no argument uses the default locale. Any exception is logged and
     * the text is returned unchanged, so callers get the original casing rather than an error.
     */
    private String toLowerText(String text) {
        try {
            return text.toLowerCase();
        } catch (Exception e) {
            logError("ko toLowerCase, EXCEPTION: " + e);
            return text;
        }
    }

    /**
     * Appends "P6 <label>: u" and a blank line, with the label lowercased. For example, a resource
     * reading "Files" shows as "files".
     */
    private void appendLabel(StringBuilder sb, int resId) {
        String label = toLowerText(resources.getString(resId));
        sb.append(resources.getString(ResourceIds.P6)).append(" ").append(label)
          .append(": ")
          .append(resources.getString(ResourceIds.u)).append("\n\n");
    }

    private void logError(String message) {
        CommonUtils.logDebug(tag, message);
    }

    /**
     * Produces the e0 label, ": " and a one-based file number. The label is always present; only
     * the number can be empty if the computation throws.
     */
    private String getFileNumberText(int fileCount, int maxFiles) {
        String value = "";
        try {
            // Divides in double and truncates toward zero before adding one. For example,
            // fileCount 25 and maxFiles 10 give 2.5, which truncates to 2 and becomes 3; fileCount
            // 9 and maxFiles 10 give 0 and become 1.
            int number = (int) ((double) fileCount / maxFiles) + 1;
            value = String.valueOf(number);
        } catch (Exception e) {
            logError("ko getNumberOfFilesGenerated2, EXCEPTION: " + e);
        }
        return resources.getString(ResourceIds.e0) + ": " + value;
    }

    /**
     * Shifts both numbers by one, so maxFiles is treated as the last zero-based index and not as a
     * count. For example, index 0 and maxFiles 4 read "Fc 1/5". formatProgress below uses its
     * count unchanged.
     */
    public String getCounterText(int index, int maxFiles) {
        return resources.getString(ResourceIds.Fc) + " " + (index + 1)
                + "/" + (maxFiles + 1);
    }

    /**
     * h5 appears twice: once after fc in the first sentence and again at the start of the second
     * paragraph. The flag only chooses whether C or Y4 ends the first sentence.
     */
    public String getShareText(boolean includeOnlineNotice) {
        StringBuilder sb = new StringBuilder();
        sb.append(resources.getString(ResourceIds.fc)).append(" ")
          .append(resources.getString(ResourceIds.h5));
        if (includeOnlineNotice) {
            sb.append(" ").append(resources.getString(ResourceIds.C));
        } else {
            sb.append(" ").append(resources.getString(ResourceIds.Y4));
        }
        sb.append(".\n\n").append(resources.getString(ResourceIds.h5))
          .append("\n").append(resources.getString(ResourceIds.g5))
          .append(".");
        return sb.toString();
    }

    public int getIconResId() {
        return ResourceIds.Tc;
    }

    public Resources getResources() {
        return resources;
    }

    /**
     * getHelpText, getSupportText, getRateText and getFeedbackText share the "ra S " prefix and
     * differ only in their last resource.
     */
    public String getHelpText() {
        return resources.getString(ResourceIds.ra) + " "
                + resources.getString(ResourceIds.S) + " "
                + resources.getString(ResourceIds.U7);
    }

    public String getSupportText() {
        return resources.getString(ResourceIds.ra) + " "
                + resources.getString(ResourceIds.S) + " "
                + resources.getString(ResourceIds.o6);
    }

    public String getRateText() {
        return resources.getString(ResourceIds.ra) + " "
                + resources.getString(ResourceIds.S) + " "
                + resources.getString(ResourceIds.x9);
    }

    public String getFeedbackText() {
        return resources.getString(ResourceIds.ra) + " "
                + resources.getString(ResourceIds.S) + " "
                + resources.getString(ResourceIds.M9);
    }

    /**
     * The u7 suffix is added only when saveAllFiles is false, so true yields the V5 text alone.
     */
    public String getSaveText(boolean saveAllFiles) {
        StringBuilder sb = new StringBuilder()
                .append(resources.getString(ResourceIds.V5));
        if (!saveAllFiles) {
            sb.append(" ").append(resources.getString(ResourceIds.u7));
        }
        return sb.toString();
    }

    public String getDeleteText() {
        return resources.getString(ResourceIds.Ka) + " "
                + resources.getString(ResourceIds.T3);
    }

    public String getUndoText() {
        return resources.getString(ResourceIds.Wa) + " "
                + resources.getString(ResourceIds.u0);
    }

    public String getRedoText() {
        return resources.getString(ResourceIds.Wa) + " "
                + resources.getString(ResourceIds.v0);
    }

    /**
     * The za line is added only when hasMedia is true. Otherwise the text is the two lines R0 and
     * C.
     */
    public String getExitText(boolean hasMedia) {
        StringBuilder sb = new StringBuilder()
                .append(resources.getString(ResourceIds.R0)).append("\n")
                .append(resources.getString(ResourceIds.C));
        if (hasMedia) {
            sb.append("\n").append(resources.getString(ResourceIds.za));
        }
        return sb.toString();
    }

    public String getDeleteAllText() {
        return resources.getString(ResourceIds.D8) + " "
                + resources.getString(ResourceIds.T3);
    }

    public String getCancelText() {
        return resources.getString(ResourceIds.R0) + "\n"
                + resources.getString(ResourceIds.Db);
    }

    public String getOpenText() {
        return resources.getString(ResourceIds.o3) + " "
                + resources.getString(ResourceIds.T);
    }

    public String getCloseText() {
        return resources.getString(ResourceIds.o3) + " "
                + resources.getString(ResourceIds.yc);
    }

    public String getFormatNoticeText() {
        StringBuilder sb = new StringBuilder();
        // info begins with ": " so that it reads as a continuation of the F3 string in the
        // returned text: F3, then ": .txt, ", the y8 string, ", ", the n4 string and a final
        // period.
        String info = ": .txt, " + resources.getString(ResourceIds.y8) + ", "
                + resources.getString(ResourceIds.n4) + ".";
        // built but not part of the returned text
        sb.append("\n\n").append(resources.getString(ResourceIds.gc))
          .append(":\n");
        sb.append("\n").append(resources.getString(ResourceIds.M0));
        resources.getString(ResourceIds.Z);
        resources.getString(ResourceIds.b0);
        resources.getString(ResourceIds.H3);
        // The returned text is U, a blank line, then F3 followed by info.
        return resources.getString(ResourceIds.U) + "\n\n"
                + resources.getString(ResourceIds.F3) + info;
    }

    public String getAboutText() {
        return resources.getString(ResourceIds.i4) + " "
                + resources.getString(ResourceIds.Za) + ".";
    }

    /**
     * The number after the Gc label is a fixed literal, not a value read from resources or package
     * data. The title comes from getTitle.
     */
    public String getVersionText() {
        return getTitle() + "\n" + resources.getString(ResourceIds.Gc)
                + " " + "18.0";
    }

    /**
     * Seven paragraphs, each followed by a blank line, so the result always ends with "\n\n".
     */
    public String getWelcomeText() {
        StringBuilder sb = new StringBuilder();
        sb.append(resources.getString(ResourceIds.t1)).append("\n\n")
          .append(resources.getString(ResourceIds.u1)).append("\n\n")
          .append(resources.getString(ResourceIds.y1)).append("\n\n")
          .append(resources.getString(ResourceIds.x1)).append("\n\n")
          .append(resources.getString(ResourceIds.v1)).append("\n\n")
          .append(resources.getString(ResourceIds.w1)).append("\n\n")
          .append(resources.getString(ResourceIds.dc)).append("\n\n");
        return sb.toString();
    }

    /**
     * The heading line Lb, then getSubtitle on the next line.
     */
    public String getHeadingText() {
        return resources.getString(ResourceIds.Lb) + "\n" + getSubtitle();
    }

    public String getSubtitle() {
        return resources.getString(ResourceIds.t2);
    }

    public String getVersionLabel() {
        return resources.getString(ResourceIds.u2) + " "
                + resources.getString(ResourceIds.k1);
    }

    /**
     * buildHeader, then an appendLabel line for Ua, then "gd Fa" with no trailing newline.
     */
    public String getFileInfoText(int counter) {
        StringBuilder sb = buildHeader(counter);
        appendLabel(sb, ResourceIds.Ua);
        sb.append(resources.getString(ResourceIds.gd)).append(" ")
          .append(resources.getString(ResourceIds.Fa));
        return sb.toString();
    }

    /**
     * The r0 string is framed above and below by fixed dashed separator lines, after three
     * paragraphs of q0, n0 and D4.
     */
    public String getHelpBody() {
        return resources.getString(ResourceIds.q0) + "\n\n"
                + resources.getString(ResourceIds.n0) + "\n\n"
                + resources.getString(ResourceIds.D4) + "\n"
                + "----------------------" + "\n"
                + resources.getString(ResourceIds.r0) + "\n"
                + "----------------------" + "\n"
                + resources.getString(ResourceIds.p0);
    }

    public String getTitleWithApp() {
        return resources.getString(ResourceIds.B) + " "
                + resources.getString(ResourceIds.h5);
    }

    /**
     * y8 and n4 share one line, separated by a comma and ended by a colon, and I4 follows on the
     * next line.
     */
    public String getPrivacyText() {
        StringBuilder sb = new StringBuilder();
        sb.append(resources.getString(ResourceIds.Zb)).append("\n\n")
          .append(resources.getString(ResourceIds.j8)).append("\n")
          .append(resources.getString(ResourceIds.k8)).append("\n\n")
          .append(resources.getString(ResourceIds.y8)).append(", ")
          .append(resources.getString(ResourceIds.n4)).append(":\n")
          .append(resources.getString(ResourceIds.I4));
        return sb.toString();
    }

    public String getSummaryText() {
        return resources.getString(ResourceIds.Zc) + "\n"
                + resources.getString(ResourceIds.E) + " "
                + resources.getString(ResourceIds.J8) + "\n"
                + resources.getString(ResourceIds.C);
    }

    /**
     * The "copied from " prefix is a literal and not a resource, so it stays the same in every
     * locale.
     */
    public String getCopiedText() {
        String source = resources.getString(ResourceIds.Y);
        return "copied from " + source;
    }

    public String getNoticeText() {
        return resources.getString(ResourceIds.p2);
    }

    /**
     * Unlike buildHeader, this lays out both counter and maxFiles. Each formatLong call has its
     * own try, so if one throws only that number is left out and the other still appears.
     */
    public String buildDetails(int counter, int maxFiles) {
        StringBuilder sb = new StringBuilder();
        sb.append(resources.getString(ResourceIds.g6)).append(".\n\n")
          .append(resources.getString(ResourceIds.gd)).append(" ")
          .append(resources.getString(ResourceIds.Ca)).append("\n\n")
          .append(resources.getString(ResourceIds.s7)).append(" ");
        try {
            sb.append(FileInfo.formatLong(counter));
        } catch (Exception e) {
            logError("ko formatNumber2, EXCEPTION: " + e);
        }
        sb.append("\n").append(resources.getString(ResourceIds.P6)).append(" ")
          .append(resources.getString(ResourceIds.c8)).append(": ");
        try {
            sb.append(FileInfo.formatLong(maxFiles));
        } catch (Exception e) {
            logError("ko formatNumber3, EXCEPTION: " + e);
        }
        return sb.toString();
    }

    public String getAboutTitle() {
        return resources.getString(ResourceIds.m0) + " "
                + resources.getString(ResourceIds.C);
    }

    /**
     * The same header as getFileInfoText, with Fa as the label, then the O5 and A6 lines and the
     * file number line from getFileNumberText(counter, maxFiles).
     */
    public String buildStatusText(int counter, int maxFiles) {
        StringBuilder sb = buildHeader(counter);
        appendLabel(sb, ResourceIds.Fa);
        sb.append(resources.getString(ResourceIds.O5)).append("\n")
          .append(resources.getString(ResourceIds.A6)).append("\n");
        // getFileNumberText always returns at least the e0 label and ": ", so the check below
        // passes and the line is appended.
        String numberOfFiles = getFileNumberText(counter, maxFiles);
        if (numberOfFiles != null && numberOfFiles.length() > 0) {
            sb.append(numberOfFiles);
        }
        return sb.toString();
    }

    public String getRetryText() {
        return resources.getString(ResourceIds.H1);
    }

    /**
     * Lowercases Ta like appendLabel does, but ends with a single newline after p instead of a
     * blank line.
     */
    public String buildHistoryText(int counter) {
        String history = toLowerText(resources.getString(ResourceIds.Ta));
        StringBuilder sb = buildHeader(counter);
        sb.append(resources.getString(ResourceIds.P6)).append(" ")
          .append(history).append(": ")
          .append(resources.getString(ResourceIds.p)).append("\n");
        return sb.toString();
    }

    public String getErrorText() {
        return resources.getString(ResourceIds.J1);
    }

    /**
     * Returns "" when resources is null. Otherwise it gives "Z7 C" on the first line and "g8 <max>
     * i6 <current>" on the second, with both ints printed unformatted.
     */
    public String buildSizeText(int maxHistorySize, int currentSize) {
        if (resources == null) {
            return "";
        }
        String sizeLabel = resources.getString(ResourceIds.Z7);
        return sizeLabel + " " + resources.getString(ResourceIds.C)
                + "\n" + resources.getString(ResourceIds.g8) + " "
                + maxHistorySize + " "
                + resources.getString(ResourceIds.i6) + " " + currentSize;
    }

    public String getCancelMessage() {
        return resources.getString(ResourceIds.c2);
    }

    public String getOkLabel() {
        return resources.getString(ResourceIds.j8) + " "
                + resources.getString(ResourceIds.u7);
    }

    /**
     * A maxHistorySize of -1 and of 0 are special cases; any other value, including other
     * negatives, is appended after the colon, so 50 gives "...: 50". Zero replaces the whole text
     * with the k2 string alone.
     */
    public String getEmptyHistoryText(int maxHistorySize) {
        StringBuilder sb = new StringBuilder();
        sb.append(resources.getString(ResourceIds.k2)).append("\n\n")
          .append(resources.getString(ResourceIds.O6)).append(":");
        String text = sb.toString();
        if (maxHistorySize == -1) {
            text += "\n" + resources.getString(ResourceIds.h6);
            try {
                int len = text.length();
                // Drops the last five characters of the combined text. If the text is shorter than
                // five characters, substring throws, the exception is logged, and the text
                // including h6 is returned untrimmed.
                text = text.substring(0, len - 5);
            } catch (Exception e) {
                logError("ko getEmptyWithMaxHistorySize, EXCEPTION: " + e);
            }
        } else if (maxHistorySize == 0) {
            text = resources.getString(ResourceIds.k2);
        } else {
            text += " " + maxHistorySize;
        }
        return text;
    }

    public String getClearLabel() {
        return resources.getString(ResourceIds.j8) + " "
                + resources.getString(ResourceIds.K7);
    }

    public String getLegalText() {
        return resources.getString(ResourceIds.R0) + "\n"
                + resources.getString(ResourceIds.n2);
    }

    public String getSaveLabel() {
        return resources.getString(ResourceIds.k8);
    }

    public String getEditText() {
        return resources.getString(ResourceIds.R0) + "\n"
                + resources.getString(ResourceIds.Qb);
    }

    /**
     * The number is printed unformatted after g8, on the line below Tb.
     */
    public String getCountText(int maxHistorySize) {
        return resources.getString(ResourceIds.Tb) + "\n"
                + resources.getString(ResourceIds.W3) + " "
                + resources.getString(ResourceIds.g8) + " "
                + maxHistorySize;
    }

    /**
     * spoken is a hc heading followed by six lines, one per resource, and it is placed at the end
     * of the returned text after the ic, Ic, lc and H3 lines.
     */
    public String getInstructionsText() {
        String spoken = resources.getString(ResourceIds.hc) + ":\n"
                + resources.getString(ResourceIds.Y) + "\n"
                + resources.getString(ResourceIds.d0) + "\n"
                + resources.getString(ResourceIds.b0) + "\n"
                + resources.getString(ResourceIds.c0) + "\n"
                + resources.getString(ResourceIds.Z) + "\n"
                + resources.getString(ResourceIds.a0);
        return resources.getString(ResourceIds.ic) + ".\n"
                + resources.getString(ResourceIds.Ic) + "\n\n"
                + resources.getString(ResourceIds.lc) + " "
                + resources.getString(ResourceIds.H3) + ".\n"
                + spoken;
    }

    public String getOpenFileText() {
        return resources.getString(ResourceIds.S4);
    }

    public String getCloseLabel() {
        // The " (X)" suffix is a literal appended after the X1 string.
        return resources.getString(ResourceIds.X1) + " (X)";
    }

    public String getSettingsText() {
        String source = resources.getString(ResourceIds.Qa);
        return source + " " + resources.getString(ResourceIds.Kb);
    }

    /**
     * Returns "" when resources is null. The F8 line is added for any nonzero duration, including
     * a negative one, so only exactly 0 omits it.
     */
    public String buildDurationText(long durationMillis) {
        String text = "";
        if (resources != null) {
            text += resources.getString(ResourceIds.H8);
        }
        if (durationMillis != 0 && resources != null) {
            text += "\n" + resources.getString(ResourceIds.F8);
        }
        return text;
    }

    /**
     * Always returns false; no field or argument affects the result.
     */
    public boolean isEnabled() {
        return false;
    }

    /**
     * getWelcomeFull and getTermsText each put one resource before getAboutText, separated by a
     * blank line.
     */
    public String getWelcomeFull() {
        return resources.getString(ResourceIds.Y1) + "\n\n"
                + getAboutText();
    }

    /**
     * Returns "" when resources is null. The count is printed unformatted between t7 and the Uc
     * line.
     */
    public String buildCountMessage(int fileCount) {
        if (resources == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        sb.append(resources.getString(ResourceIds.O9)).append("\n")
          .append(resources.getString(ResourceIds.t7)).append(" ")
          .append(fileCount).append("\n")
          .append(resources.getString(ResourceIds.Uc));
        return sb.toString();
    }

    public String getRateMessage() {
        // A hyphen is put directly before the H6 string on the second line.
        String text = resources.getString(ResourceIds.V6) + "\n"
                + "-" + resources.getString(ResourceIds.H6);
        return text;
    }

    public String getTermsText() {
        return resources.getString(ResourceIds.o1) + "\n\n"
                + getAboutText();
    }

    public String getPrivacyPolicy() {
        return resources.getString(ResourceIds.C4) + "\n"
                + resources.getString(ResourceIds.kb) + " "
                + resources.getString(ResourceIds.Hb) + "\n"
                + resources.getString(ResourceIds.lb) + "\n";
    }

    public String getSupportMessage() {
        return resources.getString(ResourceIds.E) + "\n"
                + resources.getString(ResourceIds.H6);
    }

    /**
     * The H heading with a colon, then getTitle followed by a literal " PRO", then dc after a
     * blank line.
     */
    public String getProText() {
        return resources.getString(ResourceIds.H) + ":\n" + getTitle()
                + " PRO\n\n" + resources.getString(ResourceIds.dc);
    }

    /**
     * Needs at least two entries: index 0 is used as the name and index 1 as the size, and any
     * extra entries are ignored. A null array or one shorter than two gives "". The "Size: " label
     * is a literal and not a resource.
     */
    public String buildFileDetails(String[] parts) {
        StringBuilder sb = new StringBuilder();
        if (parts != null && parts.length >= 2) {
            String name = parts[0];
            String size = parts[1];
            sb.append(resources.getString(ResourceIds.e7)).append(": ")
              .append(name).append("\n");
            sb.append("Size: ").append(size).append("\n");
        }
        return sb.toString();
    }

    /**
     * The same one-based shift as getCounterText: index 2 and maxPages 9 read "B8 3/10".
     */
    public String getPageCounterText(int index, int maxPages) {
        return resources.getString(ResourceIds.B8) + " " + (index + 1)
                + "/" + (maxPages + 1);
    }

    /**
     * The reader's line counter: index is zero-based and count is the number of lines, so index 2
     * of 10 lines reads "Line 3/10".
     */
    public String formatProgress(int index, int count) {
        return resources.getString(ResourceIds.line_label) + " " + (index + 1) + "/" + count;
    }

    public String getExitAppText() {
        return resources.getString(ResourceIds.exitAppText);
    }

    public String getExitPromptText() {
        return resources.getString(ResourceIds.exitPromptText);
    }

    public String getShareLabel() {
        return resources.getString(ResourceIds.shareLabel);
    }

    public String getPromptDeclineLabel() {
        return resources.getString(ResourceIds.promptDeclineLabel);
    }

    public String getShareDeclineLabel() {
        return resources.getString(ResourceIds.shareDeclineLabel);
    }

    public String getPlayLabel() {
        return resources.getString(ResourceIds.playLabel);
    }

    public String getPlayMessage() {
        return resources.getString(ResourceIds.playMessage);
    }

    public String getVolumeAlternativeLabel() {
        return resources.getString(ResourceIds.volumeAlternativeLabel);
    }

    public String getNextAlternativeLabel() {
        return resources.getString(ResourceIds.nextAlternativeLabel);
    }

    public String getPauseAlternativeLabel() {
        return resources.getString(ResourceIds.pauseAlternativeLabel);
    }

    /**
     * The number is shown as given, so showItemOptions passes it one-based.
     */
    public String getItemMessage(int number) {
        return resources.getString(ResourceIds.item_label) + " " + number;
    }

    /**
     * The language is appended as given; string concatenation turns a null into the text "null".
     */
    public String describeLanguage(String language) {
        return resources.getString(ResourceIds.language) + ": " + language;
    }
}
