package unnamed;

/** Stand-in for androidx.lifecycle's MutableLiveData: holds its value. */
public final class bw0 {
    /**
     * A plain field: setting it notifies no observer, unlike MutableLiveData.setValue.
     */
    public Object value;
}
