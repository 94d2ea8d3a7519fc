package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Stand-in for androidx.biometric's BiometricFragment: records each call made of it. */
public class wd {
    public final ge R0 = new ge();
    public final Handler Q0 = new Handler(Looper.getMainLooper());
    public final List<String> calls = new CopyOnWriteArrayList<>();
    public final Context context;
    /** Answers W(): the fingerprint dialog is shown. */
    public boolean fingerprintDialog;
    /** Answers V(): the device credential button is managed. */
    public boolean managingDeviceCredential;

    public wd(Context context) {
        this.context = context;
    }

    public Context n() {
        return context;
    }

    public String q(int resId) {
        return context.getString(resId);
    }

    public boolean V() {
        return managingDeviceCredential;
    }

    public boolean W() {
        return fingerprintDialog;
    }

    public void a0(ae result) {
        calls.add("a0");
    }

    public void S(int reason) {
        calls.add("S " + reason);
    }

    public void T() {
        calls.add("T");
    }

    public void X() {
        calls.add("X");
    }

    public void Y(int code, CharSequence message) {
        calls.add("Y " + code + " " + message);
    }

    public void Z(int code, CharSequence message) {
        calls.add("Z " + code + " " + message);
    }

    public void b0(CharSequence message) {
        calls.add("b0 " + message);
    }
}
