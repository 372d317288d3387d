// Stand-in for robotmedia billing's BillingController (obfuscated name a_2): no billing service is
// contacted; billing counts as supported and nothing is purchased unless a test records it.
package net.robotmedia.billing;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.robotmedia.billing.helper.b;

public final class a_2 {
	private static final String TAG = "Billing";

	private static final List<b> observers = new ArrayList<>();
	private static final Set<String> purchases = new HashSet<>();
	private static boolean transactionsRestored;

	private a_2() {
	}

	/** Registers an observer for the answers of a(Context). */
	public static void a(b observer) {
		observers.add(observer);
	}

	/** Checks billing support and tells every registered observer the answer (always supported). */
	public static void a(Context context) {
		Log.d(TAG, "Billing support checked: supported");
		for (b observer : new ArrayList<>(observers)) {
			observer.a(true);
		}
	}

	/** Restores the transactions; afterwards every observer's e() is true. */
	public static void b(Context context) {
		transactionsRestored = true;
		Log.d(TAG, "Transactions restored: " + purchases.size() + " purchase(s)");
	}

	public static boolean transactionsRestored() {
		return transactionsRestored;
	}

	/** Whether the item was bought; only purchases recorded with setPurchased count. */
	public static boolean isPurchased(Context context, String itemId) {
		return purchases.contains(itemId);
	}

	/** For tests: records (or removes) a purchase of the item. */
	public static void setPurchased(String itemId, boolean purchased) {
		if (purchased) {
			purchases.add(itemId);
		} else {
			purchases.remove(itemId);
		}
	}
}
