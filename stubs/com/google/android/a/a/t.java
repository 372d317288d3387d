// Stand-in for the License Verification Library's ServerManagedPolicy (obfuscated name t): holds
// the context and obfuscator; the stand-in checker never asks it anything.
package com.google.android.a.a;

import android.content.Context;

public class t {
	private final Context context;
	private final a_2 obfuscator;

	public t(Context context, a_2 obfuscator) {
		this.context = context;
		this.obfuscator = obfuscator;
	}
}
