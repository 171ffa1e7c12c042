package com.calranor.orion.monetisationcore.billing;

import android.app.Activity;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchaseHistoryParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.calranor.orion.monetisationcore.MonetisationEvents;
import com.calranor.orion.monetisationcore.Utils;
import com.calranor.orion.monetisationcore.codashop.HoustonCodashopConsume;
import com.calranor.orion.monetisationcore.codashop.HoustonCodashopSimulatePurchase;
import com.calranor.orion.monetisationcore.codashop.HoustonCodashopTransactions;
import com.calranor.orion.monetisationcore.houston.HoustonDynamicStore;
import com.calranor.orion.monetisationcore.houston.HoustonSubscription;
import com.calranor.orion.monetisationcore.houston.HoustonValidation;
import com.calranor.orion.monetisationcore.houston.HoustonValidationV2;
import com.calranor.orion.monetisationcore.product.GoogleProduct;
import com.calranor.orion.monetisationcore.transaction.GoogleTransaction;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/// <summary>
/// Bridge for the Android Java Billing library. The class receives results from the API, stores the data if needed, and sends them back through the MonetisationEvents class.
/// </summary>
public class GoogleBillingService implements IBillingService
{
	//region Properties / Accessors

	// Error code
	private static final int CUSTOM_ERROR_CORE_NOT_FOUND = 404;

	// Activity, events and settings
	private MonetisationEvents monetisationEvents;
	private Activity mainActivity;
	private int houstonGameId;
	private boolean requestDynamicStoreProducts;
	private String applicationUsername;
	private String languageCode;

	// Billing
	private BillingClient billingClient;

	// Products and transactions
	private Hashtable<String, GoogleProduct> availableProducts = new Hashtable<>();
	private ArrayList<GoogleTransaction> transactionPurchases = new ArrayList<>();
	private ArrayList<GoogleTransaction> transactionHistory = new ArrayList<>();
	private ArrayList<GoogleTransaction> pendingPurchases = new ArrayList<>();

	// Execute Houston requests
	private final ExecutorService executor = Executors.newSingleThreadExecutor();

	// Transaction in progress
	private GoogleTransaction currentTransaction;

	//endregion

	// Constructor
	public GoogleBillingService(MonetisationEvents p_MonetisationEvents)
	{
		monetisationEvents = p_MonetisationEvents;
	}

	//region Billing Setup

	/// <summary>
	/// Initialises the <see cref="IBillingService"/> and starts the connection with the billing client.
	/// </summary>
	public void initialise(Activity p_CurrentActivity, int p_HoustonGameId, String p_LanguageCode, boolean p_RequestDynamicStore)
	{
		// Store parameters
		mainActivity = p_CurrentActivity;
		houstonGameId = p_HoustonGameId;
		languageCode = p_LanguageCode;
		requestDynamicStoreProducts = p_RequestDynamicStore;

		// The setListener method is what registers your PurchasesUpdatedListener with the
		// Library.
		billingClient = BillingClient.newBuilder(mainActivity)
				.setListener(purchasesUpdatedListener)
				.enablePendingPurchases()
				.build();

		// Connection is asynchronous, and readiness is reported through
		// billingClientStateListener, not by this call returning.
		billingClient.startConnection(billingClientStateListener);
	}

	/// <summary>
	/// Cleans up the Billing library. It will end the connection with the API.
	/// </summary>
	public void finalise()
	{
		// Close the connection with the Billing client API
		Utils.Log("[finalise] Ending the connection with the billing client API");
		// The collections are nulled below and only the field initialisers create them, so this
		// instance cannot be initialised again after finalise.
		if (billingClient != null)
		{
			billingClient.endConnection();
		}

		monetisationEvents = null;
		mainActivity = null;
		billingClient = null;
		currentTransaction = null;
		availableProducts = null;
		pendingPurchases = null;
		transactionHistory = null;
		transactionPurchases = null;



	}

	/// <summary>
	/// Return whether or not the store is ready to be used.
	/// </summary>
	/// <returns></returns>
	public boolean isStoreAvailable()
	{
		// This requires initialise to have run, since billingClient is created there.
		return billingClient.isReady();
	}

	/// <summary>
	/// Return whether or not the store supports subscriptions.
	/// </summary>
	/// <returns></returns>
	public boolean isSubscriptionSupported()
	{
		// This is true only when the feature check returns OK. Any other response code, such as a
		// disconnected service, reads as unsupported.
		return billingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS).getResponseCode() == BillingResponseCode.OK;
	}

	//endregion

	//region API Requests

	/// <summary>
	/// An inventory update will query the API and retrieve details about all products and entitlements that are offered.
	/// </summary>
	public void queryInventory(List<String> p_SkuList)
	{
		// Clearing before the two-stage query means products no longer returned by the store
		// disappear from availableProducts.
		availableProducts.clear();
		queryInventory(p_SkuList, productDetailsResponseListener);
	}

	/// <summary>
	/// Query the Inventory.
	/// </summary>
	private void queryInventory(final List<String> p_SkuList, final ProductDetailsResponseListener p_ResponseListener)
	{
		// The in-app query runs first and the subscription query is started only from its
		// callback, so p_ResponseListener fires once, after both types have been merged into
		// availableProducts. The in-app BillingResult is ignored, and the response code reported
		// to the caller is the one from the subscription query.
		queryInventory(p_SkuList, BillingClient.ProductType.INAPP, new ProductDetailsResponseListener()
		{
			@Override
			public void onProductDetailsResponse(BillingResult p_BillingResult, List<ProductDetails> productDetailsList)
			{
				// Update the available products from the results
				updateAvailableProducts(productDetailsList);

				// Query subscriptions products
				queryInventory(p_SkuList, BillingClient.ProductType.SUBS, p_ResponseListener);
			}
		});
	}

	/// <summary>
	/// Query the Inventory for the product of a specific type.
	/// </summary>
	private void queryInventory(List<String> p_SkuList, @BillingClient.ProductType String p_SkuType, ProductDetailsResponseListener p_ResponseListener)
	{
		final List<QueryProductDetailsParams.Product> products = new ArrayList<>();

		// Create the query params from the list of skus
		for (String sku : p_SkuList)
		{
			products.add(QueryProductDetailsParams.Product.newBuilder()
					.setProductId(sku)
					.setProductType(p_SkuType)
					.build());
		}

		QueryProductDetailsParams queryParams = QueryProductDetailsParams.newBuilder()
				.setProductList(products)
				.build();

		// Query the product details
		billingClient.queryProductDetailsAsync(queryParams, p_ResponseListener);
	}

	/// <summary>
	/// Request all the user’s active purchases. For auto-renewing subscriptions, this query will show entitlements of the latest period.
	/// </summary>
	public void queryPurchases()
	{
		// Both lists are rebuilt from scratch, and the in-app results are added before the
		// subscription results. The final callback reports the subscription query's response code.
		transactionPurchases.clear();
		pendingPurchases.clear();

		queryPurchases(BillingClient.ProductType.INAPP, new PurchasesResponseListener()
		{
			@Override public void onQueryPurchasesResponse(BillingResult p_BillingResult, List<Purchase> p_Purchases)
			{
				// Update the available purchases from the results
				updatePurchases(p_Purchases);

				// Query subscriptions purchases
				queryPurchases(BillingClient.ProductType.SUBS, purchasesResponseListener);
			}
		});
	}

	/// <summary>
	/// Query the purchases if the type is specified.
	/// </summary>
	private void queryPurchases(@BillingClient.ProductType String p_SkuType, final PurchasesResponseListener p_ResponseListener)
	{
		QueryPurchasesParams params =
				QueryPurchasesParams.newBuilder().setProductType(p_SkuType).build();
		billingClient.queryPurchasesAsync(params, p_ResponseListener);
	}

	/// <summary>
	/// On Android, it is possible to request to Google Play for the entitlement information at the time the user completed purchase of a product or subscription.
	/// </summary>
	public void queryPurchaseHistory()
	{
		// History is rebuilt from scratch, in-app records first and then subscription records, and
		// the subscription query's response code is reported.
		transactionHistory.clear();

		queryPurchaseHistory(BillingClient.ProductType.INAPP, new PurchaseHistoryResponseListener()
		{
			@Override public void onPurchaseHistoryResponse(BillingResult p_BillingResult, List<PurchaseHistoryRecord> p_PurchaseHistoryRecords)
			{
				// Update the available purchases from the results
				updatePurchaseHistory(p_PurchaseHistoryRecords);

				// Query subscriptions purchase history
				queryPurchaseHistory(BillingClient.ProductType.SUBS, purchaseHistoryResponseListener);
			}
		});
	}

	/// <summary>
	/// Query the purchases history if the type is specified.
	/// </summary>
	private void queryPurchaseHistory(@BillingClient.ProductType String p_SkuType, final PurchaseHistoryResponseListener p_ResponseListener)
	{
		QueryPurchaseHistoryParams params =
				QueryPurchaseHistoryParams.newBuilder().setProductType(p_SkuType).build();
		billingClient.queryPurchaseHistoryAsync(params, p_ResponseListener);
	}

	/// <summary>
	/// For the user's purchases, it identified those that are pending ("still being processed").
	/// </summary>
	public void queryPendingPurchases()
	{
		// This clears the same two lists as queryPurchases, so whichever query ran last defines
		// what findPendingPurchase can see.
		transactionPurchases.clear();
		pendingPurchases.clear();

		queryPurchases(BillingClient.ProductType.INAPP, new PurchasesResponseListener()
		{
			@Override
			public void onQueryPurchasesResponse(BillingResult p_BillingResult, List<Purchase> p_Purchases)
			{
				// Log the call
				Utils.Log("[onQueryPendingPurchasesResponse]"
						+ " ResponseCode: " + p_BillingResult.getResponseCode()
						+ " DebugMessage: " + p_BillingResult.getDebugMessage()
						+ " Purchases: " + p_Purchases);

				// Update the available purchases from the results
				updatePurchases(p_Purchases);

				// Query subscriptions purchases
				queryPurchases(BillingClient.ProductType.SUBS, pendingPurchasesResponseListener);
			}
		});
	}

	/// <summary>
	/// Launch a purchase from the page and calls the OnPurchaseProduct events.
	/// </summary>
	public void purchaseProduct(final String p_Sku)
	{
		// Check if the product is found in the available products
		if (availableProducts.containsKey(p_Sku))
		{
			purchaseProduct(getProductBySku(p_Sku).productDetails);
		}
		else
		{
			String l_Message = "Product not found for productId/Sku: " + p_Sku + ". Make sure you call QueryInventory() first.";
			Utils.LogWarning(l_Message);
			monetisationEvents.OnProductPurchasedListener(BillingResponseCode.ERROR, l_Message, "");
		}
	}

	/// <summary>
	/// Launch a purchase for the product details specified, and call the OnPurchaseProduct event.
	/// </summary>
	private void purchaseProduct(ProductDetails p_ProductDetails)
	{
		ArrayList<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
		productDetailsParamsList.add(CreateProductDetailsParams(p_ProductDetails));

		// Create the billing flow params
		BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
				.setProductDetailsParamsList(productDetailsParamsList)
				.setObfuscatedAccountId(applicationUsername)
				.build();

		// Launch the billing flow
		BillingResult billingResult = billingClient.launchBillingFlow(mainActivity, billingFlowParams);
		// Only a failure to launch is reported here. The outcome of a launched flow arrives later
		// through purchasesUpdatedListener.
		if (billingResult.getResponseCode() != BillingResponseCode.OK)
		{
			Utils.LogWarning("Failed to launch billing flow for productId/Sku: " + p_ProductDetails.getProductId() + " Error:" + billingResult.getDebugMessage());
			monetisationEvents.OnProductPurchasedListener(billingResult.getResponseCode(), billingResult.getDebugMessage(), "");
		}
	}

	/// <summary>
	/// Creates the required params for BillingFlowParam.
	/// </summary>
	private BillingFlowParams.ProductDetailsParams CreateProductDetailsParams(ProductDetails p_ProductDetails)
	{
		BillingFlowParams.ProductDetailsParams.Builder builder = BillingFlowParams.ProductDetailsParams.newBuilder();

		// Define ProductDetails
		builder.setProductDetails(p_ProductDetails);

		// Define the offer if it's a subscription
		if (p_ProductDetails.getProductType().equals(BillingClient.ProductType.SUBS))
		{
			// A subscription purchase needs an offer token. The first offer listed for the product
			// is always used, and the product must have at least one.
			builder.setOfferToken(p_ProductDetails.getSubscriptionOfferDetails().get(0).getOfferToken());
		}

		return builder.build();
	}

	/// <summary>
	/// Consume a purchase and calls the OnConsumePurchase event.
	/// </summary>
	public void consumePurchase(String p_TransactionId)
	{
		// Validate the pending purchase
		GoogleTransaction existingPurchase = findPendingPurchase(p_TransactionId, false);

		// Try consuming the product
		if (existingPurchase != null)
		{
			// The consume callback reads currentTransaction, so only one consume or acknowledge
			// should be outstanding at a time. A second call before the first callback replaces
			// this field, and the first callback would then report the second transaction.
			currentTransaction = existingPurchase;
			consumePurchase(existingPurchase);
		}
		else
		{
			String l_Message = "Purchase not found to be consumed for transactionId: " + p_TransactionId;
			Utils.LogWarning(l_Message);
			// CUSTOM_ERROR_CORE_NOT_FOUND marks a lookup miss in the local lists rather than a
			// billing library result. The payload still carries the token, e.g. "abc" gives
			// {"purchaseToken":"abc"}.
			monetisationEvents.OnProductConsumedListener(CUSTOM_ERROR_CORE_NOT_FOUND, l_Message, "", getTransactionIdAsJson(p_TransactionId));
		}
	}

	/// <summary>
	/// Consume a purchase.
	/// </summary>
	private void consumePurchase(GoogleTransaction p_Purchase)
	{
		// Generate the consume parameters
		ConsumeParams consumeParams =
				ConsumeParams.newBuilder()
						.setPurchaseToken(p_Purchase.purchaseToken)
						.build();

		// Consume the product
		billingClient.consumeAsync(consumeParams, consumeResponseListener);
	}

	/// <summary>
	/// Acknowledge a purchase and calls the OnTransactionFinished events.
	/// </summary>
	public void acknowledgePurchase(String p_TransactionId)
	{
		// Validate the pending purchase
		GoogleTransaction existingPurchase = findPendingPurchase(p_TransactionId, true);

		// Try Acknowledging the product
		if (existingPurchase != null)
		{
			// As with consume, the acknowledge callback reads this field to build its payload, so
			// it must be set before the asynchronous call is made.
			currentTransaction = existingPurchase;
			acknowledgePurchase(existingPurchase);
		}
		else
		{
			String l_Message = "Purchase not found to be acknowledge for transactionId: " + p_TransactionId;
			Utils.LogWarning(l_Message);
			monetisationEvents.OnTransactionFinishedListener(CUSTOM_ERROR_CORE_NOT_FOUND, l_Message, getTransactionIdAsJson(p_TransactionId));
		}
	}

	/// <summary>
	/// Acknowledge a purchase.
	/// </summary>
	private void acknowledgePurchase(GoogleTransaction p_Purchase)
	{
		String errorMessage = null;

		// The purchase is ready, check whether or not it has been acknowledged.
		if (p_Purchase.purchaseState == Purchase.PurchaseState.PURCHASED)
		{
			if (!p_Purchase.acknowledged)
			{
				// Grant entitlement to the user.
				// Acknowledge the purchase if it hasn't already been acknowledged.
				AcknowledgePurchaseParams acknowledgePurchaseParams =
						AcknowledgePurchaseParams.newBuilder()
								.setPurchaseToken(p_Purchase.purchaseToken)
								.build();
				billingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener);
			}
			else
			{
				errorMessage = "Purchase of the transactionId: " + p_Purchase.purchaseToken + " was already acknowledge";
			}
		}
		else
		{
			errorMessage = "Purchase of the transactionId: " + p_Purchase.purchaseToken + " is at state " + p_Purchase.purchaseState;
		}

		// Display an error softly and clear the transaction in progress
		if (errorMessage != null)
		{
			Utils.LogWarning(errorMessage);
			// BillingResponseCode.ERROR with an empty payload separates a rejected local state
			// check from the library's own acknowledge result.
			monetisationEvents.OnTransactionFinishedListener(BillingResponseCode.ERROR, errorMessage, "");
			currentTransaction = null;
		}
	}

	/// <summary>
	/// Validate a purchase receipt to authenticate the transaction. Games need not perform such validation on a mobile device, but game services should to prevent spoofs.
	/// Note: It is not recommended to validate by parsing/processing the receipt client-side.
	/// Receipt validation should be done via a trusted game service that communicates with the store to authenticate the transaction. Doing otherwise is trivially vulnerable to spoofing.
	/// Android: Do Not: Verify the signature of the receipt on this, or any, device (signature should be verified on your game server).
	/// </summary>
	public void validatePurchase(String p_Sku, String p_Signature, String p_OriginalJson, String p_PublicKey)
	{
		// Get the price of the product purchased
		GoogleProduct product = getProductBySku(p_Sku);

		// Launch the validation
		executor.execute(new HoustonValidation(p_Signature, p_OriginalJson, product.price,
				applicationUsername, p_PublicKey, monetisationEvents, "google"));
	}

	/**
	 * Unlike validatePurchase, this sends the decimal price and currency code separately, plus the
	 * Houston game id, forwarded-for and metadata values.
	 */
	public void validatePurchaseV2(String p_Sku, String p_Receipt, String p_PublicKey, String p_Signature, String p_ForwardedFor, String p_Metadata)
	{
		// Get the price of the product purchased
		GoogleProduct product = getProductBySku(p_Sku);

		executor.execute(new HoustonValidationV2(
				houstonGameId,
				applicationUsername,
				p_Receipt,
				p_PublicKey,
				p_Signature,
				product.priceDecimal,
				product.priceCurrencyCode,
				p_ForwardedFor,
				p_Metadata,
				monetisationEvents));
	}

	///<summary>
	/// One has to ensure that this value does not contain any personally identifiable or usable information about the user. The value should be an irreversible hash of the user identity.
	/// </summary>
	public void setApplicationUsername(String username)
	{
		// The value is written to the log as given and is also sent with purchases and Houston
		// requests.
		applicationUsername = username;
		Utils.Log("setApplicationUsername = " + applicationUsername);
	}

	/// <summary>
	/// Gets the list of the products defined for this platform.
	/// </summary>
	public void getProductsDynamicStore()
	{
		executor.execute(new HoustonDynamicStore(houstonGameId, "Google", languageCode, monetisationEvents, HoustonDynamicStore.RequestType.Packs));
	}

	/// <summary>
	/// Gets the dynamic store feed for this platform.
	/// </summary>
	public void getFeedDynamicStore()
	{
		executor.execute(new HoustonDynamicStore(houstonGameId, "Google", languageCode, monetisationEvents, HoustonDynamicStore.RequestType.Feed));
	}

	/// <summary>
	/// Gets the active subscriptions.
	/// </summary>
	public void getActiveSubscriptions()
	{
		executor.execute(new HoustonSubscription(applicationUsername, houstonGameId, "google", monetisationEvents));
	}

	//endregion

	//region Codashop Methods
	public void codashopGetPendingTransactions(String p_GameKey, String p_UserId)
	{
		executor.execute(new HoustonCodashopTransactions(p_GameKey, p_UserId, houstonGameId, monetisationEvents));
	}

	public void codashopConsumeTransaction(String p_GameKey, String p_UserId, String p_OrderId)
	{
		executor.execute(new HoustonCodashopConsume(p_GameKey, p_UserId, p_OrderId, monetisationEvents));
	}

	public void codashopSimulatePurchase(String p_GameKey, String p_UserId, String p_Sku, String p_Price, String p_Currency)
	{
		executor.execute(new HoustonCodashopSimulatePurchase(p_GameKey, p_UserId, p_Sku, p_Price, p_Currency, monetisationEvents));
	}
	//endregion

	//region Products / Transactions

	private void updateAvailableProducts(List<ProductDetails> p_ProductDetailsList)
	{
		// A null list leaves the products unchanged, so the listener still reports whatever the
		// earlier stage already added.
		if (p_ProductDetailsList == null)
		{
			return;
		}

		// Create each new product
		for (ProductDetails productDetails : p_ProductDetailsList)
		{
			Utils.Log("[Product] JSON: " + productDetails.toString());
			// The first entry for a product id wins. If the same id comes back for both types, the
			// in-app entry is kept, because in-app results are merged first.
			if (!availableProducts.containsKey(productDetails.getProductId()))
			{
				availableProducts.put(productDetails.getProductId(), new GoogleProduct(productDetails));
			}
		}
	}

	private ArrayList<GoogleProduct> getAvailableProducts()
	{
		// This takes a snapshot of the values so the JSON conversion iterates a separate list. The
		// order is that of the Hashtable, not the order of the query.
		return new ArrayList<>(availableProducts.values());
	}

	private void updatePurchaseHistory(List<PurchaseHistoryRecord> purchaseHistoryRecordList)
	{
		if (purchaseHistoryRecordList == null)
		{
			return;
		}

		// History records are not split by acknowledgement and are kept only for reporting, never
		// for consume or acknowledge lookups.
		for (PurchaseHistoryRecord purchase : purchaseHistoryRecordList)
		{
			Utils.Log("[PurchaseHistoryRecord] JSON: " + purchase.getOriginalJson());
			transactionHistory.add(new GoogleTransaction(purchase));
		}
	}

	private void updatePurchases(List<Purchase> p_PurchasesList)
	{
		// A null list adds nothing, and the lists cleared by the caller stay empty for this
		// product type.
		if (p_PurchasesList == null)
		{
			return;
		}

		for (Purchase purchase : p_PurchasesList)
		{
			Utils.Log("[Purchase] JSON: " + purchase.getOriginalJson());
			final GoogleTransaction l_GTransaction = new GoogleTransaction(purchase);

			// Here "pending" means not yet acknowledged, not PurchaseState.PENDING. A purchased
			// but unacknowledged item also goes to pendingPurchases, and only acknowledged items
			// go to transactionPurchases.
			if (purchase.isAcknowledged())
			{
				transactionPurchases.add(l_GTransaction);
			}
			else
			{
				pendingPurchases.add(l_GTransaction);
			}
		}
	}

	/// <summary>
	/// Search inside the pending purchases for the transaction. If found, it possible to check if the transaction has already been acknowledged.
	/// </summary>
	private GoogleTransaction findPendingPurchase(String p_TransactionId, boolean p_VerifyIfAcknowledged)
	{
		// Search inside the pending purchases
		for (GoogleTransaction purchase : pendingPurchases)
		{
			// The purchase token doubles as the transaction id throughout this class.
			if (purchase.purchaseToken.equals(p_TransactionId))
			{
				// Check if we need to verify if the transaction has been acknowledged
				if (!p_VerifyIfAcknowledged || !purchase.acknowledged)
				{
					return purchase;
				}
			}
		}

		// If we are only searching for pending purchase, just stop here
		if (p_VerifyIfAcknowledged)
		{
			return null;
		}

		// Search inside non-pending transactions for acknowledge
		for (GoogleTransaction purchase : transactionPurchases)
		{
			if (purchase.purchaseToken.equals(p_TransactionId))
			{
				return purchase;
			}
		}

		return null;
	}

	/// <summary>
	/// Get the data for a specific product.
	/// </summary>
	private GoogleProduct getProductBySku(String p_Sku)
	{
		// This returns null for a sku not yet loaded by queryInventory, so callers that
		// dereference the result depend on the inventory having been queried first.
		if (availableProducts.containsKey(p_Sku))
		{
			return availableProducts.get(p_Sku);
		}
		return null;
	}

	/// <summary>
	/// Convert an array of products to a json string
	/// </summary>
	private String convertProductsToJsonString(ArrayList<GoogleProduct> p_Products)
	{
		// Create the json object
		JSONArray jsonArray = new JSONArray();
		for (GoogleProduct product : p_Products)
		{
			jsonArray.put(product.toJson());
		}

		return jsonArray.toString();
	}

	/// <summary>
	/// Convert an array of transactions to a json string.
	/// </summary>
	private String convertTransactionsToJsonString(ArrayList<GoogleTransaction> p_Transactions)
	{
		// Create the json object
		JSONArray jsonArray = new JSONArray();
		for (GoogleTransaction transaction : p_Transactions)
		{
			jsonArray.put(transaction.toJson());
		}

		return jsonArray.toString();
	}

	/// <summary>
	/// Retuns a simple json string with the transaction ID added to it. It's used to easily return the transactionId in order to use it on other services.
	///
	/// Example: ConsumePurchase("myTransactionId") -> { purchaseToken: "myTransactionId" }
	/// </summary>
	private String getTransactionIdAsJson(final String p_TransactionId)
	{
		JSONObject json = new JSONObject();
		try
		{
			json.put("purchaseToken", p_TransactionId);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		// If put throws, the empty object "{}" is returned instead of failing the caller.
		return json.toString();
	}

	//endregion

	//region Callbacks

	/// <summary>
	/// This listener will be receiving callbacks for asynchronous connection calls.
	/// </summary>
	private final BillingClientStateListener billingClientStateListener = new BillingClientStateListener()
	{
		// Observable that indicates the billing setup is complete and ready for communication with Google Play.
		@Override
		public void onBillingSetupFinished(final BillingResult p_BillingResult)
		{
			// Log the call
			Utils.Log("[onBillingSetupFinished]"
					+ " ResponseCode: " + p_BillingResult.getResponseCode()
					+ " DebugMessage: " + p_BillingResult.getDebugMessage());

			// In this branch OnInitialisedListener is not sent from here. The HoustonDynamicStore
			// Initialisation task reports instead, and the setup response code is only logged.
			if (requestDynamicStoreProducts)
			{
				// Get the dynamic store
				executor.execute(new HoustonDynamicStore(houstonGameId, "Google", languageCode, monetisationEvents, HoustonDynamicStore.RequestType.Initialisation));
			}
			else
			{
				// Send the callback
				monetisationEvents.OnInitialisedListener(
						p_BillingResult.getResponseCode(),
						p_BillingResult.getDebugMessage(),
						"");
			}
		}

		// Called to notify that the connection to billing service has been lost.
		@Override
		public void onBillingServiceDisconnected()
		{
			// Log the call
			Utils.Log("[onBillingServiceDisconnected]"
					+ " ResponseCode: -1"
					+ " DebugMessage: Billing Service Disconnected");

			// Send the callback
			monetisationEvents.OnInitialisedListener(
					BillingResponseCode.SERVICE_DISCONNECTED,
					"Billing Service Disconnected", "");
		}
	};

	/// <summary>
	/// Handles the result of an request using the BillingClient to retrieve ProductDetails.
	/// </summary>
	private final ProductDetailsResponseListener productDetailsResponseListener = new ProductDetailsResponseListener()
	{
		@Override
		public void onProductDetailsResponse(final BillingResult p_BillingResult, List<ProductDetails> p_ProductDetailsList)
		{
			// Update the list of available products if found any
			updateAvailableProducts(p_ProductDetailsList);

			// Send the callback
			monetisationEvents.OnInventoryReceivedListener(
					p_BillingResult.getResponseCode(),
					p_BillingResult.getDebugMessage(),
					convertProductsToJsonString(getAvailableProducts()));
		}
	};

	/// <summary>
	/// Listener used to handle the purchase.
	/// </summary>
	private final PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener()
	{
		@Override
		public void onPurchasesUpdated(BillingResult p_BillingResult, List<Purchase> p_Purchases)
		{
			// Log the call
			Utils.Log("[onPurchasesUpdated]"
					+ " ResponseCode: " + p_BillingResult.getResponseCode()
					+ " DebugMessage: " + p_BillingResult.getDebugMessage()
					+ " Purchases: " + p_Purchases);

			// Prepare the transactions Json response
			ArrayList<GoogleTransaction> l_Transactions = new ArrayList<>();

			if (p_Purchases != null)
			{
				// Update the list of purchases
				updatePurchases(p_Purchases);

				// Add the purchases to the transactions Json response
				for (Purchase purchase : p_Purchases)
				{
					Utils.Log("[onPurchasesUpdated] JSON: " + purchase.getOriginalJson());
					// The payload uses its own GoogleTransaction instances, built separately from
					// the ones stored by updatePurchases above.
					l_Transactions.add(new GoogleTransaction(purchase));
				}
			}

			// Send the callback
			monetisationEvents.OnProductPurchasedListener(
					p_BillingResult.getResponseCode(),
					p_BillingResult.getDebugMessage(),
					convertTransactionsToJsonString(l_Transactions));
		}
	};

	/// <summary>
	/// Handles the result of an request using the BillingClient to retrieve all the products purchased by the user.
	/// </summary>
	private final PurchasesResponseListener purchasesResponseListener = new PurchasesResponseListener()
	{
		@Override
		public void onQueryPurchasesResponse(final BillingResult p_BillingResult, List<Purchase> p_Purchases)
		{
			// Update the list of available purchases if found any
			updatePurchases(p_Purchases);

			// Send the callback
			monetisationEvents.OnPurchasesListener(
					p_BillingResult.getResponseCode(),
					p_BillingResult.getDebugMessage(),
					convertTransactionsToJsonString(transactionPurchases));
		}
	};

	/// <summary>
	/// Handles the result of an request using the BillingClient to retrieve all the pending purchases for the user.
	/// </summary>
	private final PurchasesResponseListener pendingPurchasesResponseListener = new PurchasesResponseListener()
	{
		@Override
		public void onQueryPurchasesResponse(final BillingResult p_BillingResult, List<Purchase> p_Purchases)
		{
			// Update the list of available purchases if found any
			updatePurchases(p_Purchases);

			// Send the callback
			monetisationEvents.OnPendingPurchasesListener(
					p_BillingResult.getResponseCode(),
					p_BillingResult.getDebugMessage(),
					convertTransactionsToJsonString(pendingPurchases));
		}
	};

	/// <summary>
	/// Handles the result of an request using the BillingClient to retrieve all the purchases history for the user.
	/// </summary>
	private final PurchaseHistoryResponseListener purchaseHistoryResponseListener = new PurchaseHistoryResponseListener()
	{
		@Override
		public void onPurchaseHistoryResponse(final BillingResult p_BillingResult, List<PurchaseHistoryRecord> p_PurchaseHistoryRecordList)
		{
			// Update the list of available purchase history if found any
			updatePurchaseHistory(p_PurchaseHistoryRecordList);

			// Send the callback
			monetisationEvents.OnPurchaseHistoryListener(
					p_BillingResult.getResponseCode(),
					p_BillingResult.getDebugMessage(),
					convertTransactionsToJsonString(transactionHistory));
		}
	};

	/// <summary>
	/// Handles the result of an request to acknowledge the purchase using the BillingClient.
	/// </summary>
	private final AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener = new AcknowledgePurchaseResponseListener()
	{
		@Override
		public void onAcknowledgePurchaseResponse(final BillingResult p_BillingResult)
		{
			// Log the callback
			Utils.Log("[onAcknowledgePurchaseResponse]"
					+ " ResponseCode: " + p_BillingResult.getResponseCode()
					+ " DebugMessage: " + p_BillingResult.getDebugMessage());

			// Send the callback
			monetisationEvents.OnTransactionFinishedListener(
					p_BillingResult.getResponseCode(),
					p_BillingResult.getDebugMessage(),
					currentTransaction.toJson().toString());

			// Clear the transaction in progress
			currentTransaction = null;
		}
	};

	/// <summary>
	/// Handles the result of an request to consume the purchase using the BillingClient.
	/// </summary>
	private final ConsumeResponseListener consumeResponseListener = new ConsumeResponseListener()
	{
		@Override
		public void onConsumeResponse(final BillingResult p_BillingResult, final String p_PurchaseToken)
		{
			// Log the callback
			Utils.Log("[onConsumeResponse]"
					+ " ResponseCode: " + p_BillingResult.getResponseCode()
					+ " DebugMessage: " + p_BillingResult.getDebugMessage()
					+ " PurchaseToken: " + p_PurchaseToken);

			// Send the callback
			monetisationEvents.OnProductConsumedListener(
					p_BillingResult.getResponseCode(),
					p_BillingResult.getDebugMessage(),
					p_PurchaseToken,
					currentTransaction.toJson().toString());

			// Clear the transaction in progress
			currentTransaction = null;
		}
	};

	//endregion
}
