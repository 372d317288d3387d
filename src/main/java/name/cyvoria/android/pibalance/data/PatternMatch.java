/*
 * Amount text found in a reply, with its character offset.
 */
package name.cyvoria.android.pibalance.data;

public final class PatternMatch {

    public String value;
    public int index;

    public PatternMatch(String group, int index) {
        value = group;
        this.index = index;
    }
}
