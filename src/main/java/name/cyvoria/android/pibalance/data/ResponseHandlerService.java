/*
 * Moves reply processing onto an IntentService worker thread. sendResponse packs a BalanceResponse
 * into an Intent as a serializable extra and starts the service. onHandleIntent unpacks it, passes
 * it to BalanceProvider.processResponse and then records two analytics events.
 */
package name.cyvoria.android.pibalance.data;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import name.cyvoria.android.pibalance.util.AnalyticsTracker;

public class ResponseHandlerService extends IntentService {

    public ResponseHandlerService() {
        super(ResponseHandlerService.class.getSimpleName());
    }

    public static void sendResponse(Context context, BalanceResponse response) {
        Intent intent = new Intent(context, ResponseHandlerService.class);
        final Bundle extras = new Bundle();
        extras.putSerializable("extra-response", response);

        intent.putExtras(extras);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        final Bundle extras = intent.getExtras();
        final BalanceResponse response = (BalanceResponse) extras.getSerializable("extra-response");
        // Needs BalanceProvider.init to have run first, because getInstance throws until then.
        BalanceProvider.getInstance().processResponse(response);
        AnalyticsTracker tracker = new AnalyticsTracker(getApplicationContext());
        tracker.trackResponseHandled();
        tracker.trackBalanceUpdated();
    }
}
