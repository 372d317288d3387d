/*
 * Holds the SMS request settings as read from the preferences; any of the three values may be null
 * when unset.
 */
package name.cyvoria.android.pibalance.responses;

import android.text.TextUtils;

/**
 * Where the SMS request goes, what it says, and the ';'-separated senders whose replies count.
 */
public final class RequestSettings {

    private final String address;
    private final String message;
    private final String expectedSenders;

    public RequestSettings(String address, String message, String expectedSenders) {
        this.address = address;
        this.message = message;
        this.expectedSenders = expectedSenders;
    }

    public String getAddress() {
        return address;
    }

    public String getMessage() {
        return message;
    }

    public String getExpectedSenders() {
        return expectedSenders;
    }

    /**
     * Null or empty address or message makes it invalid; the expected senders are not checked
     * here.
     */
    public boolean isValid() {
        return !TextUtils.isEmpty(address) && !TextUtils.isEmpty(message);
    }
}
