/*
 * A Serializable carrier for one reply's text, arrival time and sender address, so that it can
 * travel in an Intent extra to ResponseHandlerService.
 */
package name.cyvoria.android.pibalance.data;

import java.io.Serializable;

public final class BalanceResponse implements Serializable {
    private String text;
    private long timestamp;
    private String address;

    public BalanceResponse() { }

    /**
     * Leaves the address null, and SmsStrategy.handleResponse rejects a reply that has no address.
     */
    public BalanceResponse(String text, long timestamp) {
        this.text = text;
        this.timestamp = timestamp;
    }

    public final String getText() {
        return text;
    }

    public final void setText(String text) {
        this.text = text;
    }

    public final long getTimestamp() {
        return timestamp;
    }

    public final void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public final String getAddress() {
        return address;
    }

    public final void setAddress(String address) {
        this.address = address;
    }
}
