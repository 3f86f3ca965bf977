// Stand-in for the billing library's security helper (net.robotmedia.billing.utils).
package net.robotmedia.billing.utils;

import java.security.SecureRandom;

public class Security {
	private static final SecureRandom random = new SecureRandom();

	public static long generateNonce() {
		return random.nextLong();
	}
}
