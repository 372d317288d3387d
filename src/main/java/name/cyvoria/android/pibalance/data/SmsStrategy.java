/*
 * Sends the balance request by SMS and picks out the operator's replies. send checks the request
 * settings and the SIM, sends the text message and increments the provider's count of pending
 * requests. handleResponse accepts an incoming message only when its sender is on the expected
 * list and a request is pending. It then decrements the count and passes the message to
 * ResponseHandlerService.
 */
package name.cyvoria.android.pibalance.data;

import android.content.Context;
import android.telephony.SmsManager;
import android.text.TextUtils;

import java.util.StringTokenizer;

import name.cyvoria.android.pibalance.util.Logger;
import name.cyvoria.android.pibalance.util.SimInfo;
import name.cyvoria.android.pibalance.responses.OperatorSettings;
import name.cyvoria.android.pibalance.responses.RequestSettings;

public final class SmsStrategy implements RequestStrategy {

    private final BalanceProvider provider;
    private final Context context;
    private final OperatorSettings config;

    public SmsStrategy(Context context, BalanceProvider provider, OperatorSettings config) {
        this.context = context;
        this.provider = provider;
        this.config = config;
    }

    @Override
    public final boolean send(boolean manually) {
        final RequestSettings requestConfig = config.getRequestConfig();

        if (!requestConfig.isValid()) {
            Logger.logDebug("Couldn't send sms request. Invalid request params");
            return false;
        }

        final SimInfo simInfo = new SimInfo(context);

        // No SMS goes out without a valid SIM or while roaming, and the caller then records no
        // request time.
        if (!simInfo.hasValidSim() || simInfo.isRoaming()) {
            Logger.logDebug("Couldn't send sms request. Network not available or we are in roaming");
            return false;
        }

        final SmsManager smsManager = SmsManager.getDefault();

        final String address = requestConfig.getAddress();
        final String message = requestConfig.getMessage();

        // No sent or delivery intents are passed, so the true returned below means the message was
        // handed to SmsManager, not that it arrived.
        smsManager.sendTextMessage(address, null, message, null, null);

        provider.incrementSentRequests();

        Logger.logDebug("SMS request was sent. Address=" + address + " Message=" + message);

        return true;
    }

    @Override
    public final boolean handleResponse(BalanceResponse response) {
        final String address = response.getAddress();
        final String message = response.getText();

        boolean isExpectedSms = false;

        if (!TextUtils.isEmpty(address) && !TextUtils.isEmpty(message)) {
            final RequestSettings requestSettings = config.getRequestConfig();
            final String expectedSenders = requestSettings.getExpectedSenders();
            
            if (!TextUtils.isEmpty(expectedSenders)) {
                // Matching ignores case, so the expected senders "900;Info" and the address "INFO"
                // match on the second token.
                final StringTokenizer tokenizer = new StringTokenizer(expectedSenders, ";");

                do {
                    if (!tokenizer.hasMoreTokens()) break;

                    final boolean match = tokenizer.nextToken().equalsIgnoreCase(address);

                    if (match && provider.hasSentRequests()) {
                        isExpectedSms = true;
                        break;
                    }

                    // A matching sender with no request pending ends the search without accepting
                    // the message.
                    if (match) break;

                } while (true);
            }
        }

        Logger.logDebug("Resp message: " + message);
        Logger.logDebug("Resp address: " + address);
        Logger.logDebug("isExpected sms = " + isExpectedSms);

        if (isExpectedSms) {
            // Each accepted reply releases one pending request.
            provider.decrementSentRequests();
            ResponseHandlerService.sendResponse(context, response);
            return true;
        }

        return false;
    }
}
