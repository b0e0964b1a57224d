// Stand-in for the Flutter tool's generated registrant: the app's Dart plugin list is not in this tree, so none.
package io.flutter.plugins;

import androidx.annotation.NonNull;

import io.flutter.embedding.engine.FlutterEngine;

public final class GeneratedPluginRegistrant {
    private GeneratedPluginRegistrant() {
    }

    public static void registerWith(@NonNull FlutterEngine flutterEngine) {
    }
}
