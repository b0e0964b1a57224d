// Stand-in for the outside USB camera SDK (sdk.core), which no registry here serves: only the member
// UsbCameraFilter calls. The filter keeps the instance and decides from the device descriptor alone.
package sdk.core;

public final class CameraSdk {
    private static final CameraSdk INSTANCE = new CameraSdk();

    private CameraSdk() {
    }

    public static CameraSdk getInstance() {
        return INSTANCE;
    }
}
