/*
 * Carries every outcome back to the game as a status code, a message and a JSON text. No method
 * returns a value, so the game learns results only through these calls. The billing callbacks
 * mostly carry BillingResponseCode values. The Houston callbacks carry the HTTP status from
 * HoustonRequest.run, which is 503 when the request could not be made at all.
 */
package com.calranor.orion.monetisationcore;

/// <summary>
/// Callbacks of the game: it hands in its proxy of this interface, and every result of the billing service and of Houston is sent back through it.
/// </summary>
public interface MonetisationEvents
{
	//region Billing

	void OnInitialisedListener(int p_ResponseCode, String p_Message, String p_Json);

	void OnInventoryReceivedListener(int p_ResponseCode, String p_Message, String p_Json);

	void OnProductPurchasedListener(int p_ResponseCode, String p_Message, String p_Json);

	void OnPurchasesListener(int p_ResponseCode, String p_Message, String p_Json);

	void OnPendingPurchasesListener(int p_ResponseCode, String p_Message, String p_Json);

	void OnPurchaseHistoryListener(int p_ResponseCode, String p_Message, String p_Json);

	/**
	 * The only callback with four arguments: the consumed purchase's token comes before the JSON,
	 * so a reader of the argument array finds the token at index 2 and the JSON at index 3.
	 */
	void OnProductConsumedListener(int p_ResponseCode, String p_Message, String p_PurchaseToken, String p_Json);

	void OnTransactionFinishedListener(int p_ResponseCode, String p_Message, String p_Json);

	//endregion

	//region Houston

	void OnPurchaseValidatedListener(int p_ResponseCode, String p_Message, String p_Json);

	void OnProductsDynamicStoreListener(int p_ResponseCode, String p_Message, String p_Json);

	void OnFeedDynamicStoreListener(int p_ResponseCode, String p_Message, String p_Json);

	void OnActiveSubscriptionsListener(int p_ResponseCode, String p_Message, String p_Json);

	void OnCodashopPendingTransactionsListener(int p_ResponseCode, String p_Message, String p_Json);

	void OnCodashopTransactionConsumedListener(int p_ResponseCode, String p_Message, String p_Json);

	void OnCodashopPurchaseSimulatedListener(int p_ResponseCode, String p_Message, String p_Json);

	//endregion
}
