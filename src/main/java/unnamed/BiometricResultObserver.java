package unnamed;

import android.app.KeyguardManager;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import java.util.concurrent.Executor;

import online.lorralin.smsservice.R;

/**
 * Handles one observed value according to kind. Kinds 0 to 2 ignore null values. Kinds 3, 4 and
 * the default unbox a Boolean, so a null value there throws NullPointerException, and false does
 * nothing.
 */
public final class BiometricResultObserver implements hz0 {
    public final int kind;
    public final wd owner;

    public BiometricResultObserver(wd fragment, int kind) {
        this.kind = kind;
        this.owner = fragment;
    }

    @Override
    public final void a(Object value) {
        CharSequence charSequence = null;
        wd fragment = this.owner;
        switch (this.kind) {
            case 0:
                ae authResult = (ae) value;
                if (authResult != null) {
                    fragment.a0(authResult);
                    ge resultState = fragment.R0;
                    // Creates the holder before use, so resetting it never meets a null field.
                    if (resultState.r == null) {
                        resultState.r = new bw0();
                    }
                    ge.h(resultState.r, null);
                    return;
                }
                return;
            case 1:
                nd errorInfo = (nd) value;
                if (errorInfo != null) {
                    int errorCode = errorInfo.a;
                    CharSequence errorMessage = errorInfo.b;
                    // Codes 0, 6 and anything outside 1 to 15 are treated as code 8.
                    if (!(errorCode == 1 || errorCode == 2 || errorCode == 3 || errorCode == 4 || errorCode == 5 || errorCode == 7 || errorCode == 8 || errorCode == 9 || errorCode == 10 || errorCode == 11 || errorCode == 12 || errorCode == 13 || errorCode == 14 || errorCode == 15)) {
                        errorCode = 8;
                    }
                    Context hostContext = fragment.n();
                    int sdkInt = Build.VERSION.SDK_INT;
                    handling:
                    {
                        // Below API 29 only, codes 7 and 9 with a host context can go to X()
                        // instead. The labeled break then skips reporting, but the reset after the
                        // block still runs.
                        if (!(sdkInt >= 29 || ((errorCode != 7 && errorCode != 9) || hostContext == null))) {
                            KeyguardManager keyguardManager = do0.a(hostContext);
                            if ((keyguardManager == null ? false : do0.b(keyguardManager)) && r22.a(fragment.R0.c())) {
                                fragment.X();
                                break handling;
                            }
                        }
                        if (fragment.W()) {
                            // With no message attached, a default text for the code is used.
                            CharSequence message = errorMessage == null ? xi2.a(fragment.n(), errorCode) : errorMessage;
                            ge errorState = fragment.R0;
                            // Code 5 is reported only while state l is 0 or 3, but T() is called
                            // either way.
                            if (errorCode != 5) {
                                // Once w is set, a later error is reported at once instead of
                                // being shown first and reported after a delay.
                                if (errorState.w) {
                                    fragment.Y(errorCode, message);
                                } else {
                                    fragment.b0(message);
                                    Handler handler = fragment.Q0;
                                    od showRunnable = new od(fragment, errorCode, message, 1);
                                    Context delayContext = fragment.n();
                                    // The message is shown through b0 now and the report runs
                                    // later: 2000 ms, or 0 ms for listed models on API 28.
                                    long delayMillis = 2000;
                                    if (delayContext == null) {
                                        delayMillis = 2000;
                                    } else {
                                        String model = Build.MODEL;
                                        boolean hideInstantly = false;
                                        // Models listed in hide_fingerprint_instantly_prefixes get no delay on API 28.
                                        if (!(sdkInt != 28 || model == null)) {
                                            String[] prefixes = delayContext.getResources().getStringArray(R.array.hide_fingerprint_instantly_prefixes);
                                            for (String prefix : prefixes) {
                                                // There is no break here, so matching several
                                                // prefixes gives the same result as matching one.
                                                if (model.startsWith(prefix)) {
                                                    hideInstantly = true;
                                                }
                                            }
                                        }
                                        if (hideInstantly) {
                                            delayMillis = 0;
                                        }
                                    }
                                    handler.postDelayed(showRunnable, delayMillis);
                                }
                                fragment.R0.w = true;
                            } else {
                                int state = errorState.l;
                                if (state == 0 || state == 3) {
                                    fragment.Z(errorCode, message);
                                }
                                fragment.T();
                            }
                        } else {
                            // Without W(), a missing message becomes the default text plus the
                            // code, for example the default text followed by " 8".
                            if (errorMessage == null) {
                                errorMessage = fragment.q(R.string.default_error_msg) + " " + errorCode;
                            }
                            fragment.Y(errorCode, errorMessage);
                        }
                    }
                    // Reached on every non-null error, including the labeled-break path.
                    fragment.R0.d(null);
                    return;
                }
                return;
            case 2:
                CharSequence helpMessage = (CharSequence) value;
                if (helpMessage != null) {
                    if (fragment.W()) {
                        fragment.b0(helpMessage);
                    }
                    fragment.R0.d(null);
                    return;
                }
                return;
            case 3:
                if (((Boolean) value).booleanValue()) {
                    if (fragment.W()) {
                        fragment.b0(fragment.q(R.string.fingerprint_not_recognized));
                    }
                    ge awaitingState = fragment.R0;
                    Executor executor = awaitingState.d;
                    // Falls back to w9(1) when no executor has been set.
                    if (executor == null) {
                        executor = new w9(1);
                    }
                    // A failed attempt is only forwarded while n is set. Otherwise it is just
                    // logged.
                    if (!awaitingState.n) {
                        Log.w("BiometricFragment", "Failure not sent to client. Client is not awaiting a result.");
                    } else {
                        executor.execute(new ha(1, fragment));
                    }
                    ge failureState = fragment.R0;
                    if (failureState.u == null) {
                        failureState.u = new bw0();
                    }
                    ge.h(failureState.u, Boolean.FALSE);
                    return;
                }
                return;
            case 4:
                if (((Boolean) value).booleanValue()) {
                    if (fragment.V()) {
                        fragment.X();
                    } else {
                        ge lockoutState = fragment.R0;
                        // Message order is k, then the prompt info's f (an empty string if that is
                        // null), then the default error text. It is reported as code 13.
                        CharSequence errorText = lockoutState.k;
                        if (errorText != null) {
                            charSequence = errorText;
                        } else {
                            be promptInfo = lockoutState.f;
                            if (promptInfo != null) {
                                charSequence = promptInfo.f;
                                if (charSequence == null) {
                                    charSequence = "";
                                }
                            }
                        }
                        CharSequence lockoutMessage = charSequence == null ? fragment.q(R.string.default_error_msg) : charSequence;
                        fragment.Y(13, lockoutMessage);
                        fragment.S(2);
                    }
                    // Runs whether or not V() sent the call to X().
                    fragment.R0.g(false);
                    return;
                }
                return;
            default:
                if (((Boolean) value).booleanValue()) {
                    // Calls S(1) and T() before the flag in x is reset to false.
                    fragment.S(1);
                    fragment.T();
                    ge cancelState = fragment.R0;
                    if (cancelState.x == null) {
                        cancelState.x = new bw0();
                    }
                    ge.h(cancelState.x, Boolean.FALSE);
                    return;
                }
                return;
        }
    }
}
