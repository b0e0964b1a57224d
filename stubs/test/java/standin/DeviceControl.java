// Device stand-in: the device's own controls that Core.Utils drives. The M11's device-management service
// ("mdmservice", whose setters Utils calls by name) and the system UI that takes the status-bar, navigation-bar
// and power-key broadcasts: each keeps what it was told.
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.Map;
import java.util.TreeMap;

import org.robolectric.RuntimeEnvironment;

public final class DeviceControl {
    /** What the management service was told, by feature (e.g. "BackButtonDisabled" -> true). */
    public final Map<String, Boolean> mdm = new TreeMap<>();
    public volatile boolean statusBarVisible = true;
    public volatile boolean navigationBarVisible = true;
    public volatile boolean powerKeyEnabled = true;

    /** The device-management service's setters, as the M11 firmware offers them. */
    public final class ManagementService {
        public void setBackButtonDisabled(boolean disabled) {
            mdm.put("BackButtonDisabled", disabled);
        }

        public void setHomeButtonDisabled(boolean disabled) {
            mdm.put("HomeButtonDisabled", disabled);
        }

        public void setTaskButtonDisabled(boolean disabled) {
            mdm.put("TaskButtonDisabled", disabled);
        }

        public void setStatusBarExpandPanelDisabled(boolean disabled) {
            mdm.put("StatusBarExpandPanelDisabled", disabled);
        }

        public void setPowerKeyDisabled(boolean disabled) {
            mdm.put("PowerKeyDisabled", disabled);
        }
    }

    /** Installs the system UI's receivers, and the management service on a device that has one. */
    public static DeviceControl install(boolean managementService) {
        DeviceControl control = new DeviceControl();
        IntentFilter filter = new IntentFilter();
        for (String action : new String[]{"STATUS_BAR_GONE", "STATUS_BAR_VISIBLE", "NAVIGATION_BAR_GONE",
                "NAVIGATION_BAR_VISIBLE", "ACTION_POWER_KEY_ENABLE"}) {
            filter.addAction("android.intent.action." + action);
        }
        RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction().substring("android.intent.action.".length());
                if (action.startsWith("STATUS_BAR")) control.statusBarVisible = action.endsWith("VISIBLE");
                else if (action.startsWith("NAVIGATION_BAR")) control.navigationBarVisible = action.endsWith("VISIBLE");
                else control.powerKeyEnabled = intent.getIntExtra("powerkey", 1) == 1;
            }
        }, filter, Context.RECEIVER_EXPORTED);
        if (managementService) {
            shadowOf(RuntimeEnvironment.getApplication()).setSystemService("mdmservice", control.new ManagementService());
        }
        return control;
    }

    @Override
    public String toString() {
        return "status bar " + (statusBarVisible ? "visible" : "gone") + ", navigation bar "
                + (navigationBarVisible ? "visible" : "gone") + ", power key " + (powerKeyEnabled ? "enabled" : "disabled")
                + ", management service " + mdm;
    }
}
