/*
 * Checks that formatTime gives zero-padded minutes and seconds, drops partial seconds (999 ms
 * gives 00:00) and lets minutes pass 59 (4,530,000 ms gives 75:30).
 */
package cn.lorvebex.tinnitussoundtherapy.util;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class MusicTestUtilTest {

    @Test
    public void formatsPlayTimeAsMinutesAndSeconds() {
        assertEquals("00:00", MusicTestUtil.formatTime(999));
        assertEquals("00:59", MusicTestUtil.formatTime(59_000));
        assertEquals("01:05", MusicTestUtil.formatTime(65_000));
        assertEquals("10:00", MusicTestUtil.formatTime(600_000));
        assertEquals("75:30", MusicTestUtil.formatTime(4_530_000));
    }
}
