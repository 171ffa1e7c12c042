// Stand-in for Google Play Billing (served by no registry here): only what the project calls.
// Its builders are the objects they build.
package com.android.billingclient.api;

public final class QueryPurchasesParams
{
	String productType;

	public static QueryPurchasesParams newBuilder()
	{
		return new QueryPurchasesParams();
	}

	public QueryPurchasesParams setProductType(String p_ProductType)
	{
		productType = p_ProductType;
		return this;
	}

	/**
	 * Unlike the library, build() accepts an unset product type.
	 */
	public QueryPurchasesParams build()
	{
		return this;
	}
}
