package com.ralveza.commands;

import android.content.Context;

/** The display SDK's device object; the display library only creates it. */
public class DeviceAPI {
    /**
     * The context is not kept, and nothing else happens here.
     */
    public DeviceAPI(Context context) {
    }
}
