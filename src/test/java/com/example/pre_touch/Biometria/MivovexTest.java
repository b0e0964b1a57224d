/*
 * Exercises Mivovex in the order open() uses, initData and then openDevice, against an NScanReader
 * on USB. Templates are given to addUsers as hex text, and the finger is put on the reader as the
 * matching bytes, so "0A0B0C0D" stored for user 11 matches the bytes 0x0A, 0x0B, 0x0C, 0x0D. With
 * the reader absent, or attached with false, isReady stays false, identify answers -1 and addUsers
 * answers false.
 */
package com.example.pre_touch.Biometria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.NScanReader;

/** Reader B through Mivovex, called as MainActivity calls it, against the NScanFM reader stand-in on USB. */
@RunWith(RobolectricTestRunner.class)
public class MivovexTest {
    private final NScanReader reader = new NScanReader();

    private Mivovex open() {
        Mivovex mivovex = new Mivovex(RuntimeEnvironment.getApplication());
        mivovex.initData();
        mivovex.openDevice();
        return mivovex;
    }

    @Test
    public void addsUsersAndIdentifiesThem() {
        reader.attach(true);
        Mivovex mivovex = open();
        assertTrue(mivovex.isReady());

        assertTrue(mivovex.addUsers(11, "0A0B0C0D"));
        assertTrue(mivovex.addUsers(12, "F0E1D2C3B4"));
        reader.putFinger(new byte[]{0x0A, 0x0B, 0x0C, 0x0D});
        assertEquals(11, mivovex.identify(10000));
        reader.putFinger(new byte[]{(byte) 0xF0, (byte) 0xE1, (byte) 0xD2, (byte) 0xC3, (byte) 0xB4});
        assertEquals(12, mivovex.identify(10000));
        reader.putFinger(new byte[]{0x01});
        // A one-byte finger matches neither stored template, so identify returns -1.
        assertEquals(-1, mivovex.identify(10000));
    }

    @Test
    public void brightnessIsSentAsExposureLevels() {
        reader.attach(true);
        Mivovex mivovex = open();
        assertEquals(Arrays.asList("1:50", "2:30"), reader.ledPwm()); // set by the initialisation
        mivovex.setBrightness("100");
        mivovex.setBrightness("0");
        // Each setBrightness call sends a pair of settings, "1:50" and then "2:n": n is 55 for
        // "100" and 10 for "0", after the 30 set at initialisation.
        assertEquals(Arrays.asList("1:50", "2:30", "1:50", "2:55", "1:50", "2:10"), reader.ledPwm());
    }

    @Test
    public void withoutAPermittedReaderNothingIsReady() {
        // The first check opens with no reader attached at all; the second opens after
        // attach(false).
        assertFalse(open().isReady());
        reader.attach(false);
        Mivovex mivovex = open();
        assertFalse(mivovex.isReady());
        assertEquals(-1, mivovex.identify(10000));
        assertFalse(mivovex.addUsers(1, "00"));
    }
}
