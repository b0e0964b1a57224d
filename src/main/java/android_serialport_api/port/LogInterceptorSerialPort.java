/*
 * Declares a single logging callback taking received data, its parsed form, a success flag and an
 * error.
 */
package android_serialport_api.port;

public interface LogInterceptorSerialPort {
    void log(String dataReceived, String dataParsed, boolean success, String error);
}
