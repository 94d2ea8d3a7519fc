package unnamed;

/** Stand-in for Flutter's MethodChannel.Result: the answer to one method call. */
public interface ChannelResult {
    /**
     * Flutter's MethodChannel.Result also has error(), which this stub lacks.
     */
    void success(Object result);

    void notImplemented();
}
