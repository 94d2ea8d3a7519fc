package unnamed;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

/** Stand-in for androidx.biometric's default executor (kind 1): runs on the main thread. */
public final class w9 implements Executor {
    public w9(int kind) {
    }

    @Override
    public void execute(Runnable command) {
        new Handler(Looper.getMainLooper()).post(command);
    }
}
