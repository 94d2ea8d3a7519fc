/*
 * Starts PushService in the foreground on any broadcast it receives, but only when "enabled" is
 * true in the "ew_push" preferences; the intent's action is not checked.
 */
package online.lorralin.smsservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import unnamed.ServiceCompatHelper;

/**
 * Redémarre le service push si l'utilisateur l'avait activé.
 */
public final class PushBootReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
        boolean enabled = context.getSharedPreferences("ew_push", Context.MODE_PRIVATE)
                .getBoolean("enabled", false);
        if (enabled) {
            Intent serviceIntent = new Intent(context, PushService.class);
            try {
                // A refused start is only logged, so the receiver never throws.
                ServiceCompatHelper.startForegroundService(context, serviceIntent);
            } catch (Exception e) {
                Log.w("EwPush", "service non démarré : " + e.getClass().getSimpleName());
            }
        }
    }
}
