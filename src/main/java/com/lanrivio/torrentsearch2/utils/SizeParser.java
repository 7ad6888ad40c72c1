/*
 * Converts between size text and bytes with 1024-based units, B through T. parse takes the first
 * size the regex finds anywhere in the text, accepting a comma as the decimal mark and an optional
 * "i". format divides by 1024 until the value is below 1024 or the unit reaches T.
 */
package com.lanrivio.torrentsearch2.utils;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Sizes as the sites print them ("1.4 GB", "Size 963.0 MiB") to bytes and back. */
public final class SizeParser {

    private static final String UNITS = "BKMGT";
    private static final Pattern SIZE = Pattern.compile("([0-9]+(?:[.,][0-9]+)?)\\s*([KMGT]?)i?B", Pattern.CASE_INSENSITIVE);

    private SizeParser() {
    }

    /** Bytes, or 0 when the text holds no size. */
    public static long parse(String text) {
        Matcher m = SIZE.matcher(text == null ? "" : text);
        if (!m.find()) {
            return 0;
        }
        double value = Double.parseDouble(m.group(1).replace(',', '.'));
        // A unit letter's index in UNITS is its power of 1024: K 1, M 2, G 3, T 4. Example: "1.4
        // GB" gives 1.4 × 1024³, truncated to 1503238553.
        int power = m.group(2).isEmpty() ? 0 : UNITS.indexOf(m.group(2).toUpperCase(Locale.ROOT));
        return (long) (value * Math.pow(1024, power));
    }

    public static String format(long bytes) {
        double value = bytes;
        int unit = 0;
        // Division stops at T, so 2048 TiB in bytes shows as "2048.0 TB".
        while (value >= 1024 && unit < UNITS.length() - 1) {
            value /= 1024;
            unit++;
        }
        // Unit 0 prints no letter before B, e.g. 500 gives "500.0 B".
        return String.format(Locale.US, "%.1f %sB", value, unit == 0 ? "" : UNITS.charAt(unit));
    }
}
