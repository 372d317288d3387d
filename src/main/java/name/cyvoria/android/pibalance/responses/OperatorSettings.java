package name.cyvoria.android.pibalance.responses;

import android.content.Context;
import android.content.SharedPreferences;

import name.cyvoria.android.pibalance.data.PreferencesHelper;
import name.cyvoria.android.pibalance.pro.R;
import name.cyvoria.android.pibalance.util.Logger;

/**
 * The operator settings of the current SIM, kept in its preferences file under the key strings.
 */
public final class OperatorSettings {

    private final Context context;
    private final SharedPreferences prefs;

    public OperatorSettings(Context context) {
        this.context = context;
        prefs = PreferencesHelper.getPreferences(context);
    }

    private String getValue(int keyId) {
        return prefs.getString(context.getString(keyId), null);
    }

    public RequestMode getRequestMode() {
        return RequestMode.fromValue(getValue(R.string.keyRequestMode));
    }

    public RequestSettings getRequestConfig() {
        return new RequestSettings(getValue(R.string.keyRequestAddress), getValue(R.string.keyRequestMessages),
                getValue(R.string.keyResponseAddresses));
    }

    public UssdConfig getUssd() {
        return new UssdConfig(getValue(R.string.keyUssdRequestCode));
    }

    public int getOrderBalance() {
        return prefs.getInt(context.getString(R.string.keyOrderBalance), 0);
    }

    public void setOrderBalance(int order) {
        prefs.edit().putInt(context.getString(R.string.keyOrderBalance), order).apply();
    }

    public String getDateRegexp() {
        return context.getString(R.string.regexpDate);
    }

    public String getMinusRegexp() {
        return context.getString(R.string.regexpMinus);
    }

    public String getBalanceRegexp() {
        return context.getString(R.string.regexpBalance);
    }

    /**
     * New feature 7: requests go by USSD from now on.
     */
    public void applyNewFeature() {
        prefs.edit().putString(context.getString(R.string.keyRequestMode), RequestMode.USSD.name()).apply();
    }

    public String getCurrency() {
        return getValue(R.string.keyCurrency);
    }

    /**
     * The drawable named by the icon setting, or the app icon when it is unset or unknown.
     */
    public int getIconResId() {
        String iconName = getValue(R.string.keyIconName);
        int id = iconName == null ? 0
                : context.getResources().getIdentifier(iconName, "drawable", context.getPackageName());
        return id != 0 ? id : R.drawable.icon;
    }

    /**
     * Writes the defaults for the keys this SIM's file does not hold yet. No operator table ships
     * with the app, so the operator only shows in the log.
     */
    public void fillDefaultParams(String simOperator) {
        Logger.logDebug("Default operator settings for SIM operator " + simOperator);
        String modeKey = context.getString(R.string.keyRequestMode);
        String orderKey = context.getString(R.string.keyOrderBalance);
        SharedPreferences.Editor editor = prefs.edit();
        if (!prefs.contains(modeKey)) {
            boolean ussd = context.getResources().getBoolean(R.bool.isUssdSupported);
            editor.putString(modeKey, (ussd ? RequestMode.USSD : RequestMode.SMS).name());
        }
        if (!prefs.contains(orderKey)) {
            editor.putInt(orderKey, 0);
        }
        editor.apply();
    }
}
