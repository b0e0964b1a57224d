/*
 * Checks parameter values and maps each EnumParam to the device module and attribute names used in
 * GetConfig and SetConfig commands. Two static EnumMaps hold this, keyed by the same eleven
 * parameters. SendController first fetches the name pair, treats a null pair as an invalid
 * argument, and only then asks validateValue whether the value is acceptable. Each validator
 * accepts either any int, an int within an inclusive range, or an exact, case-sensitive member of
 * a small fixed set of strings.
 */
package br.com.peltemex.idbio.communication;

import android.util.Pair;

import br.com.peltemex.idbio.enums.EnumParam;

import java.util.EnumMap;
import java.util.HashSet;
import java.util.Map;

class ConfigUtil {

    /**
     * A per-parameter check on the raw string value; it returns true only when the value may be
     * sent.
     */
    private interface ValidateFunction {
        boolean validate(String value);
    }

    /**
     * Double-brace initialization makes an anonymous EnumMap subclass, filled once when the class
     * loads. A parameter that is not put here has no validator.
     */
    private static final Map<EnumParam, ValidateFunction> validationFunctions = new EnumMap<EnumParam, ValidateFunction>(EnumParam.class) {{
        put(EnumParam.MIN_VAR, new ValidateFunction() {
            @Override
            public boolean validate(String value) {
                // Any int is accepted, negatives included.
                return isInt(value);
            }
        });
        put(EnumParam.SIMILARITY_THRESHOLD, new ValidateFunction() {
            @Override
            public boolean validate(String value) {
                // Inclusive bounds: "0" and "20000" pass, "20001" fails.
                return checkBoundaries(value, 0, 20000);
            }
        });
        put(EnumParam.TEMPLATE_FORMAT, new ValidateFunction() {
            @Override
            public boolean validate(String value) {
                // A new set is built on every call. The match is exact, so "ansi" is rejected.
                return new HashSet<String>() {{
                    add("ICS");
                    add("ANSI");
                    add("ISO");
                    add("ANSI_PLUS");
                    add("ISO_PLUS");
                }}.contains(value);
            }
        });
        put(EnumParam.BUZZER_ON, new ValidateFunction() {
            @Override
            public boolean validate(String value) {
                // Only these four exact strings pass; "TRUE" or " 1" fail.
                return new HashSet<String>() {{
                    add("true");
                    add("false");
                    add("0");
                    add("1");
                }}.contains(value);
            }
        });
        put(EnumParam.ROTATION, new ValidateFunction() {
            @Override
            public boolean validate(String value) {
                // Inclusive bounds: "0" fails, "1" and "180" pass.
                return checkBoundaries(value, 1, 180);
            }
        });
        put(EnumParam.DETECT_TIMEOUT, new ValidateFunction() {
            @Override
            public boolean validate(String value) {
                return isInt(value);
            }
        });
        put(EnumParam.MIFARE_BYTE_ORDER, new ValidateFunction() {
            @Override
            public boolean validate(String value) {
                return new HashSet<String>() {{
                    add("none");
                    add("LSB");
                    add("LSB64");
                    add("W26");
                    add("LSB64W26");
                }}.contains(value);
            }
        });
        put(EnumParam.RFID_BYTE_ORDER, new ValidateFunction() {
            @Override
            public boolean validate(String value) {
                return new HashSet<String>() {{
                    add("MSB");
                    add("LSB");
                }}.contains(value);
            }
        });
        put(EnumParam.SEND_ENTER_HID, new ValidateFunction() {
            @Override
            public boolean validate(String value) {
                return new HashSet<String>() {{
                    add("true");
                    add("false");
                    add("0");
                    add("1");
                }}.contains(value);
            }
        });
        put(EnumParam.OUTPUT_FORMAT_HID, new ValidateFunction() {
            @Override
            public boolean validate(String value) {
                return new HashSet<String>() {{
                    add("hex");
                    add("dec");
                    add("fac+id");
                }}.contains(value);
            }
        });
        put(EnumParam.ASK_SHIFT_AREA, new ValidateFunction() {
            @Override
            public boolean validate(String value) {
                return new HashSet<String>() {{
                    add("true");
                    add("false");
                    add("0");
                    add("1");
                }}.contains(value);
            }
        });
    }};

    /**
     * first is the module or section name and second is the attribute key. Both are sent verbatim
     * as pipe-separated fields, for example "GetConfig|buzzer|on", so they must match the device's
     * names exactly.
     */
    private static final Map<EnumParam, Pair<String, String>> configAttributes = new EnumMap<EnumParam, Pair<String, String>>(EnumParam.class) {{
        put(EnumParam.MIN_VAR, new Pair<String, String>("bio_module", "min_var"));
        put(EnumParam.SIMILARITY_THRESHOLD, new Pair<String, String>("bio_id", "similiarity_threshold_1ton"));
        put(EnumParam.TEMPLATE_FORMAT, new Pair<String, String>("bio_id", "template_format"));
        put(EnumParam.BUZZER_ON, new Pair<String, String>("buzzer", "on"));
        put(EnumParam.ROTATION, new Pair<String, String>("bio_id", "max_rotation_1ton"));
        put(EnumParam.DETECT_TIMEOUT, new Pair<String, String>("bio_module", "finger_detect_timeout"));
        put(EnumParam.MIFARE_BYTE_ORDER, new Pair<String, String>("mifare", "byte_order"));
        put(EnumParam.RFID_BYTE_ORDER, new Pair<String, String>("rfid", "byte_order"));
        put(EnumParam.SEND_ENTER_HID, new Pair<String, String>("usb_gadget", "enter_hid"));
        put(EnumParam.OUTPUT_FORMAT_HID, new Pair<String, String>("usb_gadget", "output_format"));
        put(EnumParam.ASK_SHIFT_AREA, new Pair<String, String>("rfid", "ask_area_code_shift"));
    }};

    /**
     * Integer.parseInt rejects null, empty strings, whitespace, decimals and values outside the
     * int range by throwing NumberFormatException, so all of those return false. A leading sign is
     * allowed.
     */
    private static boolean isInt(String value)
    {
        try
        {
            Integer.parseInt(value);
            return true;
        }
        catch (NumberFormatException ex)
        {
            return false;
        }
    }

    /**
     * Returns false both for non-integers and for values outside [min, max]. With min 1 and max
     * 180: "180" is true, "181" is false, "x" is false.
     */
    private static boolean checkBoundaries(String value, int min, int max)
    {
        boolean integerValue = false;

        try
        {
            int parsedInt = Integer.parseInt(value);
            integerValue = !(parsedInt < min || parsedInt > max);
        }
        catch (NumberFormatException ignored)
        {}

        return integerValue;
    }

    /**
     * Returns null for a parameter with no entry, which callers treat as an invalid argument.
     */
    static Pair<String, String> getModuleAttributes(EnumParam param) {
        return configAttributes.get(param);
    }

    static boolean validateValue(EnumParam param, String value) {
        // A parameter with no validator makes get return null, and the call then throws
        // NullPointerException. The SendController setter catches that and reports ERROR_UNKNOWN.
        return validationFunctions.get(param).validate(value);
    }
}
