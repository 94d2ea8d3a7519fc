package unnamed;

import android.app.Fragment;

/** Stand-in for the Flutter embedding's fragment: holds its delegate's engine origin. */
public class FlutterHostFragment extends Fragment {
    public final Delegate delegate = new Delegate();

    public static final class Delegate {
        /** True when the host handed in an engine instead of the fragment creating one. */
        public boolean isFlutterEngineFromHost;
    }
}
