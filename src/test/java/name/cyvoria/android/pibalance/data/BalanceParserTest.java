/*
 * Unit tests check the amount parser built from the operator settings' date, minus and balance
 * patterns, covering amount extraction by position and the raw match list with its offsets.
 */
package name.cyvoria.android.pibalance.data;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import name.cyvoria.android.pibalance.AppHost;
import name.cyvoria.android.pibalance.responses.OperatorSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BalanceParserTest {

    private BalanceParser parser;

    @Before
    public void setUp() {
        AppHost.newProcess();
        OperatorSettings settings = new OperatorSettings(RuntimeEnvironment.getApplication());
        parser = new BalanceParser(settings.getDateRegexp(), settings.getMinusRegexp(), settings.getBalanceRegexp());
    }

    @Test
    public void extractAmount() {
        // The date and time are skipped, and the comma decimal becomes a dot: "125,50" gives
        // "125.50".
        assertEquals("125.50", parser.extractAmount("On 12.05.2013 at 23:59 balance 125,50", 0));
        // The word "Minus" makes the amount negative.
        assertEquals("-3.5", parser.extractAmount("Till 12/05: Minus 3,5 rub", 0));
        assertEquals("-3.5", parser.extractAmount("Balance -3.5, bonus 12", 0));
        assertEquals("12", parser.extractAmount("Balance -3.5, bonus 12", 1));
        // Index 7 is past the two amounts found, and the last one, "12", is returned.
        assertEquals("12", parser.extractAmount("Balance -3.5, bonus 12", 7));
        // A reply with only a date and a time has no amount and yields "ERR".
        assertEquals("ERR", parser.extractAmount("Valid till 12.05.2027 23:59", 0));
    }

    @Test
    public void findAmountsKeepsPositionsInTheReply() {
        List<String> found = new ArrayList<>();
        for (Object o : parser.findAmounts("Till 12.05.2027: 1,5 and 1,5 at 10:30")) {
            found.add(((PatternMatch) o).value + "@" + ((PatternMatch) o).index);
        }
        // "Till 12.05.2027: " is 17 characters, so the first "1,5" starts at 17 and the second at
        // 17 + 3 + 5 = 25. Equal values are kept as separate matches, and the time is excluded.
        assertEquals("[1,5@17, 1,5@25]", found.toString());
        assertEquals(0, parser.findAmounts(null).size());
    }
}
