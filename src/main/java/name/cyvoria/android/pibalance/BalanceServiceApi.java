package name.cyvoria.android.pibalance;

import android.os.RemoteException;

/**
 * What a bound client may ask of PiBalanceService.
 */
public interface BalanceServiceApi {

    void reloadSettings() throws RemoteException;
}
