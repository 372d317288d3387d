/*
 * Settings screen that keeps the operator preferences in two stores. On creation it copies the
 * five operator keys from the private data preferences into the default shared preferences, and
 * then writes each later change back. The operator category shows either the USSD code or the
 * three SMS preferences, depending on the provider's send mode. The fragment binds to
 * PiBalanceService while it exists and asks the service to reload settings on each stop. Changes
 * to the widget keys refresh the widget, and a theme change restarts the main activity.
 */
package name.cyvoria.android.pibalance.gui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.RemoteException;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import name.cyvoria.android.pibalance.Application;
import name.cyvoria.android.pibalance.BalanceServiceApi;
import name.cyvoria.android.pibalance.PiBalanceService;
import name.cyvoria.android.pibalance.licensing.ProUnlocker;
import name.cyvoria.android.pibalance.util.Logger;
import name.cyvoria.android.pibalance.util.ThemeHelper;
import name.cyvoria.android.pibalance.data.BalanceProvider;
import name.cyvoria.android.pibalance.data.PreferencesHelper;
import name.cyvoria.android.pibalance.pro.R;
import name.cyvoria.android.pibalance.responses.RequestMode;
import name.cyvoria.android.pibalance.widget.RefreshService;

public final class SettingsFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Holds the operator Preference objects by key, because a preference removed from its category
     * can no longer be found with findPreference and could not be added back otherwise.
     */
    private Map preferenceMap;
    private String requestModeKey;
    private String requestAddressKey;
    private String requestMessagesKey;
    private String responseAddressesKey;
    private String ussdRequestCodeKey;

    private SharedPreferences preferences;

    private ServiceConnection serviceConnection;
    /**
     * Set and cleared by BalanceServiceConnection; it stays null until the bind completes.
     */
    BalanceServiceApi balanceService;
    private SharedPreferences dataPreferences;

    public SettingsFragment() {
        serviceConnection = new BalanceServiceConnection(this);
        preferenceMap = new HashMap();
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Private store that holds the operator settings used outside this screen.
        dataPreferences = PreferencesHelper.getPreferences(getActivity());
        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        Resources resources = getResources();
        // these preferences need migration because they are in private storage
        requestModeKey = getString(R.string.keyRequestMode);
        requestAddressKey = getString(R.string.keyRequestAddress);
        requestMessagesKey = getString(R.string.keyRequestMessages);
        responseAddressesKey = getString(R.string.keyResponseAddresses);
        ussdRequestCodeKey = getString(R.string.keyUssdRequestCode);

        // A key missing from the private store is copied as "", so each of the five keys exists in
        // the default preferences afterwards.
        String[] keys = new String[]{
                requestModeKey, requestAddressKey, requestMessagesKey, responseAddressesKey, ussdRequestCodeKey
        };
        SharedPreferences.Editor editor = preferences.edit();
        for (String key : keys) {
            String value = dataPreferences.getString(key, "");
            editor.putString(key, value);
        }
        // apply updates the in-memory values at once, so the preferences inflated on the next line
        // already see the copied values.
        editor.apply();
        addPreferencesFromResource(R.xml.preferences);

        // These keys must exist in R.xml.preferences, otherwise the listener calls below fail on
        // null.
        Preference statsBackup = findPreference("st-stat-backup");
        Preference statsRestore = findPreference("st-stat-restore");
        statsBackup.setOnPreferenceClickListener(new BackupClickListener(this));
        statsRestore.setOnPreferenceClickListener(new RestoreClickListener(this));

        Preference aboutAppName = findPreference("st-about-app-name");
        Preference aboutAuthor = findPreference("st-about-developed-by");

        if (ProUnlocker.isProUnlocked(getActivity())) {
            aboutAppName.setTitle(ProUnlocker.getAppTitle());
        }

        aboutAppName.setSummary(Application.versionName);
        aboutAuthor.setOnPreferenceClickListener(new AboutClickListener(this));
        // Without USSD support, the request-mode title gets the " (Android 4.1+)" suffix.
        if(!resources.getBoolean(R.bool.isUssdSupported)) {
            Preference preference = findPreference(requestModeKey);
            preference.setTitle(preference.getTitle().toString() + " (Android 4.1+)");
        }
        Context ctx = getActivity();
        Intent intent = new Intent(getActivity(), PiBalanceService.class);
        // The binding is released in onDestroy, so the two calls must stay paired.
        ctx.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        // This must run before updateOperatorCategory, while all five preferences are still
        // attached, because that method removes and adds preferences through the map.
        cachePreferences(requestModeKey, requestAddressKey, requestMessagesKey, responseAddressesKey, ussdRequestCodeKey);
        updateOperatorCategory();
        updateSummaries();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        ListView listView = (ListView) view.findViewById(android.R.id.list);
        ThemeHelper.applyListPadding(getActivity(), listView);
        return view;
    }

    /**
     * A key with no matching preference is stored as null.
     */
    private void cachePreferences(String... keys) {
        for (String key : keys) {
            preferenceMap.put(key, findPreference(key));
        }
    }

    @Override
    public final void onStop() {
        super.onStop();
        // The reload is skipped while the service is not connected, and a RemoteException is only
        // printed.
        if (balanceService != null) {
            try {
                balanceService.reloadSettings();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        getActivity().unbindService(serviceConnection);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // The listener is active only between onResume and onPause, so changes made while the
        // fragment is paused are not copied to the private store.
        preferences.registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public final void onPause() {
        super.onPause();
        preferences.unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public final void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        // Any of the three widget keys starts RefreshService so the widget redraws with the new
        // setting.
        if (key.equals("st-widget-align-top") || key.equals("st-widget-round-balance") || key.equals("st-widget-style")) {
            Context ctx = getActivity();
            Intent intent = new Intent(getActivity(), RefreshService.class);
            ctx.startService(intent);
        }

        // store operators prefs in private storage too
        Set operatorPrefs = new HashSet();
        operatorPrefs.add(requestModeKey);
        operatorPrefs.add(requestAddressKey);
        operatorPrefs.add(requestMessagesKey);
        operatorPrefs.add(responseAddressesKey);
        operatorPrefs.add(ussdRequestCodeKey);

        if (operatorPrefs.contains(key)) {
            // If the key was removed, value is null, and putString(key, null) removes the key from
            // the private store as well.
            String value = prefs.getString(key, null);
            Logger.logDebug("Operators preferences update: " + key + " = " + value);
            dataPreferences.edit().putString(key, value).apply();
            // The summaries are refreshed so the USSD code shows its new text right away.
            updateSummaries();
        }

        if (key.equals("st-theme")) {
            Activity activity = getActivity();
            activity.finish();
            // The activity is finished and PiBalance2 is started again with CLEAR_TOP and
            // NEW_TASK, so the new theme is applied.
            Intent intent = new Intent(activity, PiBalance2.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        }

        // The operator block above has already copied the new mode to the private store before the
        // category is rebuilt.
        if (key.equals(requestModeKey)) {

            updateOperatorCategory();
            updateSummaries();
        }
    }

    /**
     * Only the request mode and the USSD code get summaries. A ListPreference shows its chosen
     * entry only when a value is set, and an EditTextPreference shows its text.
     */
    private void updateSummaries() {
        String[] preferences = new String[]{requestModeKey, ussdRequestCodeKey};
        for (String key : preferences) {
            Preference preference = findPreference(key);
            if (preference instanceof ListPreference) {
                ListPreference listPreference = (ListPreference) preference;
                if (listPreference.getValue() != null) {
                    preference.setSummary(listPreference.getEntry());
                }
            }
            if (preference instanceof EditTextPreference) {
                preference.setSummary(((EditTextPreference) preference).getText());
            }
        }
    }

    /**
     * The mode is read from BalanceProvider, not from the changed preference. In USSD mode the
     * address, messages and response keys are removed and the USSD code is added; any other mode
     * does the reverse.
     */
    private void updateOperatorCategory() {
        PreferenceCategory category = (PreferenceCategory)
                findPreference(getString(R.string.keyOperatorsSettingsCategory));

        if (BalanceProvider.getInstance().getSendMode() == RequestMode.USSD) {
            removePreferences(category, requestAddressKey, requestMessagesKey, responseAddressesKey);
            addPreferences(category, ussdRequestCodeKey);
        } else {
            removePreferences(category, ussdRequestCodeKey);
            addPreferences(category, requestAddressKey, requestMessagesKey, responseAddressesKey);
        }
    }

    private void removePreferences(PreferenceCategory category, String... keys) {
        for (String key : keys) {
            category.removePreference((Preference) preferenceMap.get(key));
        }
    }

    private void addPreferences(PreferenceCategory category, String... keys) {
        for (String key : keys) {
            category.addPreference((Preference) preferenceMap.get(key));
        }
    }

}
