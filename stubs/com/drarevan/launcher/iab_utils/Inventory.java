package com.drarevan.launcher.iab_utils;

/**
 * Stand-in for the in-app billing helper's inventory (TrivialDrive sample): there is no store here,
 * so it holds no purchase, unless a test sets one with {@link #setTestPurchase}.
 */
public class Inventory {

	private static Purchase sTestPurchase;

	/**
	 * For tests only: the purchase the store is to report for this user (null for none, the default).
	 * Nothing in the app or in the stand-ins calls this.
	 */
	public static void setTestPurchase(Purchase purchase) {
		sTestPurchase = purchase;
	}

	public boolean hasPurchase(String sku) {
		return sTestPurchase != null && sTestPurchase.getSku().equals(sku);
	}
}
