/*
 * Accessibility service that reads a USSD reply shown in a dialog window. On a window-state change
 * whose class name contains AlertDialog or UssdAlertActivity, it takes the longest TextView text
 * among the window's direct children, and the first child whose class name contains Button. In
 * USSD request mode it passes the text to the provider's USSD strategy as a BalanceResponse. If
 * the strategy accepts it, the button is clicked. Node infos obtained here are recycled after use.
 */
package name.cyvoria.android.pibalance.receivers;

import android.accessibilityservice.AccessibilityService;
import android.annotation.TargetApi;
import android.os.Build;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import name.cyvoria.android.pibalance.responses.RequestMode;
import name.cyvoria.android.pibalance.util.Logger;
import name.cyvoria.android.pibalance.data.BalanceProvider;
import name.cyvoria.android.pibalance.data.BalanceResponse;
import name.cyvoria.android.pibalance.data.RequestStrategy;

public class USSDResponseReceiver extends AccessibilityService {

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        // On older platforms the event is logged and dropped.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            Logger.logDebug("USSD response couldn't be processed. SDK_INT = " + Build.VERSION.SDK_INT);
            return;
        }

        // Class names are matched by substring.
        final boolean dialogOpen = (event.getEventType() == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED) &&
                (event.getClassName().toString().contains("AlertDialog") || event.getClassName().toString().contains("UssdAlertActivity"));

        if (!dialogOpen) {
            Logger.logDebug("USSD response couldn't be processed. Event class name " + event.getClassName().toString() + " event type " + event.getEventType());
            return;
        }

        AccessibilityNodeInfo source = event.getSource();
        if (source == null) {
            Logger.logDebug("USSD response couldn't be processed. event source is null");
            return;
        }

        // Only direct children of the source are searched, not deeper descendants.
        String text = findLongestText(source);
        Logger.logDebug("Received USSD: " + text);
        // The returned node is not recycled by the helper, so this method owns it along with
        // source.
        AccessibilityNodeInfo button = findChildByClass(source, "Button");
        if (text == null || button == null) {
            Logger.logDebug("Text or Button inaccessible in USSD window. Dump children: \n" + dumpChildClassNames(source));
            // The source and button nodes are owned here and must be recycled on every exit path.
            if (button != null) {
                button.recycle();
            }
            source.recycle();
            return;
        }

        BalanceProvider provider = BalanceProvider.getInstance();
        
        if (provider.getSendMode() == RequestMode.USSD) {
            RequestStrategy strategy = provider.getUssdStrategy();
            BalanceResponse r = new BalanceResponse();
            r.setText(text);
            // If the strategy declines the text, the dialog is left as it is.
            if (strategy.handleResponse(r)) {
                button.performAction(AccessibilityNodeInfo.ACTION_CLICK);
            }
        }

        button.recycle();
        source.recycle();
    }

    /**
     * Used only for the diagnostic log. Each child is recycled right after its class name is read.
     */
    private static String dumpChildClassNames(AccessibilityNodeInfo source) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < source.getChildCount(); i++) {
            AccessibilityNodeInfo node = source.getChild(i);
            sb.append(node.getClassName().toString()).append("\n");
            node.recycle();
        }
        return sb.toString();
    }

    /**
     * Required by AccessibilityService; this service has nothing to stop.
     */
    @Override
    public void onInterrupt() {
    }

    /**
     * Returns the first direct child whose class name contains clazz, left unrecycled so the
     * caller can act on it and must recycle it. Children that do not match are recycled. Returns
     * null if none match.
     */
    private static AccessibilityNodeInfo findChildByClass(AccessibilityNodeInfo source, String clazz) {
        for (int i = 0; i < source.getChildCount(); i++) {
            AccessibilityNodeInfo node = source.getChild(i);
            if (node.getClassName().toString().contains(clazz)) {
                return node;
            }
            node.recycle();
        }
        return null;
    }

    /**
     * Only a strictly longer text replaces the current one, so ties keep the earlier child. For
     * example, children with "OK" and "Balance 10.00" return the latter. Returns null when no
     * TextView child has text.
     */
    private static String findLongestText(AccessibilityNodeInfo source) {
        String res = null;
        for (int i = 0; i < source.getChildCount(); i++) {
            AccessibilityNodeInfo node = source.getChild(i);
            if (node.getClassName().toString().contains("TextView")) {
                String text = null;
                CharSequence charSequence = node.getText();
                // The CharSequence is read before recycling, and only it is kept afterwards.
                node.recycle();
                if (charSequence != null) {
                    text = charSequence.toString();
                }
                if (text != null) {
                    if (res == null || res.length() < text.length()) {
                        res = text;
                    }
                }
            } else {
                node.recycle();
            }
        }
        return res;
    }
}
