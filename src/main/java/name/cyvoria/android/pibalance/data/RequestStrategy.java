/*
 * Sends a balance request over one transport and recognizes its reply.
 */
package name.cyvoria.android.pibalance.data;

public interface RequestStrategy {

    public abstract boolean send(boolean manually);

    abstract boolean handleResponse(BalanceResponse response);
}
