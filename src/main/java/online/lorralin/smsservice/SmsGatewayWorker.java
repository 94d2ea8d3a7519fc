package online.lorralin.smsservice;

import android.content.Context;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

import unnamed.SmsGatewayUtil;
import unnamed.WorkData;
import unnamed.WorkFailure;
import unnamed.WorkForegroundInfo;
import unnamed.WorkResult;
import unnamed.WorkRetry;
import unnamed.WorkSuccess;

/**
 * Cycle pull du pont SMS exécuté par WorkManager.
 *
 * - succès → résultat vide ;
 * - échec → nouvel essai, puis échec au-delà de 3 tentatives.
 */
public final class SmsGatewayWorker extends Worker {

    public SmsGatewayWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @Override
    public final WorkResult doWork() {
        try {
            // Any exception from the cycle counts as a failed run.
            SmsGatewayUtil.runPullCycle(getApplicationContext());
            return new WorkSuccess(WorkData.EMPTY);

        } catch (Exception e) {
            // Nouvel essai tant que moins de 3 tentatives, sinon échec.
            // getRunAttemptCount starts at 0. Counts 0, 1 and 2 retry, and the fourth failed run
            // returns failure.
            return getRunAttemptCount() < 3 ? new WorkRetry() : new WorkFailure();
        }
    }

    /** Informations de premier plan fournies à WorkManager. */
    @Override
    public final WorkForegroundInfo getForegroundInfo() {
        // Gives WorkManager the notification it needs to run this work in the foreground.
        return SmsGatewayUtil.buildForegroundInfo(getApplicationContext());
    }
}
