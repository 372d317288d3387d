/*
 * Wraps the static showPendingBars call so it can run wherever a Runnable is accepted.
 */
package name.cyvoria.android.pibalance.gui;

/**
 * Redraws the given PiBalance2 through showPendingBars.
 */
final class RefreshRunnable implements Runnable{

    final PiBalance2 balance;

    RefreshRunnable(PiBalance2 piBalance) {
        balance = piBalance;
    }

    @Override
    public final void run() {
        PiBalance2.showPendingBars(balance);
    }
}
