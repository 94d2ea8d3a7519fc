/*
 * Collects the outcome of a text that is sent in parts. Each part's sent broadcast counts the
 * shared latch down once. A failed part writes a readable reason into the shared result, which
 * whoever waits on the latch reads after the last part.
 */
package unnamed;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsManager;

import java.util.concurrent.CountDownLatch;

import kotlin.jvm.internal.Ref;

/**
 * Résultat d'envoi de chaque partie d'un SMS (intent « sent »).
 */
public final class SentReceiver extends BroadcastReceiver {
    public final Ref.ObjectRef<String> result;
    public final CountDownLatch latch;

    public SentReceiver(Ref.ObjectRef<String> result, CountDownLatch latch) {
        this.result = result;
        this.latch = latch;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // A part that was not sent leaves its failure text in result.element. Every part counts down
        // once, sent or not.
        int code = getResultCode();
        if (code != Activity.RESULT_OK) {
            // A later failing part overwrites an earlier one, so only the last failure's text
            // remains.
            result.element = failureText(code);
        }
        latch.countDown();
    }

    public static String failureText(int code) {
        // Any code other than the two radio codes gives the generic text; for example
        // RESULT_ERROR_GENERIC_FAILURE, which is 1, gives "échec de l'envoi (code 1)".
        switch (code) {
            case SmsManager.RESULT_ERROR_RADIO_OFF:
                return "réseau mobile coupé (mode avion ?)";
            case SmsManager.RESULT_ERROR_NO_SERVICE:
                return "pas de service mobile";
            default:
                return "échec de l'envoi (code " + code + ")";
        }
    }
}
