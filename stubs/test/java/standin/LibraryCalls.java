// The libraries' example: hosts the app as the start does (Robolectric, the real MainActivity launched from its
// launcher intent, the manifest's providers, the device stand-ins of -Dmodel), then runs any public call of the
// libraries, one a line from standard input, printing each result:
//   Class.method [json arguments]   a static call (a class by its full name, or its simple name where unique)
//   new Class [json arguments]      a constructor
//   name.method [json arguments]    a call on a kept object
//   name = <any of the above>       keeps the result as name
// Arguments convert to the parameter types: numbers, char, boolean, String, enums by name, arrays (a byte[] also
// from a string), a Bitmap from {"image": "<file>"}, another class from a JSON object of its fields, $context and
// $activity (the app's), $name (a kept object); an interface parameter gets a listener that prints each call.
// Lines starting with '@' act on the devices, as in the start (see Devices), and:
//   @paper                          what each printer stand-in did since the last @paper
//   @usbPrinter <vid> <pid>         attaches a USB printer; @serialPrinter, @networkPrinter, @bluetoothPrinter
//                                   start one and print the path, port or address to open it by
//   @drawer open|closed, @cover open|closed, @printerStatus <byte>   the printers' state
//   @printerImage <key> <file>      keeps a picture file in the printers' memory under a two-character key (a logo)
//   @idle <ms>                      lets the app's main thread run for that long
//   @display                        what each customer display shows now (the PIX4 on USB, attached at the start;
//                                   the iMin LCD; the M11's LCD)
//   @scale serial [node] | usb ch34x|ftdi   attaches the scale stand-in (serial: at /dev/ttyUSB1, or the node given)
//   @scale weight <kg> price <p> tare <kg> protocol <n>   sets it (any of them); @scale alone prints what it was told
//   @storage <file>                 copies a file of this machine into the device's external storage, where the
//                                   libraries' "path=" arguments name files (by the name it prints)
// Settings: those of the start (-Dmodel, -Dserial), and -Dlogcat=true to show the app's log on standard error.
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Looper;

import com.example.pre_touch.MainActivity;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Executable;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * Runs as a JUnit test under the Robolectric runner, and main starts it through JUnitCore and
 * exits with 1 when it fails. The test attaches the devices and the PIX4 display, indexes the
 * compiled classes, launches the app, and only then reads input, because class lookup needs the
 * index and $activity needs the app. Each call line is parsed into an optional keep name, a target
 * and JSON arguments, then matched to a public overload by converting the arguments and counting
 * those that match the parameter kind. It is invoked reflectively, the main looper runs for about
 * 50 ms, and the result and any argument the call changed are printed, with exceptions reported as
 * text. The kept map, the insertion-ordered printer map and the scale are shared between call
 * lines and '@' lines, which go to Devices.act first and then to act here.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryCalls {
    private static final Charset CP1252 = Charset.forName("Cp1252");
    private final Map<String, Object> kept = new HashMap<>();
    private final Map<String, List<String>> classesBySimpleName = new HashMap<>();
    private final Map<String, ThermalPrinter> printers = new LinkedHashMap<>();
    private ActivityController<MainActivity> app;

    public static void main(String[] args) {
        org.junit.runner.Result result = JUnitCore.runClasses(LibraryCalls.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        if (Boolean.getBoolean("logcat")) {
            ShadowLog.stream = System.err;
        }
        try (Devices devices = new Devices()) {
            if (devices.printer != null) {
                printers.put("built-in printer", devices.printer.printer);
            }
            this.devices = devices;
            pix4.attach(true);
            indexClasses();
            app = AppStart.launch();
            System.out.println("started; one call a line");
            devices.readInput(app, this::act, line -> {
                System.out.println(run(line));
                return true;
            });
        } finally {
            if (scale != null) {
                scale.close();
            }
        }
    }

    /** Runs one call line; returns what is printed for it. */
    public String run(String line) {
        String name = null;
        java.util.regex.Matcher keep = java.util.regex.Pattern.compile("^(\\w+)\\s*=\\s*(.*)$").matcher(line);
        if (keep.matches()) {
            name = keep.group(1);
            line = keep.group(2);
        }
        String[] words = line.split("\\s+", 2);
        boolean construct = words[0].equals("new");
        if (construct) {
            words = words.length > 1 ? words[1].split("\\s+", 2) : new String[]{""};
        }
        List<Object> arguments = new ArrayList<>();
        List<String> filled = new ArrayList<>();
        try {
            if (words.length > 1 && !words[1].isBlank()) {
                Object json = new JSONTokener(words[1]).nextValue();
                JSONArray array = json instanceof JSONArray ? (JSONArray) json : new JSONArray().put(json);
                for (int i = 0; i < array.length(); i++) {
                    arguments.add(array.opt(i));
                }
            }
            Object result;
            Object[] converted;
            String[] before;
            if (construct) {
                Class<?> type = classNamed(words[0]);
                Constructor<?> constructor = (Constructor<?>) pick(type.getConstructors(), arguments);
                converted = convertAll(constructor, arguments);
                before = formatAll(converted);
                result = constructor.newInstance(converted);
            } else {
                int dot = words[0].lastIndexOf('.');
                if (dot < 0) {
                    return "not a call: " + line;
                }
                String owner = words[0].substring(0, dot);
                String methodName = words[0].substring(dot + 1);
                Object target = kept.get(owner);
                Class<?> type = target != null ? target.getClass() : classNamed(owner);
                List<Method> methods = new ArrayList<>();
                for (Method method : type.getMethods()) {
                    if (method.getName().equals(methodName) && (target != null || Modifier.isStatic(method.getModifiers()))) {
                        methods.add(method);
                    }
                }
                if (methods.isEmpty()) {
                    throw new NoSuchMethodException(type.getSimpleName() + " has no public method " + methodName);
                }
                Method method = (Method) pick(methods.toArray(new Executable[0]), arguments);
                converted = convertAll(method, arguments);
                before = formatAll(converted);
                // the call sees the class loader its platform classes (javax.xml's processor) come from
                Thread.currentThread().setContextClassLoader(javax.xml.transform.TransformerFactory.class.getClassLoader());
                try {
                    result = method.invoke(target, converted);
                } finally {
                    Thread.currentThread().setContextClassLoader(LibraryCalls.class.getClassLoader());
                }
                if (method.getReturnType() == void.class) {
                    result = Void.TYPE;
                }
            }
            idle(50);
            for (int i = 0; i < converted.length; i++) {
                if (!format(converted[i], 1).equals(before[i])) {
                    filled.add("argument " + (i + 1) + " now " + format(converted[i], 1));
                }
            }
            if (name != null) {
                kept.put(name, result);
            }
            String shown = (name != null ? name + " = " : "-> ") + (result == Void.TYPE ? "(void)" : format(result, 1));
            return filled.isEmpty() ? shown : shown + "\n   " + String.join("\n   ", filled);
        } catch (InvocationTargetException e) {
            idle(50);
            return "exception " + e.getCause().getClass().getName() + ": " + e.getCause().getMessage();
        } catch (Exception e) {
            return "exception " + e.getClass().getName() + ": " + e.getMessage();
        }
    }

    /** The arguments as they are before the call, to show those the call fills in. */
    private static String[] formatAll(Object[] values) {
        String[] formatted = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            formatted[i] = format(values[i], 1);
        }
        return formatted;
    }

    /** Lets the main thread run what was posted to it, for about ms milliseconds. */
    private static void idle(long ms) {
        for (long end = System.currentTimeMillis() + ms; ; ) {
            shadowOf(Looper.getMainLooper()).idle();
            if (System.currentTimeMillis() >= end) {
                return;
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    // ---- classes ----

    /** The project's classes (target/classes), by simple name, nested ones also as Outer.Inner. */
    private void indexClasses() throws Exception {
        Path root = new File(System.getProperty("user.dir"), "target/classes").toPath();
        try (Stream<Path> files = Files.walk(root)) {
            files.filter(f -> f.toString().endsWith(".class")).forEach(f -> {
                String full = root.relativize(f).toString().replace(File.separatorChar, '.').replaceAll("\\.class$", "");
                String simple = full.substring(full.lastIndexOf('.') + 1);
                if (!simple.matches(".*\\$\\d.*")) {
                    classesBySimpleName.computeIfAbsent(simple.replace('$', '.'), k -> new ArrayList<>()).add(full);
                    if (simple.contains("$")) {
                        classesBySimpleName.computeIfAbsent(simple.substring(simple.lastIndexOf('$') + 1),
                                k -> new ArrayList<>()).add(full);
                    }
                }
            });
        }
    }

    private Class<?> classNamed(String name) throws ClassNotFoundException {
        ClassLoader loader = getClass().getClassLoader();
        List<String> candidates = classesBySimpleName.get(name);
        if (candidates != null && candidates.size() > 1) { // a top-level class before nested ones of that name
            List<String> topLevel = candidates.stream().filter(c -> !c.contains("$")).collect(java.util.stream.Collectors.toList());
            candidates = topLevel.size() == 1 ? topLevel : candidates;
        }
        if (candidates != null && candidates.size() == 1) {
            return Class.forName(candidates.get(0), true, loader);
        }
        if (candidates != null) {
            throw new ClassNotFoundException(name + " is not unique: " + candidates);
        }
        try {
            return Class.forName(name, true, loader);
        } catch (ClassNotFoundException e) {
            int dot = name.lastIndexOf('.'); // a nested class by its full name
            if (dot < 0) {
                throw e;
            }
            return Class.forName(name.substring(0, dot) + "$" + name.substring(dot + 1), true, loader);
        }
    }

    // ---- arguments ----

    /** Of the methods or constructors whose parameters take the arguments, the one that takes most as they are. */
    private Executable pick(Executable[] candidates, List<Object> arguments) throws NoSuchMethodException {
        Executable best = null;
        int bestScore = -1;
        for (Executable candidate : candidates) {
            if (candidate.getParameterCount() == arguments.size()) {
                try {
                    convertAll(candidate, arguments);
                    int score = 0;
                    for (int i = 0; i < arguments.size(); i++) {
                        Class<?> type = candidate.getParameterTypes()[i];
                        Object json = arguments.get(i);
                        if (json instanceof String ? type == String.class : json instanceof JSONArray ? type.isArray()
                                : json instanceof Number ? box(type) != Character.class : json != null) {
                            score++;
                        }
                    }
                    if (score > bestScore) {
                        best = candidate;
                        bestScore = score;
                    }
                } catch (IllegalArgumentException e) {
                    // the next form
                }
            }
        }
        if (best == null) {
            throw new NoSuchMethodException("no form takes " + arguments.size() + " arguments " + arguments);
        }
        return best;
    }

    private Object[] convertAll(Executable executable, List<Object> arguments) {
        Class<?>[] types = executable.getParameterTypes();
        Object[] converted = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            converted[i] = convert(arguments.get(i), types[i]);
        }
        return converted;
    }

    private Object convert(Object json, Class<?> type) {
        if (json instanceof String && ((String) json).startsWith("$")) {
            String name = ((String) json).substring(1);
            Object value = name.equals("context") ? RuntimeEnvironment.getApplication()
                    : name.equals("activity") ? app.get() : kept.get(name);
            if (value != null && box(type).isInstance(value)) {
                return value;
            }
            if (value != null || kept.containsKey(name)) {
                throw new IllegalArgumentException(json + " is no " + type.getSimpleName());
            }
        }
        if (type.isInterface() && !type.getName().startsWith("java.")) {
            return listener(type);
        }
        if (json == null || json == JSONObject.NULL) {
            if (type.isPrimitive()) {
                throw new IllegalArgumentException("null for " + type);
            }
            return null;
        }
        Class<?> boxed = box(type);
        if (json instanceof Number && Number.class.isAssignableFrom(boxed)) {
            Number number = (Number) json;
            boolean integral = number.doubleValue() == Math.rint(number.doubleValue());
            if (boxed == Integer.class && integral) return number.intValue();
            if (boxed == Long.class && integral) return number.longValue();
            if (boxed == Short.class && integral) return number.shortValue();
            if (boxed == Byte.class && integral) return number.byteValue();
            if (boxed == Double.class) return number.doubleValue();
            if (boxed == Float.class) return number.floatValue();
            throw new IllegalArgumentException(json + " for " + type);
        }
        if (boxed == Character.class && (json instanceof String && ((String) json).length() == 1 || json instanceof Integer)) {
            return json instanceof String ? ((String) json).charAt(0) : (char) (int) (Integer) json;
        }
        if (boxed == Boolean.class && json instanceof Boolean) return json;
        if (type == String.class && json instanceof String) return json;
        if (type.isEnum() && json instanceof String) {
            for (Object constant : type.getEnumConstants()) {
                if (((Enum<?>) constant).name().equals(json)) return constant;
            }
            throw new IllegalArgumentException(json + " is no " + type.getSimpleName());
        }
        if (type == byte[].class && json instanceof String) {
            return ((String) json).getBytes(StandardCharsets.UTF_8);
        }
        if (type.isArray() && json instanceof JSONArray) {
            JSONArray array = (JSONArray) json;
            Object converted = Array.newInstance(type.getComponentType(), array.length());
            for (int i = 0; i < array.length(); i++) {
                Array.set(converted, i, convert(array.opt(i), type.getComponentType()));
            }
            return converted;
        }
        if (type == Bitmap.class && json instanceof JSONObject && ((JSONObject) json).has("image")) {
            Bitmap bitmap = BitmapFactory.decodeFile(((JSONObject) json).optString("image"));
            if (bitmap == null) {
                throw new IllegalStateException("no picture in " + ((JSONObject) json).optString("image"));
            }
            return bitmap;
        }
        if ((type == Object.class || Map.class.isAssignableFrom(type) || List.class.isAssignableFrom(type))) {
            Object value = AppStart.toJava(json);
            if (type.isInstance(value)) return value;
        }
        if (json instanceof JSONObject && !type.isPrimitive() && !type.isInterface() && !Modifier.isAbstract(type.getModifiers())
                && !type.getName().startsWith("java.")) {
            try {
                Constructor<?> constructor = type.getDeclaredConstructor();
                constructor.setAccessible(true);
                Object object = constructor.newInstance();
                for (Iterator<String> keys = ((JSONObject) json).keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    Field field = field(type, key);
                    field.set(object, convert(((JSONObject) json).opt(key), field.getType()));
                }
                return object;
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException(json + " makes no " + type.getSimpleName(), e);
            }
        }
        throw new IllegalArgumentException(json + " for " + type.getSimpleName());
    }

    private static Field field(Class<?> type, String name) throws NoSuchFieldException {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException e) {
                // the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }

    private static Class<?> box(Class<?> type) {
        if (!type.isPrimitive()) return type;
        if (type == int.class) return Integer.class;
        if (type == long.class) return Long.class;
        if (type == boolean.class) return Boolean.class;
        if (type == char.class) return Character.class;
        if (type == double.class) return Double.class;
        if (type == float.class) return Float.class;
        if (type == short.class) return Short.class;
        return type == byte.class ? Byte.class : Void.class;
    }

    /** A listener that prints each call it receives. */
    private Object listener(Class<?> type) {
        return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            if (method.getDeclaringClass() == Object.class) {
                return method.getName().equals("equals") ? proxy == args[0]
                        : method.getName().equals("hashCode") ? System.identityHashCode(proxy) : type.getSimpleName() + " listener";
            }
            List<String> shown = new ArrayList<>();
            for (Object arg : args == null ? new Object[0] : args) {
                shown.add(format(arg, 1));
            }
            System.out.println("   " + type.getSimpleName() + "." + method.getName() + "(" + String.join(", ", shown) + ")");
            Class<?> returns = method.getReturnType();
            return returns == boolean.class ? Boolean.FALSE : returns.isPrimitive() && returns != void.class
                    ? Array.get(Array.newInstance(returns, 1), 0) : null;
        });
    }

    // ---- results ----

    static String format(Object value, int depth) {
        if (value == null) return "null";
        if (value instanceof String) return JSONObject.quote((String) value);
        if (value instanceof Character) return "'" + value + "'";
        if (value instanceof Number || value instanceof Boolean || value instanceof Enum) return String.valueOf(value);
        if (value instanceof byte[]) {
            byte[] bytes = (byte[]) value;
            StringBuilder text = new StringBuilder();
            for (byte b : bytes) text.append(b >= 0x20 && b < 0x7F ? (char) b : '.');
            return Arrays.toString(bytes) + " \"" + text + "\"";
        }
        if (value.getClass().isArray()) {
            List<String> items = new ArrayList<>();
            for (int i = 0; i < Array.getLength(value); i++) items.add(format(Array.get(value, i), depth));
            return "[" + String.join(", ", items) + "]";
        }
        if (value instanceof Bitmap) {
            return "Bitmap " + ((Bitmap) value).getWidth() + "x" + ((Bitmap) value).getHeight();
        }
        if (value instanceof Iterable || value instanceof Map || value instanceof Context || Proxy.isProxyClass(value.getClass())
                || value.getClass().getName().startsWith("java.") || value.getClass().getName().startsWith("android.")
                || depth > 2) {
            return String.valueOf(value);
        }
        List<String> fields = new ArrayList<>();
        for (Class<?> c = value.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers()) && !field.isSynthetic()) {
                    try {
                        field.setAccessible(true);
                        fields.add(field.getName() + "=" + format(field.get(value), depth + 1));
                    } catch (Exception e) {
                        fields.add(field.getName() + "=?");
                    }
                }
            }
        }
        return value.getClass().getSimpleName() + "{" + String.join(", ", fields) + "}";
    }

    // ---- devices ----

    private boolean act(String line) throws Exception {
        String[] words = line.split("\\s+");
        switch (words[0]) {
            case "@paper":
                paper();
                return true;
            case "@idle":
                idle(words.length > 1 ? Long.parseLong(words[1]) : 500);
                System.out.println("idle");
                return true;
            case "@storage": {
                File file = new File(words[1]);
                Files.copy(file.toPath(), new File(Environment.getExternalStorageDirectory(), file.getName()).toPath(),
                        StandardCopyOption.REPLACE_EXISTING);
                System.out.println("in external storage as " + file.getName());
                return true;
            }
            case "@scale":
                scale(words);
                return true;
            case "@display":
                display();
                return true;
            case "@usbPrinter": {
                UsbThermalPrinter usb = new UsbThermalPrinter(Integer.parseInt(words[1]), Integer.parseInt(words[2]),
                        "USB printer", CP1252);
                usb.attach(false);
                printers.put("USB printer " + words[1] + ":" + words[2], usb.printer);
                System.out.println("USB printer attached");
                return true;
            }
            case "@serialPrinter": {
                SerialThermalPrinter serial = new SerialThermalPrinter(CP1252);
                printers.put("serial printer " + serial.path(), serial.printer);
                System.out.println("serial printer at " + serial.path());
                return true;
            }
            case "@networkPrinter": {
                NetworkThermalPrinter network = new NetworkThermalPrinter(CP1252);
                printers.put("network printer " + network.port(), network.printer);
                System.out.println("network printer on 127.0.0.1 port " + network.port());
                return true;
            }
            case "@bluetoothPrinter": {
                BluetoothThermalPrinter bluetooth = new BluetoothThermalPrinter(
                        words.length > 1 ? words[1] : "00:11:22:33:44:55", CP1252).pair();
                printers.put("Bluetooth printer " + bluetooth.address, bluetooth.printer);
                System.out.println("Bluetooth printer paired at " + bluetooth.address);
                return true;
            }
            case "@printerImage": {
                ThermalPrinter.Image image = ThermalPrinter.Image.of(BitmapFactory.decodeFile(words[2]));
                printers.values().forEach(printer -> printer.keep(words[1], image));
                System.out.println("printers keep a " + image.width + "x" + image.height + " picture under " + words[1]);
                return true;
            }
            case "@drawer":
            case "@cover":
            case "@printerStatus":
                for (ThermalPrinter printer : printers.values()) {
                    if (words[0].equals("@drawer")) printer.drawerOpen = words[1].equals("open");
                    else if (words[0].equals("@cover")) printer.coverOpen = words[1].equals("open");
                    else printer.status = Integer.decode(words[1]);
                }
                System.out.println("printers: " + line.substring(1));
                return true;
            default:
                return false;
        }
    }

    private Scale scale;
    private Devices devices;
    private final Pix4Display pix4 = new Pix4Display();

    private void display() {
        System.out.println("PIX4 display (bridge at " + pix4.baudRate + " baud):");
        for (String shown : pix4.screen()) {
            System.out.println("  | " + shown);
        }
        pix4.stored.forEach((name, image) -> System.out.println("  stored " + name + " " + image.getWidth() + "x" + image.getHeight()));
        com.galvedex.image.ILcdManager imin = com.galvedex.image.ILcdManager.getInstance(RuntimeEnvironment.getApplication());
        System.out.println("iMin LCD: commands " + imin.commands + ", showing " + picture(imin.shown));
        if (devices.printer != null && devices.printer.m11 != null) {
            System.out.println("M11 LCD: calls " + devices.printer.m11.calls + ", showing " + picture(devices.printer.m11.lcd));
        }
    }

    private static String picture(Bitmap bitmap) {
        if (bitmap == null) {
            return "nothing";
        }
        String code = ThermalPrinter.Image.of(bitmap).decode();
        return "a " + bitmap.getWidth() + "x" + bitmap.getHeight() + " picture" + (code == null ? "" : " reading " + code);
    }

    private void scale(String[] words) throws IOException {
        if (words.length > 1 && (words[1].equals("serial") || words[1].equals("usb"))) {
            if (scale != null) {
                scale.close();
            }
            scale = words[1].equals("usb") ? new Scale().onUsb(words.length < 3 || words[2].equals("ch34x"))
                    : new Scale().onSerial(words.length > 2 ? words[2] : "/dev/ttyUSB1");
            System.out.println("scale on " + words[1] + (words[1].equals("serial") ? " at " + scale.path() : ""));
            return;
        }
        if (scale == null) {
            System.out.println("no scale: @scale serial or @scale usb first");
            return;
        }
        for (int i = 1; i + 1 < words.length; i += 2) {
            switch (words[i]) {
                case "weight": scale.weight = Double.parseDouble(words[i + 1]); break;
                case "price": scale.price = Double.parseDouble(words[i + 1]); break;
                case "tare": scale.tare = Double.parseDouble(words[i + 1]); break;
                case "protocol": scale.protocol = Integer.parseInt(words[i + 1]); break;
                default: System.out.println("unknown scale setting " + words[i]);
            }
        }
        System.out.println(String.format(java.util.Locale.ROOT, "scale: weight %.3f, price %.2f, tare %.3f, protocol %d, "
                + "display %s, adapter %d baud; told %s", scale.weight, scale.price, scale.tare, scale.protocol,
                scale.displayOn ? "on" : "off", scale.adapterBaudRate, scale.takeRecord()));
    }

    /** Prints what each printer did since the last @paper, once its queue has settled. */
    private void paper() {
        Map<String, List<String>> done = new LinkedHashMap<>();
        long quiet = System.currentTimeMillis();
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end
                && System.currentTimeMillis() - quiet < 300; ) {
            idle(20);
            for (Map.Entry<String, ThermalPrinter> printer : printers.entrySet()) {
                List<String> taken = printer.getValue().takeRecord();
                if (!taken.isEmpty()) {
                    done.computeIfAbsent(printer.getKey(), k -> new ArrayList<>()).addAll(taken);
                    quiet = System.currentTimeMillis();
                }
            }
        }
        if (done.isEmpty()) {
            System.out.println("paper: nothing");
        }
        for (Map.Entry<String, List<String>> printer : done.entrySet()) {
            System.out.println("paper, " + printer.getKey() + ":");
            for (String entry : printer.getValue()) {
                System.out.println("  | " + entry);
            }
        }
    }
}
