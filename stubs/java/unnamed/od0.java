package unnamed;

import android.database.sqlite.SQLiteProgram;

/** Stand-in for androidx.sqlite's FrameworkSQLiteProgram: the wrapped program. */
public class od0 {
    public final SQLiteProgram program;

    public od0(SQLiteProgram program) {
        this.program = program;
    }
}
