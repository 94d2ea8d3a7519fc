package unnamed;

import android.app.Activity;
import android.app.FragmentManager;
import android.os.Bundle;

/**
 * Stand-in for Flutter's host activity: creates the fragment (tag "flutter_fragment") and the
 * engine, then calls configureFlutterEngine. No Dart runs: see DartBinaryMessenger.
 */
public abstract class FlutterHostActivity extends Activity {
    public FlutterHostFragment flutterFragment;
    public FlutterEngineInstance flutterEngine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        flutterFragment = new FlutterHostFragment();
        getFragmentManager().beginTransaction().add(flutterFragment, "flutter_fragment").commitNow();
        flutterEngine = new FlutterEngineInstance();
        configureFlutterEngine(flutterEngine);
    }

    public void configureFlutterEngine(FlutterEngineInstance flutterEngine) {
        PluginRegistrant.registerGeneratedPlugins(flutterEngine);
    }

    /**
     * Returns the platform android.app.FragmentManager, where androidx FragmentActivity returns an
     * androidx.fragment FragmentManager.
     */
    public FragmentManager getSupportFragmentManager() {
        return getFragmentManager();
    }
}
