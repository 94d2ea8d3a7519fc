package unnamed;

/** Stand-in for Flutter's MethodChannel over the engine's messenger. */
public final class PlatformChannel {
    public final DartBinaryMessenger messenger;
    public final String name;

    public PlatformChannel(DartBinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void setMethodCallHandler(MethodCallHandler handler) {
        messenger.handlers.put(name, handler);
    }

    /** Native → Dart. */
    public void invokeMethod(String method, Object arguments, ChannelResult result) {
        // Only records the call and never answers result, unlike MethodChannel, which hands Dart's
        // reply to it.
        messenger.toDart.add(name + " " + method + " " + arguments);
    }

    public interface MethodCallHandler {
        void onMethodCall(String method, Object arguments, ChannelResult result);
    }
}
