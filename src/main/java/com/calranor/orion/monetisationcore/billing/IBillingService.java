/*
 * Lists the calls the game makes on a store's billing service. Only the two store checks return a
 * result; queries, purchases and Houston calls are answered later by a MonetisationEvents
 * callback.
 */
package com.calranor.orion.monetisationcore.billing;

import android.app.Activity;

import java.util.List;

/// <summary>
/// What the game calls on a store's billing service. Every result comes back through MonetisationEvents.
/// </summary>
public interface IBillingService
{
	/**
	 * With p_RequestDynamicStore set, the JSON of OnInitialisedListener is the game's dynamic
	 * store packs, as the Houston test expects.
	 */
	void initialise(Activity p_CurrentActivity, int p_HoustonGameId, String p_LanguageCode, boolean p_RequestDynamicStore);

	void finalise();

	boolean isStoreAvailable();

	boolean isSubscriptionSupported();

	void queryInventory(List<String> p_SkuList);

	void queryPurchases();

	void queryPurchaseHistory();

	void queryPendingPurchases();

	void purchaseProduct(String p_Sku);

	/**
	 * Takes the purchase token, as the tests pass it; a token the store never issued is answered
	 * with 404.
	 */
	void consumePurchase(String p_TransactionId);

	void acknowledgePurchase(String p_TransactionId);

	void validatePurchase(String p_Sku, String p_Signature, String p_OriginalJson, String p_PublicKey);

	void validatePurchaseV2(String p_Sku, String p_Receipt, String p_PublicKey, String p_Signature, String p_ForwardedFor, String p_Metadata);

	void setApplicationUsername(String username);

	void getProductsDynamicStore();

	void getFeedDynamicStore();

	void getActiveSubscriptions();

	void codashopGetPendingTransactions(String p_GameKey, String p_UserId);

	void codashopConsumeTransaction(String p_GameKey, String p_UserId, String p_OrderId);

	void codashopSimulatePurchase(String p_GameKey, String p_UserId, String p_Sku, String p_Price, String p_Currency);
}
