// Stand-in for Google Play Billing (served by no registry here): only what the project calls.
// A product is one entry of the stand-in's catalogue (stubs/billing/resources/billing-catalogue.json).
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads each field straight from the product's catalogue JSON entry on each call, so a missing key
 * gives an empty string, zero or null rather than an error.
 */
public final class ProductDetails
{
	private final JSONObject json;

	ProductDetails(JSONObject p_Json)
	{
		json = p_Json;
	}

	public String getProductId()
	{
		return json.optString("productId");
	}

	public String getProductType()
	{
		return json.optString("type");
	}

	public String getTitle()
	{
		return json.optString("title");
	}

	public String getDescription()
	{
		return json.optString("description");
	}

	public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails()
	{
		JSONObject l_Price = json.optJSONObject("price");
		return l_Price == null ? null : new OneTimePurchaseOfferDetails(l_Price);
	}

	public List<SubscriptionOfferDetails> getSubscriptionOfferDetails()
	{
		JSONArray l_Offers = json.optJSONArray("offers");
		if (l_Offers == null)
		{
			return null;
		}
		List<SubscriptionOfferDetails> l_List = new ArrayList<>();
		for (int i = 0; i < l_Offers.length(); i++)
		{
			l_List.add(new SubscriptionOfferDetails(l_Offers.optJSONObject(i)));
		}
		return l_List;
	}

	@Override
	public String toString()
	{
		return "ProductDetails{" + json + "}";
	}

	static class Price
	{
		private final JSONObject price;

		Price(JSONObject p_Price)
		{
			price = p_Price;
		}

		public String getFormattedPrice()
		{
			return price.optString("formattedPrice");
		}

		public long getPriceAmountMicros()
		{
			return price.optLong("priceAmountMicros");
		}

		public String getPriceCurrencyCode()
		{
			return price.optString("priceCurrencyCode");
		}
	}

	public static final class OneTimePurchaseOfferDetails extends Price
	{
		OneTimePurchaseOfferDetails(JSONObject p_Price)
		{
			super(p_Price);
		}
	}

	/**
	 * Unlike the library's pricing phase, this one carries only the price, with no billing period
	 * or recurrence mode.
	 */
	public static final class PricingPhase extends Price
	{
		PricingPhase(JSONObject p_Price)
		{
			super(p_Price);
		}
	}

	public static final class PricingPhases
	{
		private final List<PricingPhase> pricingPhaseList = new ArrayList<>();

		public List<PricingPhase> getPricingPhaseList()
		{
			return pricingPhaseList;
		}
	}

	public static final class SubscriptionOfferDetails
	{
		private final String offerToken;
		private final PricingPhases pricingPhases = new PricingPhases();

		SubscriptionOfferDetails(JSONObject p_Offer)
		{
			offerToken = p_Offer.optString("offerToken");
			JSONArray l_Phases = p_Offer.optJSONArray("pricingPhases");
			for (int i = 0; i < l_Phases.length(); i++)
			{
				pricingPhases.pricingPhaseList.add(new PricingPhase(l_Phases.optJSONObject(i)));
			}
		}

		public String getOfferToken()
		{
			return offerToken;
		}

		public PricingPhases getPricingPhases()
		{
			return pricingPhases;
		}
	}
}
