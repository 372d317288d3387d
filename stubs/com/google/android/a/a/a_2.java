// Stand-in for the License Verification Library's AESObfuscator (obfuscated name a_2): holds what
// the real one would derive its key from; nothing here encrypts anything.
package com.google.android.a.a;

public class a_2 {
	private final byte[] salt;
	private final String packageName;
	private final String deviceId;

	public a_2(byte[] salt, String packageName, String deviceId) {
		this.salt = salt.clone();
		this.packageName = packageName;
		this.deviceId = deviceId;
	}
}
