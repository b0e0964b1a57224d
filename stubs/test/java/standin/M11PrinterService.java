// Device stand-in: the M11's printer service, bound by the app through its AIDL interface. It prints on a
// ThermalPrinter mechanism (raw bytes and bitmaps), records the drawer and the customer display, and reads a code
// held to its scanner once a scan was asked for.
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;

import com.altania.e1.Comunicacao.ConM11;
import com.altania.e1.Comunicacao.IM11PrinterService;

import java.nio.charset.Charset;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

public class M11PrinterService extends IM11PrinterService.Stub {
    public final ThermalPrinter printer = new ThermalPrinter(Charset.forName("Cp860"), reply -> { });
    /** What the service was asked besides printing: "drawer", "lcd:<command>", "lcd-bitmap", "scan". */
    public final List<String> calls = new CopyOnWriteArrayList<>();
    /** The picture on the customer LCD now, or null. */
    public volatile Bitmap lcd;

    /** Installs the service on the device, answering the action ConM11 binds. */
    public M11PrinterService install() {
        ComponentName component = new ComponentName("com.example.m11", "com.example.m11.PrinterService");
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packages.addServiceIfNotPresent(component);
        packages.addIntentFilterForService(component, new IntentFilter(ConM11.ACAO_SERVICO));
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(component, this);
        return this;
    }

    @Override
    public int sendRawData(byte[] data) {
        printer.write(data);
        return data.length;
    }

    @Override
    public void printBitmap(Bitmap bitmap, int alignment, int size) {
        printer.picture(ThermalPrinter.Image.of(bitmap));
    }

    @Override
    public void openCashBox() {
        calls.add("drawer");
        printer.drawerOpen = true;
        printer.note("drawer opened by the service");
    }

    @Override
    public int configLcd(int command) {
        calls.add("lcd:" + command);
        return 0;
    }

    @Override
    public int showLcdBitmap(Bitmap bitmap) {
        calls.add("lcd-bitmap");
        lcd = bitmap;
        return 0;
    }

    @Override
    public int triggerQscScan() {
        calls.add("scan");
        scanning = true;
        return 0;
    }

    private volatile boolean scanning;

    /** A code held to the scanner: once a scan was asked for, it is read and broadcast as the device does. */
    public boolean present(String code) {
        if (!scanning) {
            return false;
        }
        scanning = false;
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.android.NYX_QSC_DATA").putExtra("qsc", code));
        return true;
    }
}
