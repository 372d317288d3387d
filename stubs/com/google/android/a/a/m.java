// Stand-in for the License Verification Library's LicenseCheckerCallback (obfuscated name m).
package com.google.android.a.a;

public interface m {
	/** The licence server's answer, e.g. 561 for not licensed. */
	void a(int reason);

	/** The check could not be made. */
	void b(int errorCode);
}
