// Stand-in for the billing library's request (net.robotmedia.billing): its response codes.
package net.robotmedia.billing;

public class BillingRequest {
	public enum ResponseCode {
		RESULT_USER_CANCELED
	}
}
