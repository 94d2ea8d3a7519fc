package unnamed;

/** Stand-in for androidx.sqlite's SupportSQLiteStatement: executeUpdateDelete. */
public interface lh1 {
    int a();
}
