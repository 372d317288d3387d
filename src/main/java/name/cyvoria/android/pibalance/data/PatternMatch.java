package name.cyvoria.android.pibalance.data;

/**
 * A matched amount and its character index in the response text.
 */
public final class PatternMatch {

    final BalanceParser owner;
    public String value;
    public int index;

    public PatternMatch(BalanceParser owner, String group, int index) {
        this.owner = owner;

        value = group;
        this.index = index;
    }
}
