package unnamed;

public interface HasErrorCode extends de0 {
    /**
     * Lets implementations expose a numeric code through getCode.
     */
    int getCode();
}
