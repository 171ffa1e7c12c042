// Stand-in for Google Play Billing (served by no registry here): only what the project calls.
package com.android.billingclient.api;

public interface ConsumeResponseListener
{
	void onConsumeResponse(BillingResult p_BillingResult, String p_PurchaseToken);
}
