// Stand-in for Google Play Billing (served by no registry here): only what the project calls.
// Its builders are the objects they build.
package com.android.billingclient.api;

public final class ConsumeParams
{
	String purchaseToken;

	public static ConsumeParams newBuilder()
	{
		return new ConsumeParams();
	}

	public ConsumeParams setPurchaseToken(String p_PurchaseToken)
	{
		purchaseToken = p_PurchaseToken;
		return this;
	}

	/**
	 * Unlike the library, build() accepts an unset token.
	 */
	public ConsumeParams build()
	{
		return this;
	}
}
