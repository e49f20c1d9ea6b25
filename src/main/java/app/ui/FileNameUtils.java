/*
 * Static helpers that build and clean file names and paths. They sanitize names, detect and remove
 * a fixed 16-character timestamp header, drop extensions and classify files by suffix.
 * addTimestampToFileName and buildOutputPath put a header from CommonUtils.formatFileTimestamp in
 * front of a name. stripTimestamp and its helpers recognise a header of 8 digits, '_', 6 digits
 * and '_' and cut it off. Most methods catch their own exceptions, log them through logError and
 * return the input unchanged, so a failure yields the original string rather than an exception.
 */
package app.ui;

import android.widget.EditText;

import java.io.File;
import java.util.List;
import java.util.regex.PatternSyntaxException;

public class FileNameUtils {

    protected static void logDebug(String message) {
    }

    protected static void logError(String message) {
    }

    public static String[] toStringArray(List<String> list) {
        // A null list gives null; elements are copied into an array sized exactly to the list.
        if (list == null)
            return null;
        String[] ret = new String[list.size()];
        try {
            return list.toArray(ret);
        } catch (ArrayStoreException | NullPointerException e) {
            FileNameUtils.logError("ko " + e);
            return null;
        }
    }

    private static String capitalize(String param) {
        if (param == null || param.length() == 0)
            return param;
        try {
            // Upper-cases only the first character, so "report" becomes "Report"; null and empty
            // strings are returned as they are.
            return param.substring(0, 1).toUpperCase() + param.substring(1);
        }catch (IndexOutOfBoundsException e) {
            logError("ko "+e);
            return param;
        }catch (OutOfMemoryError e) {
            logError(  "ko " + e);
            return param;
        }
    }

    public static String[] capitalizeAll(String[] array) {
        if (array != null) {
            for (int i = 0; i < array.length; i++) {
                // Rewrites the given array in place and returns that same array, not a copy.
                array[i] = FileNameUtils.capitalize(array[i]);
            }
        }
        return array;
    }

    /** Removes a 16-char prefix of 8 digits, '_', 6 digits and '_'. */
    static String stripTimestampHeader(String name) {
        if (name == null)
            return name;
        // The header is 16 characters and the name must be longer, so "12345678_123456_" alone is
        // kept while "12345678_123456_notes" becomes "notes". Underscores at 8 and 15 are checked
        // first, then the digits at 0..7 and at 9..14.
        int initSub = 16;
        if (name.length() <= initSub
                || !isUnderscoreAt(name, 8)
                || !isUnderscoreAt(name, 15)
                || !isDatePrefix(name)
                || !isTimePrefix(name)
        )
            return name;
        return stripHeader(name);
    }

    public static String removeExtension(String name) {
        try {
            // lastIndexOf gives -1 when there is no dot; substring then throws and the name comes
            // back unchanged. "a.b.txt" becomes "a.b" because only the last dot counts. A null
            // name also ends in the catch and returns null.
            return name.substring(0, name.lastIndexOf('.'));
        } catch (Exception ignored) {}
        return name;
    }

    public static String stripExtensionAndTimestamp(String name) {
        // The extension is removed first, so the header check runs on the bare name.
        return stripTimestamp(removeExtension(name));
    }

    public static String addTimestampToFileName(String originalName) {
        logDebug("addTimeToFileNameWithExtension " + originalName);
        // Removing an existing header first keeps repeated calls from stacking prefixes, as long
        // as that header has the 8-digit, 6-digit shape checked by stripTimestampHeader.
        String nameWitExtension = stripTimestamp(originalName); //remove the old time
        logDebug("nameWitExtension " + nameWitExtension);
        long time = System.currentTimeMillis();
        String nameWithTimePrefex = CommonUtils.formatFileTimestamp(time);
        nameWitExtension = nameWithTimePrefex + "_" + nameWitExtension;
        logDebug("nameWitExtension time " + nameWitExtension);
        return nameWitExtension;
    }

    public static String buildOutputPath(String rootPathTxtVoiceDirectory, File folder, String title) {
        String folderSubdirec = getRelativeFolders(folder, rootPathTxtVoiceDirectory);
        long time = System.currentTimeMillis();
        String nameWithTimePrefex = CommonUtils.formatFileTimestamp(time);
        // The result is root + relative folders + separator + header_title.txt; with root "/r" and
        // folder "/r/a" it is "/r/a/<header>_title.txt".
        String nameTxtFile = nameWithTimePrefex + '_' + title + ".txt";
        return rootPathTxtVoiceDirectory +
                folderSubdirec +
                File.separator +
                nameTxtFile;
    }

    public static String getRelativeFolders(File fileIn, String absPathInsertDir) {
        logDebug("absPathInsertDir " + absPathInsertDir);
        // fileIn must be non-null, because getAbsolutePath runs outside the try.
        String absPathIn = fileIn.getAbsolutePath();
        logDebug("absPathIn " + absPathIn);
        String folders = "";
        try {
            // String.replace removes every occurrence of the root, not only a leading one; a null
            // root throws here and the result stays "".
            folders = absPathIn.replace(absPathInsertDir, "");
        } catch (Exception e) {
            logError("ko " + e);
        }
        logDebug("folders " + folders);
        return folders;
    }

    public static String sanitizeFileName(String text) {
        return replaceInvalidChars(text);
    }

    public static String sanitizeFolderName(String text) {
        return replaceInvalidChars(text);
    }

    public static String stripTimestamp(String text) {
        return stripTimestampHeader(text);
    }

    public static String stripHeader(String text) {
        if (text == null)
            return text;
        int initSub = 16;
        // Cuts the first 16 characters without checking their shape; stripTimestampHeader does
        // that check before calling this.
        if (text.length() > initSub) {
            try {
                text = text.substring(initSub);
            } catch (Exception e) {
                FileNameUtils.logError("ko 2" + e);
            }
        }
        return text;
    }

    public static String substringSafe(String text, int ini, int end) {
        if (text == null)
            return null;
        // Only cuts when the text is longer than end, so "abcdef" with 1,3 gives "bc" but "abc"
        // with 0,3 comes back whole.
        if (text.length() > end) {
            try {
                text = text.substring(ini, end);
            } catch (Exception e) {
                FileNameUtils.logError("ko " + e);
            }
        }
        return text;
    }

    public static String trimSafe(String text) {
        if (text != null && text.length() > 0) {
            try {
                text = text.trim();
            } catch (Exception e) {
                FileNameUtils.logError("ko " + e);
            }
        }
        return text;
    }

    public static String toUpperSafe(String text) {
        if (text == null)
            return null;
        try {
            text = text.toUpperCase();
        } catch (Exception e) {
            FileNameUtils.logError("ko " + e);
        }
        return text;
    }

    /**
     * Replaces unwanted chars with "_"
     */
    private static String replaceInvalidChars(String text) {
        // Each character in the class (double quote, *, ', +, /, :, <, >, ?, |, CR and LF) becomes
        // one underscore. So "a:b?" turns into "a_b_" and a CR LF pair into two underscores.
        return replaceAllPattern(text, "[\"*'+/:<>?\\|\\r\\n|\\r|\\n]", "_");
    }

    public static String replaceAllPattern(String text, String pattern, String replacement) {
        try {
            // A null text throws inside the try, is logged, and is returned as null.
            text = text.replaceAll(pattern, replacement);
        } catch (PatternSyntaxException e) {
            FileNameUtils.logError("ko1 " + e);
        } catch (Exception e) {
            FileNameUtils.logError("ko2 " + e);
        }
        return text;
    }

    private static String resolveFileName(String filename, String parentFile) {
        // Only when the full path contains the marker string is the timestamp header removed from
        // the file name; otherwise the name is returned as it is.
        if (filename != null && filename.contains("VozTextoTextoVoz")) {
            if (parentFile != null) {
                return stripTimestamp(parentFile);
            }
            return "";
        }
        return parentFile;
    }

    public static String getDisplayFileName(File file) {
        String name = "";
        // A null file yields an empty string; a null resolved name becomes "Error fileName".
        if (file != null)
            name = FileNameUtils.resolveFileName(file.getAbsolutePath(), file.getName());
        if (name == null)
            name = "Error fileName";
        return name;
    }

    public static String getFileNameWithoutExtension(File myFile) {
        String fileName = FileNameUtils.getDisplayFileName(myFile);
        try {
            // With no dot in the name, substring throws and the catch recomputes the full display
            // name.
            fileName = fileName.substring(0, fileName.lastIndexOf('.'));
        } catch (Exception e) {
            logError("ko " + e);
            fileName = FileNameUtils.getDisplayFileName(myFile);
        }
        return fileName;
    }

    public static String getTrimmedText(EditText edTxt) {
        String result = "";
        if (edTxt != null)
            result = edTxt.getText().toString();
        result = FileNameUtils.trimSafe(result);
        return result;
    }

    public static boolean hasElements(String[] mArray) {
        return (mArray != null && mArray.length > 0);
    }

    public static boolean isTxtFile(File file) {
        return (file != null && isTxtName(file.getAbsolutePath()));
    }

    public static boolean isTxtName(String pathName) {
        // Matches only all-lowercase or all-uppercase suffixes: "a.txt" and "a.TXT" pass, "a.Txt"
        // does not; the other type checks below follow the same rule.
        return (pathName != null && (pathName.endsWith(".txt") || pathName.endsWith(".TXT")));
    }

    static boolean isDatePrefix(String name) {
        String subExtFile = null;
        try {
            // A name shorter than 8 characters makes substring throw, which counts as no date
            // prefix.
            subExtFile = name.substring(0, 8);
        } catch (Exception e) {
            logError("ko " + e);
            return false;
        }

        if (!isDigitsOnly(subExtFile)) {
            return false;
        }
        return true;
    }

    static boolean isTimePrefix(String name) {
        String subExtFile = null;
        try {
            subExtFile = name.substring(9, 15);
        } catch (Exception e) {
            logError("ko " + e);
            return false;
        }
        return isDigitsOnly(subExtFile);
    }

    static boolean isUnderscoreAt(CharSequence name, int num) {
        if (name == null)
            return false;
        String subExtFile = null;
        try {
            // An index past the end throws in charAt and yields false.
            subExtFile = String.valueOf(name.charAt(num));
        } catch (Exception e) {
            logError("ko " + e);
            return false;
        }
        if (isEmpty(subExtFile) || !subExtFile.equals("_"))
            return false;
        return true;
    }

    private static boolean isDigitsOnly(String str) {
        // Empty strings are rejected, so a zero-length slice never passes as digits;
        // Character.isDigit also accepts non-ASCII Unicode digits.
        if (str == null || str.length() == 0)
            return false;
        for (char c : str.toCharArray()) {
            if (!Character.isDigit(c))
                return false;
        }
        return true;
    }

    public static boolean isEmpty(CharSequence pCharSequence) {
        return pCharSequence == null || pCharSequence.length() == 0;
    }

    private static boolean isEpubFile(String name) {
        return (name != null && (name.endsWith(".epub") || name.endsWith(".EPUB")));
    }

    private static boolean isHtmlFile(String name) {
        return (name != null && (name.endsWith(".html") || name.endsWith(".HTML") || name.endsWith(".htm") || name.endsWith(".HTM")));
    }

    private static boolean isDocFile(String name) {
        return (name != null && (name.endsWith(".doc") || name.endsWith(".DOC")));
    }

    private static boolean isPdfFile(String name) {
        return (name != null && (name.endsWith(".pdf") || name.endsWith(".PDF")));
    }

    public static boolean isSupportedDocument(String name) {
        // Checks txt, pdf, html/htm, epub and doc in turn and returns true on the first match;
        // null matches none.
        if (FileNameUtils.isTxtName(name))
            return true;
        if (FileNameUtils.isPdfFile(name))
            return true;
        if (FileNameUtils.isHtmlFile(name))
            return true;
        if (FileNameUtils.isEpubFile(name))
            return true;
        if (FileNameUtils.isDocFile(name))
            return true;
        return false;
    }
}
