// Stand-in for Google Play Billing (served by no registry here): only what the project calls.
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseHistoryRecord
{
	final JSONObject json;
	private final String originalJson;
	private final String signature;

	public PurchaseHistoryRecord(String p_OriginalJson, String p_Signature) throws JSONException
	{
		originalJson = p_OriginalJson;
		signature = p_Signature;
		json = new JSONObject(p_OriginalJson);
	}

	public String getOriginalJson()
	{
		return originalJson;
	}

	public String getSignature()
	{
		return signature;
	}

	public List<String> getProducts()
	{
		return Collections.singletonList(json.optString("productId"));
	}

	public String getPurchaseToken()
	{
		return json.optString("purchaseToken");
	}

	public long getPurchaseTime()
	{
		return json.optLong("purchaseTime");
	}

	/**
	 * Gives the bare receipt, where the library prefixes it with the class name.
	 */
	@Override
	public String toString()
	{
		return originalJson;
	}
}
