/*
 * Passes the added and deleted widget ids to the balance store and starts RefreshService on each
 * update.
 */
package name.cyvoria.android.pibalance.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

import name.cyvoria.android.pibalance.data.BalanceProvider;

/**
 * Keeps the ids of the home-screen widgets that RefreshService draws.
 */
public class BalanceWidgetProvider extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Ids go into BalanceProvider's store, which RefreshService uses when drawing.
        BalanceProvider.getInstance().addWidgetIds(appWidgetIds);
        context.startService(new Intent(context, RefreshService.class));
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        // Deleted ids are only removed; no redraw is started.
        BalanceProvider.getInstance().removeWidgetIds(appWidgetIds);
    }
}
