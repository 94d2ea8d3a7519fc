package unnamed;

/** Stand-in for the Flutter engine: its Dart executor's messenger, and the plugins registered. */
public final class FlutterEngineInstance {
    public final DartExecutor dartExecutor = new DartExecutor();
    public int pluginRegistrations;

    public static final class DartExecutor {
        public final DartBinaryMessenger binaryMessenger = new DartBinaryMessenger();
    }
}
