package unnamed;

/** Stand-in for Flutter's generated plugin registrant: the app bundles no plugin here. */
public final class PluginRegistrant {
    public static void registerGeneratedPlugins(FlutterEngineInstance engine) {
        // Only counts the call, where Flutter's generated registrant adds each listed plugin to
        // the engine.
        engine.pluginRegistrations++;
    }
}
