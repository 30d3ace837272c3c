/*
 * Holds a fixed table of English display texts keyed by short lowercase ids, filled once in the
 * static block. get returns the text for a key, or null for any key the table lacks.
 */
package com.calvelix;

import java.util.HashMap;
import java.util.Map;

/**
 * The texts that Main shows, by key.
 */
public class Words {

    /**
     * The map is written only in the static block, so every caller of get sees the full table.
     */
    private static final Map<String, String> WORDS = new HashMap<String, String>();

    static {
        WORDS.put("adddownload", "Add download");
        WORDS.put("alldownloadswillbecancelled", "All downloads will be cancelled");
        WORDS.put("cancel", "Cancel");
        WORDS.put("cancelled", "Cancelled");
        WORDS.put("cancelleddownloads", "Cancelled downloads");
        // This text and "waiting in queue" are lowercase; MainTest compares row info lines with
        // these exact strings through get.
        WORDS.put("cannotdownload", "cannot download");
        WORDS.put("clean", "Clean");
        WORDS.put("completed", "Completed");
        WORDS.put("completeddownloads", "Completed downloads");
        WORDS.put("delete", "Delete");
        WORDS.put("download", "Download");
        WORDS.put("doyouwantcloseapp", "Do you want to close the app?");
        WORDS.put("erroneousdownloads", "Erroneous downloads");
        WORDS.put("open", "Open");
        WORDS.put("pause", "Pause");
        WORDS.put("paused", "Paused");
        WORDS.put("preparing", "Preparing");
        WORDS.put("restart", "Restart");
        WORDS.put("resume", "Resume");
        WORDS.put("urlincorrect", "Incorrect URL");
        WORDS.put("waitinginqueue", "waiting in queue");
        WORDS.put("yes", "Yes");
    }

    /**
     * A key that is not in the table gives null, not an empty string.
     */
    public static String get(String key) {
        return WORDS.get(key);
    }
}
