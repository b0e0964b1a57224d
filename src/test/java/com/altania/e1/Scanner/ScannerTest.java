/*
 * Checks that one scan request made through Scanner reaches the listener given to init exactly
 * once, that deactivating afterwards asks the service for no further scan, and that getScanner
 * builds an intent naming the scanning activity. The service is bound by idling the main looper
 * before any scan is started.
 */
package com.altania.e1.Scanner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.BuiltInPrinter;
import standin.M11PrinterService;

/** The M11's scanner: a scan asked through its service reaches the listener given to init. */
@RunWith(RobolectricTestRunner.class)
public class ScannerTest {
    @Test
    public void aScanReachesTheListenerOnce() throws Exception {
        M11PrinterService service = BuiltInPrinter.attach("M11Pro").m11;
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> read = new CopyOnWriteArrayList<>();
        Scanner.init(activity, read::add);
        shadowOf(Looper.getMainLooper()).idle(); // the service is bound
        Scanner.iniciaScanner();
        // The scan request reaches the service off the test thread, so this polls its call log for
        // up to five seconds; present only succeeds while a scan is pending, as the later false
        // result shows.
        for (long end = System.currentTimeMillis() + 5000; !service.calls.contains("scan") && System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
        }
        assertEquals(true, service.present("7891000100103"));
        // Runs the work queued on the main looper, which includes the listener's delivery, before
        // the list is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("7891000100103"), read);
        Scanner.desativaScanner(); // already deactivated by the scan: only logged
        assertEquals(false, service.present("again")); // no scan asked for
        assertEquals("com.exemplo.Scanner.MainActivity", Scanner.getScanner(activity).getComponent().getClassName());
    }
}
