package unnamed;

/** Stand-in for WorkManager's NetworkType. */
public enum kx0 {
    CONNECTED
}
