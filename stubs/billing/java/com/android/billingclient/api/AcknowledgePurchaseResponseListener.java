// Stand-in for Google Play Billing (served by no registry here): only what the project calls.
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener
{
	void onAcknowledgePurchaseResponse(BillingResult p_BillingResult);
}
