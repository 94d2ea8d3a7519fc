package unnamed;

/** Stand-in for kotlin.coroutines.CoroutineContext. */
public interface zu {
}
