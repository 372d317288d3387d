package name.cyvoria.android.pibalance.stats;

import org.joda.time.DateTime;

/**
 * A balance at a time with its change: the spent side holds drops (negative), the income side
 * rises (positive).
 */
public final class BalancePoint {

    private final float value;
    private final float spent;
    private final float income;
    private final DateTime time;

    public BalancePoint(float value, float spent, float income, DateTime time) {
        this.value = value;
        this.spent = spent;
        this.income = income;
        this.time = time;
    }

    public float getValue() {
        return value;
    }

    public float getSpent() {
        return spent;
    }

    public float getIncome() {
        return income;
    }

    public DateTime getTime() {
        return time;
    }
}
