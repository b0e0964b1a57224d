/*
 * Drives E1_Display's static calls against three simulated customer displays and checks what each
 * display records. Each test starts with no display chosen. It then either attaches a USB display
 * before init or sets the device name in Android system properties, and calls init with AUTO so
 * the library makes the choice. Replies are integer codes, 0 for done and -1 for refused. The
 * simulated displays keep a screen, stored pictures or a command list, which the assertions read
 * back.
 */
package com.altania.e1.Display;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.galvedex.image.ILcdManager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.util.ReflectionHelpers;

import standin.BuiltInPrinter;
import standin.M11PrinterService;
import standin.Pix4Display;
import standin.ThermalPrinter;

/** The customer displays through E1_Display and PIX4: the PIX4 on USB, the iMin LCD and the M11's. */
@RunWith(RobolectricTestRunner.class)
public class E1DisplayTest {
    /**
     * A resumed Robolectric activity, built anew for each test, that init and the facade take as
     * their context.
     */
    private Activity activity;

    @Before
    public void setUp() {
        // the libraries keep their display in static state: each test starts without one
        ReflectionHelpers.setStaticField(E1_Display.class, "display", null);
        ReflectionHelpers.setStaticField(ImplementacaoPIX4.class, "localContext", null);
        ReflectionHelpers.setStaticField(ILcdManager.class, "instance", null);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Writes a temporary file: a 60x40 blue PNG when image is true, otherwise plain text bytes, so
     * a test can give the picture loader one readable and one unreadable file.
     */
    private static File picture(String suffix, boolean image) throws Exception {
        File file = File.createTempFile("logo", suffix);
        try (FileOutputStream out = new FileOutputStream(file)) {
            if (image) {
                Bitmap logo = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
                logo.eraseColor(Color.BLUE);
                logo.compress(Bitmap.CompressFormat.PNG, 100, out);
            } else {
                out.write("not a picture".getBytes());
            }
        }
        return file;
    }

    @Test
    public void pix4ShowsTextCodesPicturesAndTheSaleScreens() throws Exception {
        // The answer is -1 because setUp left no display chosen.
        assertEquals(-1, E1_Display.InicializaDisplay()); // before init
        Pix4Display pix4 = new Pix4Display();
        // Attached before init, so AUTO finds this USB display; the baud-rate check below shows
        // that init opened it at 9600.
        pix4.attach(true);
        E1_Display.init(activity, E1_Display.DisplayDevices.AUTO);
        assertEquals(9600, pix4.baudRate);
        assertEquals(0, E1_Display.InicializaDisplay());
        assertEquals(0, E1_Display.ApresentaTextoColorido("Bem-vindo", 3, 30, 10, 20, "#FF8000"));
        assertEquals(-1, E1_Display.ApresentaTextoColorido("Bem-vindo", 3, 30, 10, 20, "laranja"));
        // A three-digit colour is widened digit by digit: #F80 reaches the screen as #FF8800.
        assertEquals(0, E1_Display.ApresentaTextoColorido("Oi", 4, 30, 10, 60, "#F80")); // the short form

        // Only the last position argument changed, from 20 to 500, and the call is refused; the
        // screen list below holds no entry for it.
        assertEquals(-1, E1_Display.ApresentaTextoColorido("Bem-vindo", 3, 30, 10, 500, "#FF8000"));
        // The screen record lists the last two numbers in reverse: arguments 50, 60 show as 'at
        // 60,50', just as the text calls' 10, 20 show as 'at 20,10'.
        assertEquals(0, E1_Display.ApresentaQrCode("https://example.com/pix", 100, 50, 60));
        assertEquals(0, E1_Display.CarregaImagemDisplay("P1.jpg", picture(".png", true).getPath(), 320, 480));
        // The text file fails to load, so only P1.jpg is kept; the key comes from the first
        // argument, not from the file's own name or suffix.
        assertEquals(-1, E1_Display.CarregaImagemDisplay("P2.jpg", picture(".txt", false).getPath(), 320, 480));
        assertEquals(0, E1_Display.ApresentaImagemDisplay("P1.jpg", 0, 0, 0));
        assertEquals(List.of("P1.jpg"), List.copyOf(pix4.stored.keySet()));
        // The expected screen is not in call order: the QR and picture come before the two
        // accepted text lines, and neither refused call left anything.
        assertEquals(List.of("QR at 60,50, size 100: https://example.com/pix", "picture P1.jpg at 0,0 (320x480)",
                "text line 03 at 20,10, font 30, colour #FF8000: Bem-vindo",
                "text line 04 at 60,10, font 30, colour #FF8800: Oi"), pix4.screen());

        // The sale screens are checked only by substrings of the joined screen, so their column
        // padding must stay as written.
        E1_Display.ApresentaListaCompras("Cafe 500g", "12.50");
        E1_Display.InicializaLayoutPagamento("12.50", "0.00", "12.50");
        assertEquals(0, E1_Display.AdicionaFormaPagamento(1, "12.50"));
        String screen = String.join("\n", pix4.screen());
        assertTrue(screen, screen.contains("Valor Total: 12.50") && screen.contains("Total-Pagar      12.50")
                && screen.contains("Dinheiro         12.50"));
        // After disconnecting, drawing answers -1 again, as it did before init.
        assertEquals(0, E1_Display.DesconectarDisplay());
        assertEquals(-1, E1_Display.ApresentaQrCode("x", 100, 50, 60)); // disconnected
    }

    @Test
    public void pix4FacadeConnectsAndDisconnects() {
        // Only attaching matters here; nothing is read back from this display object.
        new Pix4Display().attach(true);
        // The activity is given before the connection is opened; ObtemConexao then reports true
        // until DesconectarDisplay, and false after it.
        PIX4.setActivity(activity);
        assertEquals(0, PIX4.AbreConexaoDisplay());
        assertTrue(PIX4.ObtemConexao());
        assertEquals(0, PIX4.ApresentaQrCode("https://example.com", 100, 10, 10));
        assertEquals(0, PIX4.DesconectarDisplay());
        assertEquals(false, PIX4.ObtemConexao());
    }

    @Test
    public void iminDrawsOnItsBuiltInLcd() {
        // With no USB display attached, this system property is what makes AUTO choose the
        // built-in LCD.
        ShadowSystemProperties.override("ro.product.device", "D1");
        E1_Display.init(activity, E1_Display.DisplayDevices.AUTO);
        // Fetched after init, and this is the instance that receives the drawing: the bitmap it
        // was shown decodes back to the QR data.
        ILcdManager lcd = ILcdManager.getInstance(activity);
        assertEquals(0, E1_Display.InicializaDisplay());
        assertEquals(0, E1_Display.ApresentaQrCode("https://example.com/imin", 100, 50, 60));
        assertEquals("https://example.com/imin", ThermalPrinter.Image.of(lcd.shown).decode());
        assertEquals(0, E1_Display.ReinicializaDisplay());
        // Pins the command values the LCD manager has recorded by the end of init, the QR and the
        // reinitialisation; any change in those calls changes this list.
        assertEquals(List.of(4, 4, 3, 2), lcd.commands);
        // Unlike the USB display, the built-in LCD answers -1 to opening a connection.
        assertEquals(-1, E1_Display.AbreConexaoDisplay()); // not a function of this display
    }

    @Test
    public void m11DrawsThroughItsPrinterService() throws Exception {
        // This device name makes AUTO pick the display that is driven through the printer service
        // attached next.
        ShadowSystemProperties.override("ro.product.device", "M11Pro");
        M11PrinterService service = BuiltInPrinter.attach("M11Pro").m11;
        E1_Display.init(activity, E1_Display.DisplayDevices.AUTO);
        // Without idling the main looper, the bind callback would not yet have run when
        // InicializaDisplay is called.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle(); // the service is bound
        assertEquals(0, E1_Display.InicializaDisplay());
        assertEquals(0, E1_Display.ApresentaQrCode("https://example.com/m11", 100, 50, 60));
        assertEquals("https://example.com/m11", ThermalPrinter.Image.of(service.lcd).decode());
        // The service records each LCD call in order; the last call carries the QR as a bitmap,
        // which decodes back to the data.
        assertEquals(List.of("lcd:0", "lcd:3", "lcd:0", "lcd-bitmap"), service.calls);
    }
}
