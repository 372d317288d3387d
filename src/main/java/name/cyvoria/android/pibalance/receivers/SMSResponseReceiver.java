/*
 * In SMS request mode, turns an incoming SMS_RECEIVED broadcast into a BalanceResponse and passes
 * it to the provider's SMS strategy. When the strategy reports the message handled, the ordered
 * broadcast is aborted so later receivers do not get it.
 */
package name.cyvoria.android.pibalance.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;

import name.cyvoria.android.pibalance.responses.RequestMode;
import name.cyvoria.android.pibalance.data.BalanceProvider;
import name.cyvoria.android.pibalance.data.BalanceResponse;

public class SMSResponseReceiver extends BroadcastReceiver {
    
    @Override
    public void onReceive(Context context, Intent intent) {
        BalanceProvider provider = BalanceProvider.getInstance();
        
        if (provider.getSendMode() == RequestMode.SMS
                && intent != null
                && intent.getAction() != null
                && "android.provider.Telephony.SMS_RECEIVED".compareToIgnoreCase(intent.getAction()) == 0) {
            BalanceResponse response = parseSms(intent);
            if (provider.getSmsStrategy().handleResponse(response)) {
                abortBroadcast();
            }
        }
    }

    /**
     * A long message arrives as several PDUs. Their bodies are joined in order, and the sender is
     * taken from the last PDU.
     */
    private static BalanceResponse parseSms(Intent intent) {
        String sender = null;
        String text = "";
        try {
            Bundle bundle = intent.getExtras();
            Object[] pdus = (Object[]) bundle.get("pdus");
            for (Object pdu : pdus) {
                SmsMessage msg = SmsMessage.createFromPdu((byte[]) pdu);
                sender = msg.getOriginatingAddress();
                text += msg.getMessageBody();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        final BalanceResponse response = new BalanceResponse();
        response.setText(text);
        response.setAddress(sender);
        // The timestamp is the time of receipt on this device.
        response.setTimestamp(System.currentTimeMillis());
        return response;
    }


}
