/*
 * Builds readable text about a file or folder: a type label, its absolute path, its last-modified
 * time and its size in bytes, KB and MB. Labels come from Resources when they are given and fall
 * back to fixed English words otherwise. Numbers go through NumberFormat with US grouping, and
 * appendLong and appendRounded fall back to the plain value when formatting yields an empty
 * string. describeFile appends the text from describeSize, and two size checks compare a file's
 * length against fixed byte limits.
 */
package app.files2;

import app.ui.FileNameUtils;
import app.ui.CommonUtils;

import app.resources.ResourceIds;

import android.content.res.Resources;

import java.io.File;
import java.text.NumberFormat;
import java.util.Locale;

public class FileInfo {

    private static final String logTag = "c";

    private static void logError(String error) {
        CommonUtils.logDebug(logTag, error);
    }
    /**
     * Rounds to two decimals before formatting, so 1.4648 becomes 146.48 after scaling, 146 after
     * Math.round, and 1.46 after dividing; the US formatter then adds grouping, for example
     * "1,234.5".
     */
    private static void appendRounded(StringBuilder stringBuilder, double value) {
        try {
            double round = Math.round(value * 100.0) / 100.0;
            value = round;
        } catch(Exception e) {
            logError("ko round, EXCEPTION: " + e);
        }
        String formatDouble = formatDouble(value);
        if(!FileNameUtils.isEmpty(formatDouble)) {
            stringBuilder.append(formatDouble);
        } else {
            stringBuilder.append(value);
        }
    }

    /**
     * Falls back to the raw long when formatLong returns empty, so some digits are always
     * appended.
     */
    private static void appendLong(StringBuilder stringBuilder, long value) {
        String formatLong = formatLong(value);
        if(!FileNameUtils.isEmpty(formatLong)) {
            stringBuilder.append(formatLong);
        } else {
            stringBuilder.append(value);
        }
    }

    /**
     * Uses the US number instance, so 3072.0 becomes "3,072" and 1.5 stays "1.5". If getting the
     * formatter or formatting fails, the result is String.valueOf of the value.
     */
    private static String formatDouble(double value) {
        //use decimal point, not decimal comma.
        String doubleStr = toPlainDouble(value);
        NumberFormat formatter;
        try {
            formatter = NumberFormat.getNumberInstance(Locale.US);
        } catch(Exception e) {
            CommonUtils.logDebug(logTag, "Error, e " + e);
            return doubleStr;
        }
        if(formatter != null) {
            try {
                return formatter.format(value);
            } catch(Exception e) {
                CommonUtils.logDebug(logTag, "Error, e " + e);
                return toPlainDouble(value);
            }
        } else {
            return doubleStr;
        }
    }

    /**
     * Same fallback chain as formatDouble but for whole numbers: 1048576 becomes "1,048,576", and
     * String.valueOf is used when NumberFormat fails.
     */
    public static String formatLong(long value) {
        //use decimal point, not decimal comma.
        String doubleStr = toPlainLong(value);
        NumberFormat formatter;
        try {
            formatter = NumberFormat.getNumberInstance(Locale.US);
        } catch(Exception e) {
            CommonUtils.logDebug(logTag, "Error, e " + e);
            return doubleStr;
        }
        if(formatter != null) {
            try {
                return formatter.format(value);
            } catch(Exception e) {
                CommonUtils.logDebug(logTag, "Error, e " + e);
                return toPlainLong(value);
            }
        } else {
            return doubleStr;
        }
    }

    /**
     * Returns "" for a null file. With null resources the English defaults stay, and of the labels
     * only the modified label is upper-cased. The size block comes last and starts with its own
     * newline, so a blank line separates it from the date.
     */
    public static String describeFile(File file, Resources resources){
        if(file == null) return "";
        String folderStr = "FOLDER";
        String fileStr = "FILE";
        String pathStr = "PATH";
        String modifiedStr = "LAST MODIFIED";
        if(resources != null) {
            folderStr = resources.getString(ResourceIds.L3);
            fileStr = resources.getString(ResourceIds.w3);
            pathStr = resources.getString(ResourceIds.r8);
            modifiedStr = resources.getString(ResourceIds.Q1);
            try {
                modifiedStr = modifiedStr.toUpperCase();
            } catch(Exception e) {
                String error = "ko toUpperCase, EXCEPTION: " + e;
                logError(error);
            }
        }
        boolean directory = file.isDirectory();
        StringBuilder builder = new StringBuilder();
        if(directory) {
            builder.append(folderStr);
        } else {
            builder.append(fileStr);
        }
        builder.append("\n\n");

        builder.append(pathStr);
        builder.append("\n");
        builder.append(file.getAbsolutePath());
        builder.append("\n\n");

        builder.append(modifiedStr);
        builder.append("\n");
        builder.append(CommonUtils.formatDateTime(file.lastModified()));
        String size = describeSize(file, resources);
        builder.append("\n");
        builder.append(size);

        return builder.toString();
    }

    /**
     * Lines are added only while the next unit is at least 1. For 1536 bytes: sizeKb is 1, so "1.5
     * KB" is added, and sizeMb is 0, so there is no MB line. For 3145728 bytes: "3,072 KB" and "3
     * MB". Under 1024 bytes only the byte line appears.
     */
    public static String describeSize(File file, Resources resources) {
        if(file == null) return "";
        String sizeStr = "SIZE";
        if(resources != null) {
            sizeStr = resources.getString(ResourceIds.jb);
        }

        long sizeBytes = 0;
        boolean directory = file.isDirectory();
        if(directory) {
            // only the direct children are counted
            File[] files = file.listFiles();
            if (files != null && files.length > 0) {
                for (File file1 : files) {
                    sizeBytes += file1.length();
                }
            }
        } else {
            sizeBytes = file.length();
        }

        long sizeKb = 0;
        StringBuilder builder = new StringBuilder();
        builder.append("\n");
        builder.append(sizeStr);
        builder.append("\n");
        appendLong(builder, sizeBytes);
        builder.append(" bytes");
        builder.append("\n");
        try {
            sizeKb =  sizeBytes/1024;
        } catch(Exception e) {
            String error = "ko getSizeBytesKbMb1, EXCEPTION: " + e;
            logError(error);
        }
        if(sizeKb > 0) {
            double d_sizeKb = sizeBytes/1024.0;
            try {
                appendRounded(builder, d_sizeKb);
            } catch(Exception e) {
                String error = "ko getSizeBytesKbMb2, EXCEPTION: " + e;
                logError(error);
            }
            builder.append(" KB");
            builder.append("\n");
            long sizeMb = 0;
            try {
                sizeMb =  sizeKb/1024;
            } catch(Exception e) {
                String error = "ko getSizeBytesKbMb3, EXCEPTION: " + e;
                logError(error);
            }
            if(sizeMb > 0) {
                // The MB value is derived from the whole-KB count, not from bytes, so the fraction
                // below 1 KB is dropped before dividing.
                double d_sizeMb = sizeKb/1024.0;
                try {
                    appendRounded(builder, d_sizeMb);
                } catch(Exception e) {
                    String error = "ko getSizeBytesKbMb4, EXCEPTION: " + e;
                    logError(error);
                }
                builder.append(" MB");
                builder.append("\n");
            }
        }
        return builder.toString();
    }
    private static String toPlainDouble(double value) {
        try {
            return String.valueOf(value);
        }catch(Exception e) {
            CommonUtils.logDebug(logTag, "ko " + e);
        }
        return "";
    }

    private static String toPlainLong(long value) {
        try {
            return String.valueOf(value);
        }catch(Exception e) {
            CommonUtils.logDebug(logTag, "ko " + e);
        }
        return "";
    }

    /**
     * True only above 100,000,000 bytes. A null file throws inside the try and yields false.
     */
    public static boolean isLargeFile(File file) {
        try {
            return (file.length() > 100000000L);
        }catch(Exception e) {
            CommonUtils.logDebug(logTag, "ko " + e);
        }
        return false;
    }
    /**
     * True at or below 100,000 bytes, and File.length() returns 0 for a file that does not exist,
     * so a missing file counts as small. A null file yields false through the catch.
     */
    public static boolean isSmallFile(File file) {
        try {
            return (file.length() <= 100000L);
        }catch(Exception e) {
            CommonUtils.logDebug(logTag, "ko " + e);
        }
        return false;
    }
}
