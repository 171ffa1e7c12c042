// Stand-in for Google Play Billing (served by no registry here): only what the project calls.
// Its builders are the objects they build.
package com.android.billingclient.api;

public final class QueryPurchaseHistoryParams
{
	String productType;

	public static QueryPurchaseHistoryParams newBuilder()
	{
		return new QueryPurchaseHistoryParams();
	}

	public QueryPurchaseHistoryParams setProductType(String p_ProductType)
	{
		productType = p_ProductType;
		return this;
	}

	/**
	 * Unlike the library, build() accepts an unset product type.
	 */
	public QueryPurchaseHistoryParams build()
	{
		return this;
	}
}
