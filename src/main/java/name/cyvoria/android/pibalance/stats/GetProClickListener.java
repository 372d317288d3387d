/*
 * Passes the statistics page's hosting activity to ProUnlocker.openProMarket when the get-pro
 * button is tapped.
 */
package name.cyvoria.android.pibalance.stats;

import android.view.View;

import name.cyvoria.android.pibalance.licensing.ProUnlocker;

final class GetProClickListener implements View.OnClickListener {


    final PeriodStats fragment;

    GetProClickListener(PeriodStats fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        ProUnlocker.openProMarket(fragment.getActivity());
    }
}
