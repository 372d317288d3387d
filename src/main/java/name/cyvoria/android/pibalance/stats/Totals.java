package name.cyvoria.android.pibalance.stats;

/**
 * Holds the increase and decrease sums filled in by BalanceSeries.totals.
 */
public final class Totals {

    public float increase;
    public float decrease;

    final BalanceSeries series;

    public Totals(BalanceSeries series) {
        this.series = series;
    }
}
