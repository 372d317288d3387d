/*
 * Keeps SettingsFragment.balanceService in step with the binding to the balance service. The field
 * is set when the service connects and cleared when it disconnects.
 */
package name.cyvoria.android.pibalance.gui;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import name.cyvoria.android.pibalance.BalanceServiceStub;

final class BalanceServiceConnection implements ServiceConnection {

    final SettingsFragment settingsFragment;

    BalanceServiceConnection(SettingsFragment fragment) {
        settingsFragment = fragment;
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder service) {
        // asInterface turns the raw binder into the BalanceServiceApi that onStop calls
        // reloadSettings on.
        settingsFragment.balanceService = BalanceServiceStub.asInterface(service);
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        // Clearing the field makes SettingsFragment.onStop skip the reload while no service is
        // bound.
        settingsFragment.balanceService = null;
    }
}
