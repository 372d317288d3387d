/*
 * The four statistics periods, in the same order as the pager's pages 0 to 3.
 */
package name.cyvoria.android.pibalance.stats;

public enum PeriodType {
    TODAY,
    WEEK,
    MONTH,
    YEAR
}
