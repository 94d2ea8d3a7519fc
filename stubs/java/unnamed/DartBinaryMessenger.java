package unnamed;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/** Stand-in for the engine's messenger: send() plays a Dart call; toDart lists native calls. */
public final class DartBinaryMessenger {
    public final Map<String, PlatformChannel.MethodCallHandler> handlers = new ConcurrentHashMap<>();
    public final List<String> toDart = new CopyOnWriteArrayList<>();

    public void send(String channel, String method, Object arguments, ChannelResult result) {
        PlatformChannel.MethodCallHandler handler = handlers.get(channel);
        if (handler == null) {
            result.notImplemented();
        } else {
            handler.onMethodCall(method, arguments, result);
        }
    }
}
