package unnamed;

/** Stand-in for WorkManager's tracer. */
public final class vy2 {
}
