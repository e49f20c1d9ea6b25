package app.editor2;

import app.ui.CommonUtils;

class WordUtils {
    private static final String LOG_TAG = "d";

    /**
     * Upper-cases the first character and lower-cases the rest: "hELLO" becomes "Hello". An empty
     * or null input throws inside the try and is returned unchanged.
     */
    static String capitalize(String s) {
        try{
            return s.substring(0, 1).toUpperCase() + s.substring(1).toLowerCase();
        } catch (Exception e) {
            CommonUtils.logDebug(LOG_TAG, "Error, e " + e);
        }
        return s;
    }

    // Retorna un int[]{start, end} que delimita la palabra en la posición offset.
    // Los límites son el espacio, salto de línea o punto anterior/posterior.
    static int[] wordBoundsAt(String text, int offset) {
        // Searches start at offset - 1, so a separator exactly at offset ends the word rather than
        // starting it. With no separator before offset, max is -1 and start becomes 0.
        int start = text.lastIndexOf(" ", offset - 1);
        int lineStart = text.lastIndexOf("\n", offset - 1);
        int pointStart = text.lastIndexOf(".", offset - 1);
        start = Math.max(start, Math.max(lineStart, pointStart)) + 1;

        // For "ab cd.ef" and offset 4: start is 3 and the nearest separator from 3 is the '.' at
        // 5, giving {3, 5}, which is "cd". If none is found, end is the text length.
        int end = firstPositive(text.indexOf(" ", start),text.indexOf("\n", start),text.indexOf(".", start));
        return new int[]{start, end == -1 ? text.length() : end};
    }

    // Retorna los límites de palabra en offset si hay selección vacía (start==end),
    // o los límites directos de la selección si la hay.
    static int[] rangeOrWordAt(String text, int start, int end) {
        if (start == end) {
            return wordBoundsAt(text, start);
        }
        return new int[]{start, end};
    }

    /**
     * Returns the smallest argument greater than zero, or -1 if none is. For (5, -1, 3) the result
     * is 3, and a 0 is never picked.
     */
    public static int firstPositive(int a, int b, int c) {
        int[] values = {a, b, c};

        int min = -1;

        // 1) mínimo positivo
        for (int v : values) {
            if (v > 0) {
                min = v;
                break;
            }
        }

        // 2) comparar contra el resto
        for (int v : values) {
            if (v > 0 && v < min) {
                min = v;
            }
        }

        return min; // -1 si todos son 0 o negativos
    }

    static String wordInRange(String text, int rangeStart, int rangeEnd) {
        int[] bounds = rangeOrWordAt(text, rangeStart, rangeEnd);
        return substringOf(text, bounds);
    }

    static String substringOf(String text, int[] bounds) {
        String substring = "";
        try {
            // Bounds outside the text leave the empty string and only log it.
            substring = text.substring(bounds[0], bounds[1]);
        } catch (Exception e) {
            CommonUtils.logInfo(LOG_TAG, "ko substring, EXCEPTION:" + e);
        }
        CommonUtils.logInfo(LOG_TAG, "substringWordInText " + bounds[0] + " " + bounds[1] + " wordAtIndex " + substring);
        return substring;
    }
}
