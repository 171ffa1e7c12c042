// Stand-in for Google Play Billing (served by no registry here): only what the project calls.
package com.android.billingclient.api;

import java.util.List;

public interface ProductDetailsResponseListener
{
	void onProductDetailsResponse(BillingResult p_BillingResult, List<ProductDetails> p_ProductDetailsList);
}
