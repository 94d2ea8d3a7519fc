package unnamed;

import java.util.Set;

/** Stand-in for WorkManager's Constraints; the stand-in keeps the network ones. */
public final class ut {
    public final kx0 requiredNetworkType;

    public ut(dx0 networkRequest, kx0 networkType, boolean requiresCharging, boolean requiresDeviceIdle,
              boolean requiresBatteryNotLow, boolean requiresStorageNotLow, long contentTriggerUpdateDelayMillis,
              long contentTriggerMaxDelayMillis, Set<?> contentUriTriggers) {
        // Keeps only the network type; WorkManager's Constraints keeps every argument.
        this.requiredNetworkType = networkType;
    }
}
