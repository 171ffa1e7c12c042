// Stand-in for Google Play Billing (served by no registry here): only what the project calls.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesResponseListener
{
	void onQueryPurchasesResponse(BillingResult p_BillingResult, List<Purchase> p_Purchases);
}
