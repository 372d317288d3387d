// Stand-in for the License Verification Library's LicenseChecker (obfuscated name i): no licence
// server is contacted, and every check is answered "not licensed".
package com.google.android.a.a;

import android.content.Context;
import android.util.Log;

public class i {
	/** The reason code for "not licensed". */
	public static final int NOT_LICENSED = 561;

	private static final String TAG = "LicenseChecker";

	private Context context;
	private t policy;
	private final String publicKey;

	public i(Context context, t policy, String publicKey) {
		this.context = context;
		this.policy = policy;
		this.publicKey = publicKey;
	}

	/** Checks the licence; the callback is answered at once, on the calling thread. */
	public void a(m callback) {
		Log.d(TAG, "Licence check: not licensed");
		callback.a(NOT_LICENSED);
	}

	/** Releases the context and policy; call when the activity is destroyed. */
	public void a() {
		context = null;
		policy = null;
	}
}
