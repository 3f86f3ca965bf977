// Stand-in for the billing library's transaction (net.robotmedia.billing.model).
package net.robotmedia.billing.model;

public class Transaction {
	public enum PurchaseState {
		PURCHASED
	}

	public String productId;

	public Transaction(String productId) {
		this.productId = productId;
	}
}
