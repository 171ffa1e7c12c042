// Stand-in for Google Play Billing (served by no registry here): only what the project calls.
// It plays the store: its catalogue is stubs/billing/resources/billing-catalogue.json (what a store console
// holds), and it keeps the purchases owned and made. A billing flow ends unpaid unless a test's own call has
// set setUserPays(true). Listeners are answered at once, on the calling thread; newBuilder() returns the client.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class BillingClient
{
	public @interface BillingResponseCode
	{
		int SERVICE_DISCONNECTED = -1;
		int OK = 0;
		int USER_CANCELED = 1;
		int ERROR = 6;
		int ITEM_NOT_OWNED = 8;
	}

	public @interface FeatureType
	{
		String SUBSCRIPTIONS = "subscriptions";
	}

	public @interface ProductType
	{
		String INAPP = "inapp";
		String SUBS = "subs";
	}

	private static final BillingResult RESULT_OK = new BillingResult(BillingResponseCode.OK, "");
	private static final BillingResult RESULT_NOT_OWNED = new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "Item not owned");

	// The store's state, shared by every client as a device's account is
	private static final List<ProductDetails> CATALOGUE = loadCatalogue();
	private static final List<Purchase> OWNED = new ArrayList<>();
	private static final List<PurchaseHistoryRecord> HISTORY = new ArrayList<>();
	private static boolean userPays;

	private PurchasesUpdatedListener purchasesUpdatedListener;
	private boolean ready;

	/// Whether the user pays in the next billing flows; only a test's own call sets it.
	public static void setUserPays(boolean p_UserPays)
	{
		userPays = p_UserPays;
	}

	public static BillingClient newBuilder(Context p_Context)
	{
		return new BillingClient();
	}

	public BillingClient setListener(PurchasesUpdatedListener p_Listener)
	{
		purchasesUpdatedListener = p_Listener;
		return this;
	}

	public BillingClient enablePendingPurchases()
	{
		return this;
	}

	/**
	 * This build() checks nothing, unlike the library, whose build() throws when no purchases
	 * listener was set.
	 */
	public BillingClient build()
	{
		return this;
	}

	public void startConnection(BillingClientStateListener p_Listener)
	{
		ready = true;
		p_Listener.onBillingSetupFinished(RESULT_OK);
	}

	public void endConnection()
	{
		ready = false;
	}

	public boolean isReady()
	{
		return ready;
	}

	/**
	 * The feature asked is ignored, so any feature is OK while connected, where the library
	 * answers FEATURE_NOT_SUPPORTED for one the device lacks.
	 */
	public BillingResult isFeatureSupported(String p_Feature)
	{
		return ready ? RESULT_OK : new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "Not connected");
	}

	/**
	 * This call and the ones below never check isReady(). They answer OK even before
	 * startConnection or after endConnection, where the library answers SERVICE_DISCONNECTED.
	 */
	public void queryProductDetailsAsync(QueryProductDetailsParams p_Params, ProductDetailsResponseListener p_Listener)
	{
		List<ProductDetails> l_Found = new ArrayList<>();
		for (QueryProductDetailsParams.Product l_Asked : p_Params.productList)
		{
			for (ProductDetails l_Product : CATALOGUE)
			{
				if (l_Product.getProductId().equals(l_Asked.productId) && l_Product.getProductType().equals(l_Asked.productType))
				{
					l_Found.add(l_Product);
				}
			}
		}
		p_Listener.onProductDetailsResponse(RESULT_OK, l_Found);
	}

	public void queryPurchasesAsync(QueryPurchasesParams p_Params, PurchasesResponseListener p_Listener)
	{
		p_Listener.onQueryPurchasesResponse(RESULT_OK, ofType(OWNED, p_Params.productType));
	}

	public void queryPurchaseHistoryAsync(QueryPurchaseHistoryParams p_Params, PurchaseHistoryResponseListener p_Listener)
	{
		p_Listener.onPurchaseHistoryResponse(RESULT_OK, ofType(HISTORY, p_Params.productType));
	}

	public BillingResult launchBillingFlow(Activity p_Activity, BillingFlowParams p_Params)
	{
		if (!userPays)
		{
			purchasesUpdatedListener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED, "The user did not pay"), null);
			return RESULT_OK;
		}

		// Only the first product is bought and its offer token is ignored. The receipt gets an
		// empty signature, unlike the store, which signs every receipt.
		ProductDetails l_Product = p_Params.productDetailsParamsList.get(0).productDetails;
		try
		{
			String l_Receipt = new JSONObject()
					.put("orderId", "GPA." + UUID.randomUUID())
					.put("packageName", p_Activity.getPackageName())
					.put("productId", l_Product.getProductId())
					.put("purchaseTime", System.currentTimeMillis())
					.put("purchaseState", Purchase.PurchaseState.PURCHASED)
					.put("purchaseToken", UUID.randomUUID().toString())
					.put("acknowledged", false)
					.put("autoRenewing", ProductType.SUBS.equals(l_Product.getProductType()))
					.put("obfuscatedAccountId", p_Params.obfuscatedAccountId)
					.toString();
			Purchase l_Purchase = new Purchase(l_Receipt, "");
			OWNED.add(l_Purchase);
			HISTORY.add(new PurchaseHistoryRecord(l_Receipt, ""));
			purchasesUpdatedListener.onPurchasesUpdated(RESULT_OK, Collections.singletonList(l_Purchase));
			return RESULT_OK;
		}
		catch (JSONException e)
		{
			return new BillingResult(BillingResponseCode.ERROR, e.getMessage());
		}
	}

	public void consumeAsync(ConsumeParams p_Params, ConsumeResponseListener p_Listener)
	{
		Purchase l_Owned = findOwned(p_Params.purchaseToken);
		OWNED.remove(l_Owned);
		p_Listener.onConsumeResponse(l_Owned == null ? RESULT_NOT_OWNED : RESULT_OK, p_Params.purchaseToken);
	}

	public void acknowledgePurchase(AcknowledgePurchaseParams p_Params, AcknowledgePurchaseResponseListener p_Listener)
	{
		Purchase l_Owned = findOwned(p_Params.purchaseToken);
		try
		{
			if (l_Owned != null)
			{
				String l_Receipt = new JSONObject(l_Owned.getOriginalJson()).put("acknowledged", true).toString();
				OWNED.set(OWNED.indexOf(l_Owned), new Purchase(l_Receipt, l_Owned.getSignature()));
			}
			p_Listener.onAcknowledgePurchaseResponse(l_Owned == null ? RESULT_NOT_OWNED : RESULT_OK);
		}
		catch (JSONException e)
		{
			p_Listener.onAcknowledgePurchaseResponse(new BillingResult(BillingResponseCode.ERROR, e.getMessage()));
		}
	}

	private static Purchase findOwned(String p_PurchaseToken)
	{
		for (Purchase l_Purchase : OWNED)
		{
			if (l_Purchase.getPurchaseToken().equals(p_PurchaseToken))
			{
				return l_Purchase;
			}
		}
		return null;
	}

	// Subscriptions are the purchases that renew
	private static <T extends PurchaseHistoryRecord> List<T> ofType(List<T> p_Records, String p_ProductType)
	{
		List<T> l_Found = new ArrayList<>();
		for (T l_Record : p_Records)
		{
			if (l_Record.json.optBoolean("autoRenewing") == ProductType.SUBS.equals(p_ProductType))
			{
				l_Found.add(l_Record);
			}
		}
		return l_Found;
	}

	private static List<ProductDetails> loadCatalogue()
	{
		List<ProductDetails> l_Catalogue = new ArrayList<>();
		try (InputStream l_In = BillingClient.class.getResourceAsStream("/billing-catalogue.json"))
		{
			JSONArray l_Products = new JSONArray(new String(l_In.readAllBytes(), StandardCharsets.UTF_8));
			for (int i = 0; i < l_Products.length(); i++)
			{
				l_Catalogue.add(new ProductDetails(l_Products.getJSONObject(i)));
			}
		}
		catch (IOException | JSONException e)
		{
			throw new IllegalStateException("Cannot read the billing catalogue", e);
		}
		return l_Catalogue;
	}
}
