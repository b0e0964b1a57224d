// Stand-in for the iMin devices' manager of their built-in customer LCD (com.galvedex.image.ILcdManager), whose
// transport is the device's own: it keeps what it was sent, the commands and the last picture shown, for the
// device stand-ins to read.
package com.galvedex.image;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ILcdManager {
    private static ILcdManager instance;
    /** The LCD commands sent, in order. */
    public final List<Integer> commands = new CopyOnWriteArrayList<>();
    /** The picture on the LCD now, or null. */
    public volatile Bitmap shown;

    public static synchronized ILcdManager getInstance(Context context) {
        if (instance == null) {
            instance = new ILcdManager();
        }
        return instance;
    }

    public void sendLCDCommand(int command) {
        commands.add(command);
    }

    public void sendLCDBitmap(Bitmap bitmap) {
        shown = bitmap;
    }
}
