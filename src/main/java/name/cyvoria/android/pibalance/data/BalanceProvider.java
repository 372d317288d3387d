/*
 * Holds the app's balance state and drives requests and replies. A single instance is created by
 * init and fetched by getInstance. It reads and writes a per-SIM preferences file that holds the
 * last reply, the parsed balance, today's spending and a count of requests still awaiting a reply.
 * requestBalance picks the USSD or SMS strategy and records when a request went out, and the
 * strategies raise or lower the pending count. processResponse parses each reply, stores it in the
 * changelog database, recomputes the day's figures and asks the widgets to redraw.
 */
package name.cyvoria.android.pibalance.data;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import name.cyvoria.android.pibalance.Application;
import name.cyvoria.android.pibalance.util.Logger;
import name.cyvoria.android.pibalance.util.SimInfo;
import name.cyvoria.android.pibalance.db.ChangelogDatabase;
import name.cyvoria.android.pibalance.db.DatabaseHolder;
import name.cyvoria.android.pibalance.db.model.Change;
import name.cyvoria.android.pibalance.db.model.Counter;
import name.cyvoria.android.pibalance.responses.OperatorSettings;
import name.cyvoria.android.pibalance.responses.RequestMode;
import name.cyvoria.android.pibalance.responses.RequestSettings;
import name.cyvoria.android.pibalance.stats.BalancePoint;
import name.cyvoria.android.pibalance.stats.BalanceSeries;
import name.cyvoria.android.pibalance.stats.Totals;
import name.cyvoria.android.pibalance.widget.RefreshService;

import org.joda.time.DateTime;

public final class BalanceProvider {

    private SharedPreferences prefs;
    private Context context;
    private SmsStrategy smsStrategy;
    private UssdRequester ussdStrategy;
    private OperatorSettings config;

    /**
     * Set by init; getInstance throws IllegalStateException until init has run.
     */
    private static BalanceProvider instance;

    public static void init(Application app) {
        instance = new BalanceProvider(app);
    }

    public static BalanceProvider getInstance() {
        if (instance == null) {
            throw new IllegalStateException("BalanceProvider not initialized");
        }
        return instance;
    }

    /**
     * The preferences come from PreferencesHelper, so they belong to the current SIM, and operator
     * defaults are filled from the SIM's operator code.
     */
    private BalanceProvider(Application context) {
        this.context = context;
        prefs = PreferencesHelper.getPreferences(context);
        config = new OperatorSettings(this.context);
        final SimInfo info = new SimInfo(this.context);
        config.fillDefaultParams(info.simOperator);
    }

    /**
     * True only outside USSD mode, and only when no reply is stored yet, the request settings are
     * valid and no sent request is still counted as pending.
     */
    public final boolean isRequestNeeded() {
        final boolean needed;
        if (config.getRequestMode() != RequestMode.USSD) {
            final RequestSettings requestConfig = config.getRequestConfig();
            final boolean valid = requestConfig.isValid();
            needed = (getResponse() == null &&
                    valid &&
                    !hasSentRequests());
        } else {
            needed = false;
        }
        return needed;
    }

    public final float getCurrBalance() {
        return prefs.getFloat("curr-balance", 0);
    }

    public final String getResponse() {
        return prefs.getString("response", null);
    }

    public final float getTodaySpent() {
        return prefs.getFloat("today-spent", 0.0f);
    }

    private long getLastRespTime() {
        return prefs.getLong("last-resp-time", 0);
    }

    public final float getLastRespChange() {
        return prefs.getFloat("last-resp-change", 0);
    }

    /**
     * Falls back to 0 when there are no operator settings.
     */
    public final int getOrderBalance() {
        return (config != null) ? config.getOrderBalance() : 0;
    }

    /**
     * Re-saving the last reply runs the parsing again, so the stored balance becomes the amount at
     * the new position.
     */
    public final void setOrderBalance(int order) {
        config.setOrderBalance(order);

        String lastResponse = getResponse();

        if (lastResponse != null) {
            saveResponse(lastResponse);
        }
    }

    /**
     * Returns a PatternMatch for every amount in the stored reply, or an empty list when no reply
     * is stored.
     */
    public final List getMatches() {
        final String lastResponse = getResponse();
        BalanceParser parser = new BalanceParser(config.getDateRegexp(), config.getMinusRegexp(), config.getBalanceRegexp());

        return parser.findAmounts(lastResponse);
    }

    public final RequestMode getSendMode() {
        return config.getRequestMode();
    }

    /**
     * Each strategy is created on first use and then reused.
     */
    public final RequestStrategy getSmsStrategy() {
        if (this.smsStrategy == null) {
            this.smsStrategy = new SmsStrategy(context, this, config);
        }

        return this.smsStrategy;
    }

    public final OperatorSettings getConfig() {
        return this.config;
    }

    public final RequestStrategy getUssdStrategy() {
        if (this.ussdStrategy == null) {
            this.ussdStrategy = new UssdRequester(context, this);
        }

        return this.ussdStrategy;
    }

    public final void requestBalance(boolean manually) {
        final RequestMode sendMode = config.getRequestMode();

        // The refresh setting is read from the default preferences, not from the per-SIM file.
        boolean needSend = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("st-refresh-enable", false);

        if ((!needSend) && (!manually))
            return;

        final long secondsFromLastRequest = getSecondsSinceRequest();

        // With a request still pending and less than 60 seconds since it was sent, an automatic
        // call is skipped. For example, a timer that fires 30 seconds after an unanswered request
        // sends nothing, while a manual call still goes out.
        if (hasSentRequests() && (secondsFromLastRequest < 60) && !manually)
            return;

        final RequestStrategy strategy;

        if (sendMode == RequestMode.USSD) {
            strategy = getUssdStrategy();
        } else {
            strategy = getSmsStrategy();
        }

        boolean result = strategy.send(manually);

        // The request time is stored only when the strategy reports a send, so a failed send does
        // not restart the 60-second window.
        if (result) {
            SharedPreferences.Editor edit = prefs.edit();
            edit.putLong("last-req-timestamp", System.currentTimeMillis());
            edit.putBoolean("is-last-req-manually", manually);
            edit.apply();
        }
    }

    /**
     * Stamps the text with the current time, so saved text is handled as if it had just arrived.
     */
    public final void saveResponse(String text) {
        processResponse(new BalanceResponse(text, System.currentTimeMillis()));
    }

    /**
     * Text that yields "ERR" or no valid float is kept as raw text, and the balance is left as it
     * was.
     */
    public final void processResponse(BalanceResponse response) {
        final String text = response.getText();
        if (TextUtils.isEmpty(text)) return;

        final BalanceParser parser = new BalanceParser(config.getDateRegexp(), config.getMinusRegexp(), config.getBalanceRegexp());
        String value = parser.extractAmount(text, config.getOrderBalance());

        if ("ERR".equals(value)) {
            storeUnparsedResponse(text);
            return;
        }

        float balance;
        try {
            balance = Float.parseFloat(value);
        } catch (NumberFormatException e) {
            storeUnparsedResponse(text);
            return;
        }

        long timestamp = response.getTimestamp();

        // A database failure is logged and processing continues, so the preferences and widgets
        // still update.
        try {
            final Counter currCounter = DatabaseHolder.getInstance().getCounterDao().findCounter();
            final Change change = new Change(text, balance, timestamp, currCounter);
            DatabaseHolder.getInstance().getChangeDao().create(change);
        } catch (SQLException e) {
            Logger.logError("Couldn't store last response in DB");
            com.crashreport.client.CrashReporter.logException(e);
        }

        // Both stay zero when today has no points or the queries fail.
        float todaySpent = 0.0f;
        float respChange = 0.0f;
        try {
            final ChangelogDatabase db = DatabaseHolder.getInstance();
            final List<Change> currDayChanges = db.getChangeDao().findByDay(DateTime.now());
            final Change prevDayLastChange = db.getChangeDao().findLastBefore(DateTime.now());
            final BalanceSeries series = new BalanceSeries();
            List changesSeries = BalanceSeries.forDay(currDayChanges, DateTime.now(), prevDayLastChange);

            if (!changesSeries.isEmpty()) {
                Totals totalChanges = series.totals(changesSeries);
                todaySpent = totalChanges.spent;
            }

            List stats = BalanceSeries.fromChanges(currDayChanges, prevDayLastChange);

            if (!stats.isEmpty()) {
                BalancePoint lastStat = (BalancePoint) stats.get(stats.size() - 1);
                // The last point's income plus spent becomes the stored change, and its time
                // replaces the response timestamp.
                respChange = lastStat.getIncome() + lastStat.getSpent();
                timestamp = lastStat.getTime().getMillis();
            }

        } catch (SQLException e) {
            Logger.logException("Couldn't calculate changes for last response", e);
            com.crashreport.client.CrashReporter.logException(e);
        }

        // All five values go through one editor and a single apply call.
        final SharedPreferences.Editor edit = prefs.edit();
        edit.putString("response", text);
        edit.putFloat("curr-balance", balance);
        edit.putLong("last-resp-time", timestamp);
        edit.putFloat("last-resp-change", respChange);
        edit.putFloat("today-spent", todaySpent);
        edit.apply();

        refreshWidgets();
    }

    /**
     * The unparsed text still replaces the stored reply and its time, while the balance, the
     * change and today's spending keep their earlier values.
     */
    private void storeUnparsedResponse(String response) {
        final SharedPreferences.Editor edit = prefs.edit();
        edit.putString("response", response);
        edit.putLong("last-resp-time", System.currentTimeMillis());
        edit.apply();

        refreshWidgets();
    }

    public final boolean isLastRequestManual() {
        // Defaults to true when no request has ever been recorded.
        return prefs.getBoolean("is-last-req-manually", true);
    }

    final int incrementSentRequests() {
        final int incremented = getSentRequestCount() + 1;
        prefs.edit().putInt("number-of-sent-requests", incremented).apply();

        Logger.logDebug("Increased sent request number = " + incremented);

        return incremented;
    }

    /**
     * Never goes below zero and returns the value from before the decrement: 0 stays 0 and returns
     * 0, while 2 becomes 1 and returns 2.
     */
    final int decrementSentRequests() {
        int oldValue = getSentRequestCount();
        int newValue = (oldValue > 0) ? oldValue - 1 : 0;
        prefs.edit().putInt("number-of-sent-requests", newValue).apply();

        Logger.logDebug("Decreased sent request number = " + newValue);

        return oldValue;
    }

    final void resetSentRequests() {
        prefs.edit().putInt("number-of-sent-requests", 0).apply();
        Logger.logDebug("Reset sent request number to 0 ");
    }

    /**
     * Called after each stored reply, parsed or not, so the widgets redraw.
     */
    private void refreshWidgets() {
        final Intent intent = new Intent(context, RefreshService.class);
        context.startService(intent);
    }

    public final void addWidgetIds(int[] ids) {
        List widgetsIds = getWidgetIds();

        for (int id : ids) {
            // Ids already present are skipped, so each id is held once.
            if (!widgetsIds.contains(id)) widgetsIds.add(id);
        }

        saveWidgetIds(widgetsIds);
    }

    public final void removeWidgetIds(int[] ids) {
        List widgetsIds = getWidgetIds();

        for (int id : ids) {
            // indexOf boxes the int to an Integer, so the following remove(int) drops that
            // position instead of searching for a value.
            final int index = widgetsIds.indexOf(id);
            if (index >= 0) widgetsIds.remove(index);
        }

        saveWidgetIds(widgetsIds);
    }

    /**
     * Saved as, for example, "3;7;" with a trailing separator; an empty list writes "", which
     * getWidgetIds reads back as no ids.
     */
    private void saveWidgetIds(List ids) {
        String idsStr = "";
        Iterator iterator = ids.iterator();

        while (iterator.hasNext()) {
            idsStr += ((Integer) iterator.next()).intValue() + ";";
        }

        SharedPreferences settings =
                PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor ed = settings.edit();
        ed.putString("widget-ids", idsStr);
        ed.apply();
    }

    public final List getWidgetIds() {

        String idsStr = PreferenceManager.getDefaultSharedPreferences(context).getString("widget-ids", null);

        // Only a missing value falls back to the legacy file; the empty string written after
        // removing every id stays empty.
        if (idsStr == null) { // fall back to the legacy preferences file
            SharedPreferences prefs = context.getSharedPreferences("currentData", Context.MODE_PRIVATE);
            idsStr = prefs.getString("widget-ids", "");
        }

        StringTokenizer st = new StringTokenizer(idsStr, ";");

        ArrayList result = new ArrayList();

        // Tokens that aren't integers are skipped, and StringTokenizer yields no empty tokens
        // between adjacent separators.
        while (st.hasMoreTokens()) {
            String token = st.nextToken();

            try {
                int value = Integer.parseInt(token);
                result.add(value);
            } catch (NumberFormatException e) {
            }
        }

        return result;
    }

    /**
     * Zero when no reply time is stored; otherwise whole seconds, so 90,500 ms ago gives 90.
     */
    public final long getSecondsSinceResponse() {
        final long lastRespTime = getLastRespTime();
        return (lastRespTime != 0) ? (System.currentTimeMillis() - lastRespTime) / 1000 : 0L;
    }


    private long getSecondsSinceRequest() {
        final long lastRequestTime = getLastRequestTime();
        return (lastRequestTime != 0) ? (System.currentTimeMillis() - lastRequestTime) / 1000 : 0;
    }

    private long getLastRequestTime() {
        return prefs.getLong("last-req-timestamp", 0L);
    }

    public final boolean hasSentRequests() {
        return getSentRequestCount() > 0;
    }

    /**
     * True only while a counted request is newer than the last reply and less than 60 seconds old.
     * After that it is no longer treated as in flight, even if the counter is still above zero.
     */
    public final boolean isWaitingForResponse() {
        return (hasSentRequests() &&
                (getLastRequestTime() > getLastRespTime()) &&
                (getSecondsSinceRequest() < 60));
    }

    private int getSentRequestCount() {
        return prefs.getInt("number-of-sent-requests", 0);
    }
}
