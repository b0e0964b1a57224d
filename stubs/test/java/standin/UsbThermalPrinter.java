// Device stand-in: a thermal receipt printer on USB (printer class, bulk OUT and IN), whose paper ThermalPrinter
// records.
package standin;

import java.nio.charset.Charset;

import standin.usb.UsbStandIn;

public class UsbThermalPrinter extends UsbStandIn {
    public final ThermalPrinter printer;

    /** The printer with the given USB ids and product name, reading text in the given charset. */
    public UsbThermalPrinter(int vendorId, int productId, String product, Charset charset) {
        super("/dev/bus/usb/002/" + (productId % 1000), vendorId, productId, 7, "Printer", product,
                bulkInterface(0, 7, 0x01, 0x81));
        printer = new ThermalPrinter(charset, this::toHost);
    }

    @Override
    protected void fromHost(int endpoint, byte[] data) {
        // The endpoint is ignored, as the interface has only one OUT endpoint.
        printer.write(data);
    }
}
