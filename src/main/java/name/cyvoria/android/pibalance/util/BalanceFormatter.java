package name.cyvoria.android.pibalance.util;

import java.util.Locale;

/**
 * Amounts with two decimals, for example 12.5 gives "12.50" and, signed, "+12.50".
 */
public final class BalanceFormatter {

    public static String formatBalance(float value) {
        return String.format(Locale.US, "%.2f", value);
    }

    public static String formatSignedBalance(float value) {
        return (value > 0 ? "+" : "") + formatBalance(value);
    }
}
