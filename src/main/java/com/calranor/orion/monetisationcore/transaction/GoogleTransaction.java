/*
 * Copies from a Purchase or a PurchaseHistoryRecord the fields the game needs, so the JSON the
 * callbacks send has one shape for both. The tests read purchaseToken and acknowledged from it,
 * and pass originalJson on to validation.
 */
package com.calranor.orion.monetisationcore.transaction;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;

import org.json.JSONException;
import org.json.JSONObject;

/// <summary>
/// A purchase, or a record of the purchase history, with what the game needs to validate, consume or acknowledge it.
/// </summary>
public class GoogleTransaction
{
	public String productId;
	public String orderId;
	public String purchaseToken;
	public int purchaseState;
	public boolean acknowledged;
	public String originalJson;
	public String signature;

	public GoogleTransaction(Purchase p_Purchase)
	{
		// Only the first product of the purchase is kept; the history constructor does the same.
		productId = p_Purchase.getProducts().get(0);
		orderId = p_Purchase.getOrderId();
		purchaseToken = p_Purchase.getPurchaseToken();
		purchaseState = p_Purchase.getPurchaseState();
		acknowledged = p_Purchase.isAcknowledged();
		originalJson = p_Purchase.getOriginalJson();
		signature = p_Purchase.getSignature();
	}

	/// <summary>
	/// A history record has no order id, state or acknowledgement: the state stays UNSPECIFIED_STATE.
	/// </summary>
	public GoogleTransaction(PurchaseHistoryRecord p_Record)
	{
		productId = p_Record.getProducts().get(0);
		purchaseToken = p_Record.getPurchaseToken();
		originalJson = p_Record.getOriginalJson();
		signature = p_Record.getSignature();
	}

	/**
	 * org.json drops a key whose value is null, so the JSON of a history record has no orderId
	 * key, while purchaseState and acknowledged appear as 0 and false.
	 */
	public JSONObject toJson()
	{
		JSONObject json = new JSONObject();
		try
		{
			json.put("productId", productId);
			json.put("orderId", orderId);
			json.put("purchaseToken", purchaseToken);
			json.put("purchaseState", purchaseState);
			json.put("acknowledged", acknowledged);
			json.put("originalJson", originalJson);
			json.put("signature", signature);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return json;
	}
}
