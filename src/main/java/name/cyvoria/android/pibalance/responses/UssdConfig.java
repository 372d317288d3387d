/*
 * Holds the USSD request code; unset or empty means USSD is off.
 */
package name.cyvoria.android.pibalance.responses;

import android.text.TextUtils;

public final class UssdConfig {

    private final String requestNumber;

    public UssdConfig(String requestNumber) {
        this.requestNumber = requestNumber;
    }

    public String getRequestNumber() {
        return requestNumber;
    }

    public boolean isEnabled() {
        return !TextUtils.isEmpty(requestNumber);
    }
}
