package com.drarevan.launcher.iab_utils;

/** Stand-in for the in-app billing helper's purchase record (TrivialDrive sample): only its product id. */
public class Purchase {

	private String mSku;

	public Purchase(String sku) {
		mSku = sku;
	}

	public String getSku() {
		return mSku;
	}
}
