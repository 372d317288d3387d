package name.cyvoria.android.pibalance.responses;

/**
 * How the balance is requested. The stored preference value is the constant's name
 * (R.array.requestModesKeys); anything else counts as SMS.
 */
public enum RequestMode {
    SMS,
    USSD;

    public static RequestMode fromValue(String value) {
        return USSD.name().equals(value) ? USSD : SMS;
    }
}
