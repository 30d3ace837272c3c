package com.calvelix;

import java.util.Locale;
import java.util.regex.Pattern;

public class Utils {

    /** Whether the regular expression occurs anywhere in the text. */
    public static boolean find(String text, String regex) {
        return Pattern.compile(regex).matcher(text).find();
    }

    /** A readable size: 512 B, 1.50 KB, 2.00 MB, 3.25 GB. */
    public static String convertBytes(long bytes) {
        String[] units = {"B", "KB", "MB", "GB"};
        double size = bytes;
        int unit = 0;
        while (size >= 1024 && unit < units.length - 1) {
            size /= 1024;
            unit++;
        }
        return unit == 0 ? bytes + " B" : String.format(Locale.US, "%.2f %s", size, units[unit]);
    }
}
