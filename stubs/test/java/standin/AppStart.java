// The start: Robolectric hosts the app's real MainActivity, launched from its launcher intent, with the devices
// played by the stand-ins of this folder; this driver plays the Dart side. Standard input: one call a line,
// "name {json arguments}", each reply printed. Lines starting with '@' act on the devices (see Devices).
// Settings: -Dmodel=<device model> chooses the built-in printer (default EP5855); -Dserial=<path> a serial device
// of this machine (default: a pseudo-terminal that echoes what it is sent). End of input ends the start.
package standin;

import android.content.Intent;

import androidx.startup.InitializationProvider;

import com.example.pre_touch.MainActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AppStart {
    public static final String CHANNEL = "samples.flutter.sammi/Printer";

    public static void main(String[] args) {
        org.junit.runner.Result result = JUnitCore.runClasses(AppStart.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** JSON arguments as the Flutter codec hands them to Java: HashMap, ArrayList, Integer/Long, String... */
    static Object toJava(Object json) {
        if (json instanceof JSONObject) {
            Map<String, Object> map = new HashMap<>();
            for (Iterator<String> keys = ((JSONObject) json).keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, toJava(((JSONObject) json).opt(key)));
            }
            return map;
        }
        if (json instanceof JSONArray) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) json).length(); i++) {
                list.add(toJava(((JSONArray) json).opt(i)));
            }
            return list;
        }
        return json == JSONObject.NULL ? null : json;
    }

    /**
     * What Android does to start the app: it creates the providers of the manifest (here androidx.startup's,
     * which starts the E1 library's USB connection), then the activity of the launcher intent.
     */
    public static ActivityController<MainActivity> launch() {
        startProviders();
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return Robolectric.buildActivity(MainActivity.class, launcher).setup();
    }

    /** The manifest's providers, which Robolectric does not create by itself. */
    public static void startProviders() {
        Robolectric.setupContentProvider(InitializationProvider.class, "com.example.pre_touch.androidx-startup");
    }

    @Test
    public void run() throws Exception {
        Devices devices = new Devices();
        BuiltInPrinter printer = devices.printer;
        ActivityController<MainActivity> app = launch();
        DartSide dart = new DartSide(app.get(), CHANNEL);
        System.out.println("started; one call a line");

        devices.readInput(app, line -> false, line -> {
            String name = line.split("\\s+", 2)[0];
            String arguments = line.substring(name.length()).trim();
            int cuts = printer == null ? 0 : printer.printer.cuts();
            System.out.println(dart.call(name, arguments.isEmpty() ? null : toJava(new JSONObject(arguments))));
            if (name.equals("imprimirCupomTeste") && printer != null) {
                // a printer with a queue of its own may still be printing: wait for the cut
                for (long end = System.currentTimeMillis() + 10000; printer.printer.cuts() == cuts
                        && System.currentTimeMillis() < end; ) {
                    Thread.sleep(20);
                }
                System.out.println("printed:");
                for (Object item : printer.printer.paper()) {
                    System.out.println("  | " + (item instanceof ThermalPrinter.Image
                            ? "[picture: " + ((ThermalPrinter.Image) item).decode() + "]" : item));
                }
            }
            return true;
        });
        devices.close();
    }
}
