/*
 * Checks the store side of GoogleBillingService with the BillingClient these tests run against,
 * whose setUserPays decides whether a purchase succeeds. Each test connects with game id 7 and
 * queries three skus. The tests then follow a purchase through pending, owned, consumed and
 * history, reading results only from the callbacks, in order.
 */
package com.calranor.orion.monetisationcore.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.calranor.orion.monetisationcore.RecordedEvents;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GoogleBillingServiceTest
{
	private final RecordedEvents recorded = new RecordedEvents();
	private final GoogleBillingService service = new GoogleBillingService(recorded.events);

	@After
	public void unpaid()
	{
		// The paying flag is static and would leak into the next test, so each test ends unpaid.
		BillingClient.setUserPays(false);
	}

	// Connects and queries the inventory, as a game starts; returns the products
	private JSONArray connect() throws Exception
	{
		service.initialise(Robolectric.buildActivity(Activity.class).setup().get(), 7, "en", false);
		assertEquals(BillingResponseCode.OK, recorded.next("OnInitialisedListener")[0]);
		// Only two of these three skus come back; unknown_sku yields no product.
		service.queryInventory(Arrays.asList("gems_100", "vip_monthly", "unknown_sku"));
		return new JSONArray(okJson("OnInventoryReceivedListener"));
	}

	// Buys the sku with a paying user and returns the new purchase
	private JSONObject buy(String p_Sku) throws Exception
	{
		BillingClient.setUserPays(true);
		// Returns the first purchase of the callback's JSON array; the sku must already have been
		// queried by connect.
		service.purchaseProduct(p_Sku);
		Object[] l_Result = recorded.next("OnProductPurchasedListener");
		assertEquals(BillingResponseCode.OK, l_Result[0]);
		return new JSONArray((String) l_Result[2]).getJSONObject(0);
	}

	// The JSON of the next callback, which must answer OK
	private String okJson(String p_Callback) throws Exception
	{
		Object[] l_Result = recorded.next(p_Callback);
		assertEquals(BillingResponseCode.OK, l_Result[0]);
		return (String) l_Result[2];
	}

	@Test
	public void connectsToTheStore() throws Exception
	{
		connect();
		assertTrue(service.isStoreAvailable());
		assertTrue(service.isSubscriptionSupported());
		service.finalise();
	}

	@Test
	public void inventoryMergesInAppAndSubscriptionProducts() throws Exception
	{
		JSONArray l_Products = connect();
		assertEquals(2, l_Products.length());
		for (int i = 0; i < 2; i++)
		{
			// The products are not relied on to come in any order; each one is checked by its id.
			JSONObject l_Product = l_Products.getJSONObject(i);
			boolean l_Subscription = l_Product.getString("productId").equals("vip_monthly");
			assertEquals(l_Subscription ? "subs" : "inapp", l_Product.getString("type"));
			assertEquals(l_Subscription ? 2.99 : 0.99, l_Product.getDouble("priceDecimal"), 0);
			assertEquals("EUR", l_Product.getString("priceCurrencyCode"));
		}
	}

	@Test
	public void purchaseNeedsAQueriedSkuAndAPayingUser() throws Exception
	{
		connect();
		// gems_550 was not among the queried skus.
		service.purchaseProduct("gems_550");
		Object[] l_Result = recorded.next("OnProductPurchasedListener");
		assertEquals(BillingResponseCode.ERROR, l_Result[0]);
		assertTrue(((String) l_Result[1]).startsWith("Product not found"));

		// gems_100 is known, but no paying user is set, so the purchase answers USER_CANCELED.
		service.purchaseProduct("gems_100");
		assertEquals(BillingResponseCode.USER_CANCELED, recorded.next("OnProductPurchasedListener")[0]);
	}

	@Test
	public void paidSubscriptionMovesFromPendingToOwnedOnceAcknowledged() throws Exception
	{
		connect();
		JSONObject l_Purchase = buy("vip_monthly");
		String l_Token = l_Purchase.getString("purchaseToken");
		// A new subscription purchase is unacknowledged and listed as pending until
		// acknowledgePurchase; after that it is listed among the owned purchases.
		assertFalse(l_Purchase.getBoolean("acknowledged"));

		service.queryPendingPurchases();
		assertTrue(okJson("OnPendingPurchasesListener").contains(l_Token));

		service.acknowledgePurchase(l_Token);
		assertEquals(BillingResponseCode.OK, recorded.next("OnTransactionFinishedListener")[0]);

		service.queryPurchases();
		assertTrue(okJson("OnPurchasesListener").contains(l_Token));
		service.queryPendingPurchases();
		assertFalse(okJson("OnPendingPurchasesListener").contains(l_Token));
	}

	@Test
	public void consumedPurchaseLeavesTheOwnedAndStaysInHistory() throws Exception
	{
		connect();
		String l_Token = buy("gems_100").getString("purchaseToken");

		// consumePurchase is given the token, and the callback echoes it at argument index 2.
		service.consumePurchase(l_Token);
		Object[] l_Result = recorded.next("OnProductConsumedListener");
		assertEquals(BillingResponseCode.OK, l_Result[0]);
		assertEquals(l_Token, l_Result[2]);

		// A consumed purchase is neither owned nor pending, yet the history still lists its token.
		service.queryPurchases();
		assertFalse(okJson("OnPurchasesListener").contains(l_Token));
		service.queryPendingPurchases();
		assertFalse(okJson("OnPendingPurchasesListener").contains(l_Token));
		service.queryPurchaseHistory();
		assertTrue(okJson("OnPurchaseHistoryListener").contains(l_Token));
	}

	@Test
	public void unknownTokenIsNotFound() throws Exception
	{
		connect();
		// A token the store never issued answers 404 on both consume and acknowledge; the JSON of
		// the consume callback holds just that token.
		service.consumePurchase("no-such-token");
		Object[] l_Result = recorded.next("OnProductConsumedListener");
		assertEquals(404, l_Result[0]);
		assertEquals("{\"purchaseToken\":\"no-such-token\"}", l_Result[3]);

		service.acknowledgePurchase("no-such-token");
		assertEquals(404, recorded.next("OnTransactionFinishedListener")[0]);
	}
}
