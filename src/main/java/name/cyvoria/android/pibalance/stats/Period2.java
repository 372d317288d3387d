package name.cyvoria.android.pibalance.stats;

/**
 * Tells which statistics page raised a callback. Compared by identity in StatisticsActivity.
 */
public enum Period2 {
    TODAY,
    WEEK,
    MONTH,
    YEAR
}
