package name.cyvoria.android.pibalance.gui;

import android.content.Intent;
import android.os.AsyncTask;

import name.cyvoria.android.pibalance.util.Logger;
import name.cyvoria.android.pibalance.data.BalanceProvider;

/**
 * Requests a balance from a provider on a background thread, then broadcasts
 * ACTION_REFRESH_MAIN_APP so the main screen reloads.
 */
public final class SendSmsTask extends AsyncTask {

    @Override
    protected final Object doInBackground(Object[] objects) {
        return sendSms((BalanceProvider[]) objects);
    }

    private PiBalance2 balance;

    public SendSmsTask(PiBalance2 balance) {
        this.balance = balance;
    }

    /**
     * Only providers[0] is used, and it is read outside the try, so calling the task with no
     * provider throws. The result is true even when the request fails, and failures are only
     * logged.
     */
    private Boolean sendSms(BalanceProvider... providers) {
        BalanceProvider provider = providers[0];
        try {
            provider.requestBalance(true);
            Intent intent = new Intent(RefreshReceiver.ACTION_REFRESH_MAIN_APP);
            balance.sendBroadcast(intent);
        } catch (Exception e) {
            Logger.logError("Failed to send SMS");
            e.printStackTrace();
        }

        return true;
    }
}
