package name.cyvoria.android.pibalance.util;

import android.content.Context;
import android.content.Intent;

import name.cyvoria.android.pibalance.pro.R;

/**
 * Lets the user pick an e-mail app for feedback; the address is left to the user.
 */
public final class FeedbackSender {

    private final Context context;

    public FeedbackSender(Context context) {
        this.context = context;
    }

    public void sendFeedback() {
        Intent email = new Intent(Intent.ACTION_SEND);
        email.setType("message/rfc822");
        email.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.msgEmailFeedbackBody));
        context.startActivity(Intent.createChooser(email, context.getString(R.string.headerFeedbackChooserDialog)));
    }
}
