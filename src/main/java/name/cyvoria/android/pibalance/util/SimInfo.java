/*
 * Wraps TelephonyManager for the current SIM.
 */
package name.cyvoria.android.pibalance.util;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * The current SIM as TelephonyManager reports it.
 */
public final class SimInfo {

    public final String simOperator;
    public final String simSerialNumber;
    private final TelephonyManager telephonyManager;

    public SimInfo(Context context) {
        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Operator and serial number are read once at construction; SIM state and roaming are
        // asked anew on each call.
        simOperator = telephonyManager.getSimOperator();
        simSerialNumber = telephonyManager.getSimSerialNumber();
    }

    public boolean hasValidSim() {
        // Only the ready state counts, so an absent, locked or unknown SIM gives false.
        return telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY;
    }

    public boolean isRoaming() {
        return telephonyManager.isNetworkRoaming();
    }
}
