// Stand-in for Google Play Billing (served by no registry here): only what the project calls.
package com.android.billingclient.api;

public interface BillingClientStateListener
{
	void onBillingSetupFinished(BillingResult p_BillingResult);
	void onBillingServiceDisconnected();
}
