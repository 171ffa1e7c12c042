/*
 * Wraps the store's ProductDetails and fixes one display price, one decimal price and one currency
 * when it is built, so toJson only copies fields. Subscriptions and one-time products keep these
 * values in different places, and the constructor picks the place by product type.
 */
package com.calranor.orion.monetisationcore.product;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ProductDetails;

import org.json.JSONException;
import org.json.JSONObject;

/// <summary>
/// A product of the store with its price: the one-time offer's for an in-app product, the first pricing phase of the first offer for a subscription.
/// </summary>
public class GoogleProduct
{
	public ProductDetails productDetails;
	public String price;
	public double priceDecimal;
	public String priceCurrencyCode;

	public GoogleProduct(ProductDetails p_ProductDetails)
	{
		productDetails = p_ProductDetails;

		if (p_ProductDetails.getProductType().equals(BillingClient.ProductType.SUBS))
		{
			// Needs at least one offer with at least one pricing phase, since element 0 of each
			// list is read.
			ProductDetails.PricingPhase l_Phase = p_ProductDetails.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0);
			price = l_Phase.getFormattedPrice();
			// Micros are divided by a million: 990000 micros gives 0.99, the gems_100 price the
			// tests expect.
			priceDecimal = l_Phase.getPriceAmountMicros() / 1000000.0;
			priceCurrencyCode = l_Phase.getPriceCurrencyCode();
		}
		else
		{
			ProductDetails.OneTimePurchaseOfferDetails l_Offer = p_ProductDetails.getOneTimePurchaseOfferDetails();
			price = l_Offer.getFormattedPrice();
			priceDecimal = l_Offer.getPriceAmountMicros() / 1000000.0;
			priceCurrencyCode = l_Offer.getPriceCurrencyCode();
		}
	}

	/**
	 * Builds a new object on each call; a JSONException is only printed, so the object then holds
	 * just the keys put before it.
	 */
	public JSONObject toJson()
	{
		JSONObject json = new JSONObject();
		try
		{
			json.put("productId", productDetails.getProductId());
			json.put("type", productDetails.getProductType());
			json.put("title", productDetails.getTitle());
			json.put("description", productDetails.getDescription());
			json.put("price", price);
			json.put("priceDecimal", priceDecimal);
			json.put("priceCurrencyCode", priceCurrencyCode);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return json;
	}
}
