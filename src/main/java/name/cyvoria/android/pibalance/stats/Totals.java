package name.cyvoria.android.pibalance.stats;

/**
 * Holds the spent and income sums filled in by BalanceSeries.totals.
 */
public final class Totals {

    public float spent;
    public float income;
}
