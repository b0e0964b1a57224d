/*
 * Drives the IDBio singleton's CIDBIO_* commands against an IdBioReader attached over USB, with
 * the test checking each command's return code and data. Before each test, the singleton is reset
 * and a fresh connection is made. Commands run on the caller executor, because their replies
 * arrive on another thread. Two tests use holdReplies to block the SDK's handler thread, so they
 * can catch a command while it is still waiting: one sends a second command from another thread,
 * and the other detaches the USB device. The last test feeds an empty read into the SDK's read
 * callback and checks that the link comes back.
 */
package br.com.peltemex.idbio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.usb.UsbManager;
import android.os.Handler;
import android.os.Looper;

import br.com.peltemex.idbio.enums.EnumParam;
import br.com.peltemex.idbio.enums.EnumRetCodes;
import br.com.peltemex.idbio.objects.BaseReturn;
import br.com.peltemex.idbio.objects.DeviceIdentificationData;
import br.com.peltemex.idbio.objects.ParameterData;
import br.com.peltemex.idbio.objects.TemplateIDsData;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import com.felhr.usbserial.UsbSerialInterface;

import standin.IdBioReader;
import standin.NScanReader;

/** Reader A's SDK commands (IDBio's CIDBIO_*), against the reader stand-in on USB. */
@RunWith(RobolectricTestRunner.class)
public class IDBioCommandsTest {
    private static final String FINGER = "MINUCIAS-DO-DEDO-INDICADOR-DIREITO-0123456789-ABCDEFGHIJKLMNOPQRSTUVWXYZ";
    private final IdBioReader reader = new IdBioReader();
    private final ExecutorService caller = Executors.newSingleThreadExecutor();
    private IDBio idbio;

    @Before
    public void setUp() {
        // Clearing INSTANCE makes getInstance build a new IDBio for each test, so no connection or
        // state carries over from an earlier test.
        ReflectionHelpers.setStaticField(IDBio.class, "INSTANCE", null);
        // The reader is attached before the connection is started, so the isConnected check at the
        // end of setUp can hold.
        reader.attach(true);
        IDBio.config();
        idbio = IDBio.getInstance();
        idbio.startConnection(RuntimeEnvironment.getApplication());
        // Robolectric runs work queued on the main looper only when told to, so this idle comes
        // before the connection is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(idbio.isConnected());
    }

    @After
    public void tearDown() {
        idbio.stopConnection();
        // shutdownNow interrupts a command still running on the caller thread, so it does not
        // outlive the test.
        caller.shutdownNow();
    }

    /** The reader's reply comes on another thread: each command runs off the test's thread, within seconds. */
    private <T> T within(Callable<T> command) throws Exception {
        // Waiting with a limit makes a missing reply fail with a TimeoutException after 5 s
        // instead of hanging the test.
        return caller.submit(command).get(5, TimeUnit.SECONDS);
    }

    @Test
    public void captureEnrollMatchAndIdentify() throws Exception {
        // No finger has been placed yet, so the first capture must report
        // ERROR_NO_FINGER_DETECTED.
        assertEquals(EnumRetCodes.ERROR_NO_FINGER_DETECTED, within(idbio::CIDBIO_CaptureImage).getCodRet());
        reader.putFinger(FINGER);
        byte[] image = within(idbio::CIDBIO_CaptureImage).getImg();
        // NUL bytes are stripped before comparing, so only the finger's text has to match FINGER.
        assertEquals(FINGER, new String(image, StandardCharsets.US_ASCII).replace("\0", ""));
        assertEquals(EnumRetCodes.SUCCESS, within(idbio::CIDBIO_CheckFingerprint).getCodRet());
        assertEquals(FINGER, within(idbio::CIDBIO_CaptureImageAndTemplate).getTemplate());
        // Enrolls the finger under id 4, which the match and identify steps below rely on.
        assertEquals(EnumRetCodes.SUCCESS, within(() -> idbio.CIDBIO_CaptureAndEnroll(4)).getCodRet());
        assertEquals(20000, within(() -> idbio.CIDBIO_CaptureAndMatch(4)).getScore());
        // Id 99 was never enrolled, so the match reports ERROR_NO_TEMPLATE_WITH_ID instead of a
        // score.
        assertEquals(EnumRetCodes.ERROR_NO_TEMPLATE_WITH_ID, within(() -> idbio.CIDBIO_CaptureAndMatch(99)).getCodRet());
        assertEquals(4, within(idbio::CIDBIO_CaptureAndIdentify).getId());
        reader.putFinger("OUTRO-DEDO");
        assertEquals(EnumRetCodes.ERROR_NOT_IDENTIFIED, within(idbio::CIDBIO_CaptureAndIdentify).getCodRet());
        // a template from an image longer than one Base64 line (76 characters) goes out on one command line
        assertEquals(FINGER, within(() -> idbio.CIDBIO_ExtractTemplateFromImage(0, 0, image)).getTemplate());
    }

    @Test
    public void templateStore() throws Exception {
        assertEquals(EnumRetCodes.SUCCESS, within(() -> idbio.CIDBIO_SaveTemplate(1, "TEMPLATE-UM")).getCodRet());
        assertEquals(EnumRetCodes.SUCCESS, within(() -> idbio.CIDBIO_SaveTemplate(2, "TEMPLATE-DOIS")).getCodRet());
        assertEquals("TEMPLATE-UM", within(() -> idbio.CIDBIO_GetTemplate(1)).getTemplate());
        assertEquals(EnumRetCodes.ERROR_NO_TEMPLATE_WITH_ID, within(() -> idbio.CIDBIO_GetTemplate(3)).getCodRet());
        assertArrayEquals(new long[]{1, 2}, within(idbio::CIDBIO_GetTemplateIDs).getTemplateIDs());
        assertEquals(20000, within(() -> idbio.CIDBIO_MatchTemplateByID(1, "TEMPLATE-UM")).getScore());
        // With integer division the expected score is 180000 / 13 = 13846.
        assertEquals(20000 * 9 / 13, within(() -> idbio.CIDBIO_MatchTemplates("TEMPLATE-UM", "TEMPLATE-DOIS")).getScore());
        assertEquals("TEMPLATE-UM", within(() -> idbio.CIDBIO_MergeTemplates("TEMPLATE-UM", "TEMPLATE-UM", "TEMPLATE-UN")).getTemplate());
        assertEquals(EnumRetCodes.ERROR_MERGING, within(() -> idbio.CIDBIO_MergeTemplates("TEMPLATE-UM", "OUTRO", "X")).getCodRet());
        assertEquals(EnumRetCodes.SUCCESS, within(() -> idbio.CIDBIO_DeleteTemplate(1)).getCodRet());
        // Deleting the same id twice gives success first and ERROR_NO_TEMPLATE_WITH_ID second.
        assertEquals(EnumRetCodes.ERROR_NO_TEMPLATE_WITH_ID, within(() -> idbio.CIDBIO_DeleteTemplate(1)).getCodRet());
        assertEquals(EnumRetCodes.SUCCESS, within(idbio::CIDBIO_DeleteAllTemplates).getCodRet());
        // Once all templates are deleted, the ID list comes back as WARNING_NO_IDS_ON_DEVICE and
        // not as an empty success.
        assertEquals(EnumRetCodes.WARNING_NO_IDS_ON_DEVICE, within(idbio::CIDBIO_GetTemplateIDs).getCodRet());
    }

    @Test
    public void parametersFirmwareAndDevice() throws Exception {
        assertEquals(EnumRetCodes.SUCCESS, within(() -> idbio.CIDBIO_SetParameter(EnumParam.SIMILARITY_THRESHOLD, "15000")).getCodRet());
        // The overload with only the parameter reads it back; its result is cast to ParameterData
        // to reach getValue.
        assertEquals("15000", ((ParameterData) within(() ->
                idbio.CIDBIO_SetParameter(EnumParam.SIMILARITY_THRESHOLD))).getValue());
        assertEquals(EnumRetCodes.ERROR_INVALID_ARGUMENT, within(() -> idbio.CIDBIO_SetParameter(EnumParam.SIMILARITY_THRESHOLD, "abc")).getCodRet());
        // The cast picks the single-argument overload for a null parameter.
        assertEquals(EnumRetCodes.ERROR_INVALID_ARGUMENT, within(() -> idbio.CIDBIO_SetParameter((EnumParam) null)).getCodRet());
        // createTempFile leaves an empty file at a real path, and that path is what the update
        // takes; the next line uses a path that does not exist.
        File firmware = File.createTempFile("idbio", ".fw");
        assertEquals(EnumRetCodes.SUCCESS, within(() -> idbio.CIDBIO_UpdateFirmware(firmware.getPath())).getCodRet());
        assertEquals(EnumRetCodes.ERROR_INVALID_FW_FILE, within(() -> idbio.CIDBIO_UpdateFirmware("/no/such.fw")).getCodRet());
        assertEquals("iDBio", within(idbio::CIDBIO_GetDeviceInfo).getModel());
        assertEquals(EnumRetCodes.SUCCESS, within(idbio::CIDBIO_CancelCapture).getCodRet());
    }

    /** Holds the reader's replies on the SDK's handler thread until the returned latch is counted down. */
    private CountDownLatch holdReplies() throws Exception {
        CountDownLatch hold = new CountDownLatch(1);
        // The handler is read by reflection from the IDBio's usbManager field; the task posted to
        // it holds that thread until the latch is released.
        Handler handler = ((USBManager) ReflectionHelpers.getField(idbio, "usbManager")).getHandler();
        handler.post(() -> {
            try {
                // An interrupt only ends the hold early.
                hold.await();
            } catch (InterruptedException ignored) {
            }
        });
        return hold;
    }

    private void awaitProcessing() throws InterruptedException {
        // Polls up to 500 times, 10 ms apart (about 5 s), for the first command to be in progress.
        for (int i = 0; i < 500 && !idbio.isProcessing(); i++) Thread.sleep(10);
        assertTrue(idbio.isProcessing());
    }

    @Test
    public void aCommandFromAnotherThreadWaitsForTheReplyBeforeIt() throws Exception {
        CountDownLatch hold = holdReplies();
        Future<DeviceIdentificationData> info = caller.submit(idbio::CIDBIO_GetDeviceInfo);
        awaitProcessing();
        ExecutorService other = Executors.newSingleThreadExecutor();
        Future<TemplateIDsData> ids = other.submit(idbio::CIDBIO_GetTemplateIDs);
        // The 200 ms give the second command time to be issued while the first still waits; each
        // command must then get its own reply.
        Thread.sleep(200);
        hold.countDown();
        assertEquals("iDBio", info.get(5, TimeUnit.SECONDS).getModel());
        assertEquals(EnumRetCodes.WARNING_NO_IDS_ON_DEVICE, ids.get(5, TimeUnit.SECONDS).getCodRet());
        other.shutdownNow();
    }

    @Test
    public void onlyTheReadersOwnDetachDisconnectsItAndAnswersTheWaitingCommand() throws Exception {
        CountDownLatch hold = holdReplies();
        Future<BaseReturn> enroll = caller.submit(() -> idbio.CIDBIO_CaptureAndEnroll(5));
        awaitProcessing();
        // A detach broadcast for a different device, NScanReader's, must leave the reader
        // connected.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED)
                .putExtra(UsbManager.EXTRA_DEVICE, new NScanReader().device()));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(idbio.isConnected());
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED)
                .putExtra(UsbManager.EXTRA_DEVICE, reader.device()));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(idbio.isConnected());
        // The pending enroll is answered with ERROR_NO_DEVICE even though the reader's replies are
        // still held.
        assertEquals(EnumRetCodes.ERROR_NO_DEVICE, enroll.get(5, TimeUnit.SECONDS).getCodRet());
        // Releasing the latch afterwards frees the SDK's handler thread.
        hold.countDown();
    }

    @Test
    public void anEmptyReadReconnectsTheReader() throws Exception {
        // The read callback is taken from usbManager's mCallback field, so the test can deliver
        // data to it directly.
        UsbSerialInterface.UsbReadCallback callback =
                ReflectionHelpers.getField(ReflectionHelpers.getField(idbio, "usbManager"), "mCallback");
        callback.onReceivedData(new byte[0]); // the lost link: it waits 2 s and searches for the reader again
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(idbio.isConnected());
        assertEquals("iDBio", within(idbio::CIDBIO_GetDeviceInfo).getModel());
    }
}
