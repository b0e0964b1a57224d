// Stand-in for the Flutter embedding (io.flutter), whose artifacts no registry here serves: only what the app calls.
package io.flutter.embedding.android;

import android.app.Activity;
import android.os.Bundle;

import androidx.annotation.NonNull;

import io.flutter.embedding.engine.FlutterEngine;

/** An Activity that, like the real embedding, makes its engine and hands it to configureFlutterEngine from onCreate. */
public class FlutterActivity extends Activity {
    private FlutterEngine flutterEngine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        flutterEngine = new FlutterEngine(this);
        // Flutter's default configureFlutterEngine registers the generated plugins; the empty one
        // here does not.
        configureFlutterEngine(flutterEngine);
    }

    public void configureFlutterEngine(@NonNull FlutterEngine flutterEngine) {
    }

    /** The engine the Dart side (here: a driver or a test) talks through. */
    public FlutterEngine getFlutterEngine() {
        return flutterEngine;
    }
}
