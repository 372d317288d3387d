/*
 * Pulls balance amounts out of an operator's reply using three configurable regular expressions:
 * one for dates, one for the minus sign and one for the amount. extractAmount normalizes the text
 * and returns one amount chosen by position. findAmounts returns every amount along with its
 * offset. Both handle dates first so that date digits are never read as amounts.
 */
package name.cyvoria.android.pibalance.data;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class BalanceParser {

    private String dateRegexp;
    private String minusRegexp;
    private String balanceRegexp;

    public BalanceParser(String dateRegexp, String minusRegexp, String balanceRegexp) {
        this.dateRegexp = dateRegexp;
        this.minusRegexp = minusRegexp;
        this.balanceRegexp = balanceRegexp;
    }

    /**
     * Date matches are deleted, minus matches become "-", and commas become dots so that the
     * result parses as a float. For example, with the matches "12.50" and "3.00", sortPosition 1
     * gives "3.00", sortPosition 5 falls back to the last match, "3.00", and no match at all gives
     * "ERR".
     */
    public final String extractAmount(String response, int sortPosition) {
        String replaced = response.replaceAll(dateRegexp, "");
        replaced = replaced.replaceAll(minusRegexp, "-");
        replaced = replaced.replaceAll(",", ".");
        Pattern p = Pattern.compile(balanceRegexp);
        Matcher m = p.matcher(replaced);
        ArrayList list = new ArrayList();

        List<String> matches;
        for (matches = list; m.find(); matches.add(m.group())) ;

        String respResult = null;
        if (sortPosition < list.size()) {
            respResult = matches.get(sortPosition);
        } else if (list.size() > 0) {
            respResult = matches.get(list.size() - 1);
        }

        return respResult != null ? respResult : "ERR";
    }

    public final ArrayList findAmounts(String responseText) {

        final ArrayList balances = new ArrayList();

        if (responseText == null || responseText.length() == 0) {
            return balances;
        }

        // Mask dates
        final Matcher datesMatcher = Pattern.compile(dateRegexp).matcher(responseText);

        while (datesMatcher.find()) {
            final String replacement = datesMatcher.group();
            // Stars of the same length keep every later character at its original offset, so the
            // reported indexes also fit the unmasked text.
            responseText = responseText.replace(replacement, repeatStar(replacement.length()));
        }

        // Find balances
        final Matcher balanceMatcher = Pattern.compile(balanceRegexp).matcher(responseText);
        int idx = 0;

        while (balanceMatcher.find()) {
            final String group = balanceMatcher.group();
            // Searching from the end of the previous match gives repeated amounts distinct
            // offsets.
            final int index = responseText.indexOf(group, idx);
            balances.add(new PatternMatch(group, index));
            idx = index + group.length();
        }

        return balances;
    }

    private static String repeatStar(final int length) {
        final char[] chars = new char[length];

        for (int k = 0; k < length; k++)
            chars[k] = '*';

        return String.valueOf(chars);
    }
}
