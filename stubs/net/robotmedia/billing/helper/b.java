// Stand-in for robotmedia billing's observer base class (obfuscated name b): receives the answers
// of net.robotmedia.billing.a_2.
package net.robotmedia.billing.helper;

import android.app.Activity;

import net.robotmedia.billing.a_2;

public abstract class b {
	/** The activity this observer works for. */
	private final Activity activity;

	public b(Activity activity) {
		this.activity = activity;
	}

	/** Answer to a_2.a(Context): whether in-app billing is supported. */
	public abstract void a(boolean supported);

	public abstract void a();

	public void b() {
	}

	public void c() {
	}

	/** True once a_2.b(Context) has restored the transactions. */
	public boolean e() {
		return a_2.transactionsRestored();
	}
}
