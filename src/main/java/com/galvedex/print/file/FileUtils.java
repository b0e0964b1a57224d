package com.galvedex.print.file;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/** Appends log text to a file. */
public class FileUtils {
    public static void writeFile(String dir, String name, String text) {
        File folder = new File(dir);
        // If the folder can neither be found nor created, the text is dropped without an error.
        if (!folder.isDirectory() && !folder.mkdirs()) {
            return;
        }
        // The true flag appends, so each call adds to the file rather than replacing it.
        try (FileWriter writer = new FileWriter(new File(folder, name), true)) {
            writer.write(text);
        } catch (IOException ignored) {
            // logging must never stop printing
        }
    }
}
