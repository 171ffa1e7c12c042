// Stand-in for Google Play Billing (served by no registry here): only what the project calls.
package com.android.billingclient.api;

import java.util.List;

public interface PurchaseHistoryResponseListener
{
	void onPurchaseHistoryResponse(BillingResult p_BillingResult, List<PurchaseHistoryRecord> p_Records);
}
