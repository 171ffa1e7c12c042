// Stand-in for Google Play Billing (served by no registry here): only what the project calls.
// It shares the receipt's fields with PurchaseHistoryRecord and adds the order and its state.
package com.android.billingclient.api;

import org.json.JSONException;

public final class Purchase extends PurchaseHistoryRecord
{
	public Purchase(String p_OriginalJson, String p_Signature) throws JSONException
	{
		super(p_OriginalJson, p_Signature);
	}

	public String getOrderId()
	{
		return json.optString("orderId");
	}

	/**
	 * Returns the stored purchaseState raw, or 0 when it is absent, where the library maps the
	 * receipt's own codes onto these constants.
	 */
	public int getPurchaseState()
	{
		return json.optInt("purchaseState");
	}

	public boolean isAcknowledged()
	{
		return json.optBoolean("acknowledged");
	}

	public @interface PurchaseState
	{
		int UNSPECIFIED_STATE = 0;
		int PURCHASED = 1;
		int PENDING = 2;
	}
}
