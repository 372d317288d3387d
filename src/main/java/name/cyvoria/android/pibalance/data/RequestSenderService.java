/*
 * An IntentService that handles timer events. An ordinary timer event asks BalanceProvider for an
 * automatic balance request, and in USSD mode a partial wake lock is held around that request. The
 * midnight timer id instead re-saves the stored reply, which processes it again against the new
 * day's changes, and only until 00:31.
 */
package name.cyvoria.android.pibalance.data;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import java.util.Calendar;

import name.cyvoria.android.pibalance.PiBalanceService;
import name.cyvoria.android.pibalance.util.Logger;
import name.cyvoria.android.pibalance.responses.RequestMode;

/**
 * Handles timer events and requests the balance from the balance provider
 */
public class RequestSenderService extends IntentService {

    private BalanceProvider provider;

    public RequestSenderService() {
        super(RequestSenderService.class.getSimpleName());
    }

    /**
     * The period is sent as the timer id extra, which onHandleIntent compares with the midnight
     * id.
     */
    public static void scheduleTimer(Context context, int period) {
        Intent intent = new Intent(context, RequestSenderService.class);
        intent.putExtra("extra-timer-id", period);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        boolean requested = false;

        provider = BalanceProvider.getInstance();

        if (intent != null) {
            int timerId = intent.getIntExtra("extra-timer-id", -1);
            // The midnight timer only re-saves the stored response and never sends a new request.
            if (PiBalanceService.MIDNIGHT_TIMER_ID == timerId) { // fake midnight update
                requested = true;
                final String response = provider.getResponse();
                if (response != null) {
                    final Calendar now = Calendar.getInstance();
                    final Calendar fakeMidnight = Calendar.getInstance();
                    // Today at 00:01 plus 30 minutes gives 00:31:00. A timer handled at 00:10
                    // re-saves the reply, while one handled at 00:45 counts as expired.
                    fakeMidnight.set(Calendar.HOUR_OF_DAY, 0);
                    fakeMidnight.set(Calendar.MINUTE, 1);
                    fakeMidnight.add(Calendar.MINUTE, 30);
                    fakeMidnight.set(Calendar.SECOND, 0);

                    final boolean expired = now.after(fakeMidnight);
                    Logger.logDebug("Is fake midnight update expired? = " + expired);

                    if (!expired) provider.saveResponse(response);
                }
            }
        }

        if (requested) return;

        if (provider.getSendMode() == RequestMode.USSD) {
            // The partial wake lock keeps the CPU running through the one-second pause and the
            // USSD request, and it is released afterwards.
            final PowerManager.WakeLock wakeLock = ((PowerManager) getSystemService(POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "ussd");
            wakeLock.acquire();
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            provider.requestBalance(false);
            wakeLock.release();
        } else {
            provider.requestBalance(false);
        }
    }
}
