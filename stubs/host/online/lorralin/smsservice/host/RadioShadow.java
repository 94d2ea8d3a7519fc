package online.lorralin.smsservice.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.telephony.SmsManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSmsManager;

/**
 * Stand-in for the phone's radio, a shadow of SmsManager (robolectric.properties): answers each
 * part's sent intent with {@link #resultCode}, as an ordered broadcast carrying that code.
 */
@Implements(SmsManager.class)
public class RadioShadow extends ShadowSmsManager {
    /** Activity.RESULT_OK, or the SmsManager error code that the sends get. */
    public static volatile int resultCode = Activity.RESULT_OK;
    /** "destination: text" for each text sent. */
    public static final List<String> sent = new CopyOnWriteArrayList<>();

    /** The SIM's subscription; the framework asks the absent telephony service for it. */
    @Implementation
    protected int getSubscriptionId() {
        // Always 1 in this shadow, whereas SmsManager gives the subscription it was created for or
        // the default SMS one.
        return 1;
    }

    @Implementation
    @Override
    protected void sendTextMessage(String destination, String scAddress, String text, PendingIntent sentIntent,
                                   PendingIntent deliveryIntent) {
        super.sendTextMessage(destination, scAddress, text, sentIntent, deliveryIntent);
        // Only the sent intent is answered, with resultCode. The delivery intent is never fired,
        // unlike SmsManager, which fires it when the network reports delivery.
        answer(destination, text, Collections.singletonList(sentIntent));
    }

    @Implementation
    @Override
    protected void sendMultipartTextMessage(String destination, String scAddress, ArrayList<String> parts,
                                            ArrayList<PendingIntent> sentIntents, ArrayList<PendingIntent> deliveryIntents) {
        super.sendMultipartTextMessage(destination, scAddress, parts, sentIntents, deliveryIntents);
        answer(destination, String.join("", parts) + " [" + parts.size() + " parties]", sentIntents);
    }

    private static void answer(String destination, String text, List<PendingIntent> sentIntents) {
        sent.add(destination + ": " + text);
        HandlerThread radio = new HandlerThread("radio");
        radio.start();
        answerPart(sentIntents, 0, new Handler(radio.getLooper()));
    }

    /** One part at a time: Robolectric hands one pending result to all that a receiver has queued. */
    private static void answerPart(List<PendingIntent> sentIntents, int part, Handler radio) {
        if (part == sentIntents.size()) {
            radio.getLooper().quitSafely();
            return;
        }
        BroadcastReceiver next = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                answerPart(sentIntents, part + 1, radio);
            }
        };
        RuntimeEnvironment.getApplication().sendOrderedBroadcast(
                shadowOf(sentIntents.get(part)).getSavedIntent(), null, next, radio, resultCode, null, null);
    }
}
