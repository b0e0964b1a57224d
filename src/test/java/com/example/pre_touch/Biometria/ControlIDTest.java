/*
 * Drives ControlID the way MainActivity does, against an IdBioReader on USB. init starts the
 * connection, and idling the main looper delivers the USB broadcasts that complete it. Templates
 * are then saved, matched by capture and deleted. Every reader call runs on a separate
 * single-thread executor with a five-second limit, so a call that blocks fails the test instead of
 * hanging it.
 */
package com.example.pre_touch.Biometria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import br.com.peltemex.idbio.IDBio;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import standin.IdBioReader;

/** Reader A through ControlID, as MainActivity uses it, against the IDBio reader stand-in on USB. */
@RunWith(RobolectricTestRunner.class)
public class ControlIDTest {
    private final IdBioReader reader = new IdBioReader();
    private final ExecutorService caller = Executors.newSingleThreadExecutor();
    private ControlID controlID;

    @Before
    public void setUp() {
        // IDBio keeps its connection in a static singleton; clearing it gives each test's
        // ControlID a new connection rather than one left open by an earlier test, and tearDown
        // stops it again.
        ReflectionHelpers.setStaticField(IDBio.class, "INSTANCE", null);
        controlID = new ControlID(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        IDBio.getInstance().stopConnection();
        caller.shutdownNow();
    }

    /** A reader call must answer, and within seconds: none may hang its caller. */
    private <T> T within(Callable<T> call) throws Exception {
        // get throws TimeoutException once five seconds pass, which fails the test; running on the
        // caller thread keeps the test thread free.
        return caller.submit(call).get(5, TimeUnit.SECONDS);
    }

    private static void deliverBroadcasts() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void savesIdentifiesAndDeletes() throws Exception {
        reader.attach(false);
        controlID.init();
        deliverBroadcasts();
        assertTrue(controlID.isConnected());

        assertTrue(within(() -> controlID.saveTemplate(7, "TPL-SEVEN")));
        assertTrue(within(() -> controlID.saveTemplate(8, "TPL-EIGHT")));
        reader.putFinger("TPL-SEVEN");
        assertEquals("7", within(controlID::capture).get("id"));
        reader.putFinger("TPL-EIGHT");
        assertEquals("8", within(controlID::capture).get("id"));

        assertTrue(within(() -> controlID.deleteTemplate(8)));
        // After deleting 8, the finger still on the reader is TPL-EIGHT, which now matches no
        // stored template, so capture answers id "-1"; deleting 99, which was never saved, answers
        // false.
        assertEquals("-1", within(controlID::capture).get("id"));
        assertFalse(within(() -> controlID.deleteTemplate(99)));
        reader.putFinger(null);
        // With no finger on the reader, capture gives the same "-1" answer as for an unknown
        // finger.
        assertEquals("-1", within(controlID::capture).get("id"));
    }

    @Test
    public void withNoReaderEveryCallAnswersNeutrally() throws Exception {
        controlID.init();
        deliverBroadcasts();
        assertFalse(controlID.isConnected());
        // With nothing attached, each call still answers within the limit: "-1" for capture and
        // false for save and delete, with no exception.
        assertEquals("-1", within(controlID::capture).get("id"));
        assertFalse(within(() -> controlID.saveTemplate(1, "T")));
        assertFalse(within(() -> controlID.deleteTemplate(1)));
    }

    @Test
    public void reconnectsWhenTheReaderIsAttachedLater() throws Exception {
        controlID.init();
        deliverBroadcasts();
        assertFalse(controlID.isConnected());

        reader.attach(false);
        controlID.startConnection(); // what MainActivity does on USB_DEVICE_ATTACHED
        deliverBroadcasts();
        assertTrue(controlID.isConnected());
        assertTrue(within(() -> controlID.saveTemplate(3, "TPL")));
    }

    @Test
    public void repeatedStartsKeepOneWorkingConnection() throws Exception {
        reader.attach(false);
        controlID.init();
        controlID.startConnection(); // a start by the attach intent, while the permission is pending
        deliverBroadcasts();
        controlID.init(); // "idbioInit" while connected
        deliverBroadcasts();
        // A second init and an extra start leave the connection up and usable, as the save and
        // match below confirm.
        assertTrue(controlID.isConnected());

        assertTrue(within(() -> controlID.saveTemplate(5, "TPL-FIVE")));
        reader.putFinger("TPL-FIVE");
        assertEquals("5", within(controlID::capture).get("id"));
    }
}
