// Device stand-in: the built-in printer of each device model the E1 library knows, attached the way the model
// carries it (USB, the serial "SPI" port, or the M11's printer service), each on a ThermalPrinter mechanism.
package standin;

import java.io.IOException;
import java.nio.charset.Charset;

public final class BuiltInPrinter implements AutoCloseable {
    public final ThermalPrinter printer;
    /** The M11's printer service (which also drives its customer LCD and scanner), or null on another model. */
    public M11PrinterService m11;
    private final AutoCloseable line;

    private BuiltInPrinter(ThermalPrinter printer, AutoCloseable line) {
        this.printer = printer;
        this.line = line;
    }

    /** Attaches the printer the model has built in; null for a model without one. */
    public static BuiltInPrinter attach(String model) throws IOException {
        switch (model) {
            case "EP5855":
                return usb(new UsbThermalPrinter(1478, 36901, "SmartPOS printer", Charset.forName("Cp1252")));
            case "MiniPDV M8":
            case "MiniPDV M10":
                return usb(new UsbThermalPrinter(0x1209, 0x0008, "MiniPDV printer", Charset.forName("Cp1252")));
            case "D1":
            case "D4-503":
            case "D4-504":
            case "I22T01":
            case "Swift 1":
            case "rk3568_r":
                return usb(new UsbThermalPrinter(0x0519, 0x2013, "Thermal Printer", Charset.forName("Cp850")));
            case "M2-203":
            case "M2-Pro":
                SerialThermalPrinter serial = new SerialThermalPrinter(Charset.forName("Cp850"))
                        .at("M2-Pro".equals(model) ? "/dev/ttyS0" : "/dev/ttyMT1");
                return new BuiltInPrinter(serial.printer, serial);
            case "M11Pro":
                M11PrinterService service = new M11PrinterService().install();
                BuiltInPrinter m11 = new BuiltInPrinter(service.printer, null);
                m11.m11 = service;
                return m11;
            default:
                return null;
        }
    }

    private static BuiltInPrinter usb(UsbThermalPrinter usb) {
        usb.attach(true);
        return new BuiltInPrinter(usb.printer, null);
    }

    @Override
    public void close() throws Exception {
        if (line != null) {
            line.close();
        }
    }
}
