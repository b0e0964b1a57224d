/*
 * Tests Core.Utils' bar and power-key controls on two device names, which are set through
 * ro.product.device. DeviceControl records each call so its state can be asserted. On an unknown
 * device, the same calls throw. Property reads, barcode pictures decoded back to text, and E1_Log
 * lines written to a file only while logging is on are also covered.
 */
package com.altania.e1.Core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;

import com.altania.e1.Core.Log.E1_Log;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemProperties;

import android.os.Environment;

import standin.DeviceControl;
import standin.ThermalPrinter;

/** Core.Utils' device controls, properties and barcode pictures, and E1_Log's file. */
@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
    /**
     * One fully set-up activity serves as the context for every Utils and E1_Log call in these
     * tests.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void barsAndPowerKeyOnTheMiniPdvM10() throws Exception {
        ShadowSystemProperties.override("ro.product.device", "Pace_2_Lite");
        DeviceControl control = DeviceControl.install(false);
        Utils utils = new Utils(activity);
        utils.desabilitaBarraStatus();
        utils.desabilitaBarraNavegacao();
        utils.desabilitaBotaoPower();
        // The bar and key changes only show after the main looper runs its queued work, so the
        // state is checked after idling.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("status bar gone, navigation bar gone, power key disabled, management service {}", control.toString());
        utils.habilitaBarraStatus();
        utils.habilitaBarraNavegacao();
        utils.habilitaBotaoPower();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("status bar visible, navigation bar visible, power key enabled, management service {}", control.toString());
    }

    @Test
    public void theM11SManagementServiceAndRefusedDevices() throws Exception {
        ShadowSystemProperties.override("ro.product.device", "HM-1005");
        DeviceControl control = DeviceControl.install(true);
        Utils utils = new Utils(activity);
        utils.desabilitaBarraNavegacao();
        utils.desabilitaBarraStatus();
        utils.desabilitaBotaoPower();
        utils.habilitaBarraNavegacao();
        // Only navigation was re-enabled, so back, home and task read false while the status panel
        // and power key stay disabled; comparing the whole map also fails on any extra key.
        assertEquals(Map.of("BackButtonDisabled", false, "HomeButtonDisabled", false, "TaskButtonDisabled", false,
                "StatusBarExpandPanelDisabled", true, "PowerKeyDisabled", true), control.mdm);

        // Utils reads the device name at call time, so changing the property after construction is
        // enough to make the same object refuse.
        ShadowSystemProperties.override("ro.product.device", "Pixel");
        assertEquals("Dispositivo não suportado", assertThrows(Exception.class, utils::desabilitaBarraStatus).getMessage());
        assertThrows(Exception.class, utils::habilitaBarraNavegacao);
        ShadowSystemProperties.override("ro.product.version", "V1.2.3");
        ShadowSystemProperties.override("ro.serialno", "SN123");
        assertEquals("V1.2.3", utils.obtemVersaoFirmware());
        assertEquals("SN123", utils.obtemNumeroSerie());
    }

    /** What a reader finds in a barcode picture, printed with a white margin around it (the pictures have none). */
    private static String read(Bitmap barcode) {
        // The page is the picture plus 40 pixels in each dimension; drawing at (20, 20) leaves a
        // 20-pixel white margin on every side.
        Bitmap paper = Bitmap.createBitmap(barcode.getWidth() + 40, barcode.getHeight() + 40, Bitmap.Config.ARGB_8888);
        paper.eraseColor(Color.WHITE);
        new Canvas(paper).drawBitmap(barcode, 20, 20, null);
        return ThermalPrinter.Image.of(paper).decode();
    }

    @Test
    public void barcodePictures() {
        assertEquals("7891234567895", read(Utils.GetBarCodeBitmap(2, "7891234567895", 100, 5)));
        assertEquals("ABC-123", read(Utils.GetCode128Bitmap("{BABC-123", 100, 5))); // the first two characters name the code set
        assertEquals("CODE39", read(Utils.GetCodeFullBitmap(4, "CODE39", 100, 5)));
    }

    @Test
    public void logLinesReachTheFileWhileItIsOn() throws Exception {
        E1_Log.setContext(activity);
        E1_Log.setAplicationName("CAIXA", true);
        E1_Log.d("abrindo", "caixa");
        E1_Log.i("venda", 3);
        E1_Log.w(7);
        E1_Log.e("falha");
        // Passing false turns file logging off, so the next line never reaches the file and only 4
        // lines are expected.
        E1_Log.setAplicationName("CAIXA", false);
        E1_Log.e("fora do arquivo");
        List<String> lines = Files.readAllLines(new File(Environment.getExternalStorageDirectory(), "ALTANIA/e1_log.txt").toPath());
        assertEquals(4, lines.size());
        // Each line is cut just after its first '}', which drops its leading brace-delimited field
        // so the comparison starts at {CAIXA}.
        assertEquals(List.of("{CAIXA}{D} \t abrindo, caixa", "{CAIXA}{I} \t venda 3", "{CAIXA}{W} \t 7", "{CAIXA}{E} \t falha"),
                lines.stream().map(line -> line.substring(line.indexOf('}') + 1)).collect(java.util.stream.Collectors.toList()));
    }
}
