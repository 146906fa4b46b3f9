/*
 * Checks that TrackRecord packs three values into separate bytes of its int flags, state lowest,
 * mode next and level above that, while the top byte stays as it was.
 */
package vvv.locationtracker.model;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class TrackRecordTest {

    @Test
    public void stateModeAndLevelEachKeepToTheirOwnByte() {
        TrackRecord record = new TrackRecord();
        record.flags = 0x7F000000;
        // 0x105 is wider than a byte, so only 0x05 lands in the level byte, as 0x7F050302 shows.
        record.setLevel(0x105);
        record.setState(2);
        record.setMode(3);
        assertEquals(0x7F050302, record.flags);
        assertEquals(5, record.getLevel());
        assertTrue(record.isStateTwo() && record.isModeThree());

        // A new value replaces the old one in its byte; bits above it are dropped.
        record.setState(0x1FF);
        record.setMode(5);
        assertEquals(0x7F0505FF, record.flags);
        assertFalse(record.isStateOne() || record.isStateTwo() || record.isStateThree() || record.isStateFour());
        assertTrue(record.isModeFive());
        record.setLevel(0xFF);
        assertEquals(255, record.getLevel());
    }
}
