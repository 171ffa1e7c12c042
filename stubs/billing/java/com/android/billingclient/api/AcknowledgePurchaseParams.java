// Stand-in for Google Play Billing (served by no registry here): only what the project calls.
// Its builders are the objects they build.
package com.android.billingclient.api;

public final class AcknowledgePurchaseParams
{
	String purchaseToken;

	public static AcknowledgePurchaseParams newBuilder()
	{
		return new AcknowledgePurchaseParams();
	}

	public AcknowledgePurchaseParams setPurchaseToken(String p_PurchaseToken)
	{
		purchaseToken = p_PurchaseToken;
		return this;
	}

	/**
	 * build() accepts an unset token, where the library throws.
	 */
	public AcknowledgePurchaseParams build()
	{
		return this;
	}
}
