/*
 * Checks that find matches a pattern anywhere in the text, and that convertBytes keeps plain bytes
 * below 1024 and divides by 1024 for each larger unit, up to GB.
 */
package com.calvelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class UtilsTest {

    @Test
    public void findLooksForTheRegularExpressionAnywhere() {
        assertTrue(Utils.find("https://youtu.be/x", "youtu\\.be"));
        assertFalse(Utils.find("https://youtuxbe/x", "youtu\\.be"));
        // The escaped dot needs a literal dot, and this text has none.
        assertFalse(Utils.find("http://nodot/x", "\\."));
    }

    @Test
    public void convertBytesPicksTheLargestUnitUpToGigabytes() {
        assertEquals("1023 B", Utils.convertBytes(1023));
        assertEquals("1.00 KB", Utils.convertBytes(1024));
        // 1572864 / 1024 / 1024 = 1.5.
        assertEquals("1.50 MB", Utils.convertBytes(1572864));
        // 2^41 bytes divided by 1024 three times gives 2048, which stays in GB because GB is the
        // last unit.
        assertEquals("2048.00 GB", Utils.convertBytes(2199023255552L));
    }
}
