package name.cyvoria.android.pibalance;

import android.os.Binder;
import android.os.IBinder;

/**
 * The in-process binder PiBalanceService hands to bound clients.
 */
public final class BalanceServiceStub extends Binder implements BalanceServiceApi {

    private final PiBalanceService service;

    public BalanceServiceStub(PiBalanceService service) {
        this.service = service;
    }

    /**
     * The API behind a binder of this process, or null when there is none.
     */
    public static BalanceServiceApi asInterface(IBinder binder) {
        return binder instanceof BalanceServiceApi ? (BalanceServiceApi) binder : null;
    }

    @Override
    public void reloadSettings() {
        service.setAlarms();
    }
}
