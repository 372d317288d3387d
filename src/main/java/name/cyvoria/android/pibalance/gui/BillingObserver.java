package name.cyvoria.android.pibalance.gui;

import android.app.Activity;

import name.cyvoria.android.pibalance.licensing.ProUnlocker;
import net.robotmedia.billing.a_2;

/**
 * Billing helper callback for the main activity. Only a(boolean) does any work; the three other
 * overrides are empty.
 */
final class BillingObserver extends net.robotmedia.billing.helper.b {
    final PiBalance2 balance;

    BillingObserver(PiBalance2 balance, Activity activity) {
        super(activity);
        this.balance = balance;
    }

    /**
     * When the flag is false nothing happens; when it is true, a_2.b runs only if e() is false,
     * and the pro purchase check runs either way.
     */
    @Override
    public final void a(boolean supported) {
        if(supported) {
            if(!e()) {
                a_2.b(balance);
            }

            ProUnlocker.checkProPurchases(balance);
        }

    }

    @Override
    public final void a() {
    }

    @Override
    public final void b() {
    }

    @Override
    public final void c() {
    }
}
