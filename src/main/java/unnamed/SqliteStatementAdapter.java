package unnamed;

import android.database.sqlite.SQLiteStatement;

public final class SqliteStatementAdapter extends od0 implements lh1 {
    public final SQLiteStatement statement;

    public SqliteStatementAdapter(SQLiteStatement statement) {
        super(statement);
        this.statement = statement;
    }

    /**
     * Returns the number of rows changed by the UPDATE or DELETE.
     */
    public final int a() {
        return this.statement.executeUpdateDelete();
    }
}
