package unnamed;

import android.net.NetworkRequest;

/** Stand-in for WorkManager's NetworkRequestCompat. */
public final class dx0 {
    public final NetworkRequest request;

    public dx0(NetworkRequest request) {
        this.request = request;
    }
}
