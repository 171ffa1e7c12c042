/*
 * Walks the billing service through each call the game can make, in the order a session would, and
 * after each call blocks until its callback arrives. A missing or different callback fails the run
 * within ten seconds. From the second initialise on, the calls go to Houston at the address in
 * houston.url, or at the default one.
 */
package com.calranor.orion.monetisationcore;

import android.app.Activity;

import com.calranor.orion.monetisationcore.billing.GoogleBillingService;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/// <summary>
/// The start: plays the game engine's part, as its scripts call the billing service, and prints every callback.
/// Start the Houston stand-in first (see the README), then run it with: mvn test -Dtest=Example
/// </summary>
@RunWith(RobolectricTestRunner.class)
public class Example
{
	@Test
	public void run() throws Exception
	{
		RecordedEvents recorded = new RecordedEvents();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		GoogleBillingService billing = new GoogleBillingService(recorded.events);

		// Set before initialise, as the Houston test also does; the same id is the Codashop user
		// further down.
		billing.setApplicationUsername("5f2b9c0e7a");
		billing.initialise(activity, 1, "en", false);
		recorded.next("OnInitialisedListener");
		System.out.println("isStoreAvailable " + billing.isStoreAvailable());
		System.out.println("isSubscriptionSupported " + billing.isSubscriptionSupported());

		billing.queryInventory(Arrays.asList("gems_100", "gems_550", "vip_monthly", "unknown_sku"));
		recorded.next("OnInventoryReceivedListener");
		// No paying user is set, so this purchase comes back as USER_CANCELED, as in
		// GoogleBillingServiceTest.
		billing.purchaseProduct("gems_100");
		recorded.next("OnProductPurchasedListener");
		// unknown_sku yields no product in the inventory, so this purchase shows the failing
		// answer.
		billing.purchaseProduct("unknown_sku");
		recorded.next("OnProductPurchasedListener");

		billing.queryPurchases();
		recorded.next("OnPurchasesListener");
		billing.queryPendingPurchases();
		recorded.next("OnPendingPurchasesListener");
		billing.queryPurchaseHistory();
		recorded.next("OnPurchaseHistoryListener");
		// No purchase was made, so consume and acknowledge both answer 404 for this token.
		billing.consumePurchase("unknown-token");
		recorded.next("OnProductConsumedListener");
		billing.acknowledgePurchase("unknown-token");
		recorded.next("OnTransactionFinishedListener");

		// Houston: its answers arrive on the billing service's executor
		billing.initialise(activity, 1, "fr", true);
		recorded.next("OnInitialisedListener");
		billing.getProductsDynamicStore();
		recorded.next("OnProductsDynamicStoreListener");
		billing.getFeedDynamicStore();
		recorded.next("OnFeedDynamicStoreListener");

		// The unpaid store made no purchase: this receipt carries no store signature
		String receipt = "{\"productId\":\"gems_100\",\"purchaseToken\":\"example-token\",\"autoRenewing\":false}";
		billing.validatePurchase("gems_100", "bm90IHNpZ25lZA==", receipt, "GAME_PUBLIC_KEY");
		recorded.next("OnPurchaseValidatedListener");
		billing.validatePurchaseV2("gems_100", receipt, "GAME_PUBLIC_KEY", "bm90IHNpZ25lZA==", "203.0.113.7", "{\"level\":12}");
		recorded.next("OnPurchaseValidatedListener");
		billing.getActiveSubscriptions();
		recorded.next("OnActiveSubscriptionsListener");

		billing.codashopSimulatePurchase("codashop-game-key", "5f2b9c0e7a", "gems_550", "4.99", "EUR");
		// The simulated order's id is read from the JSON argument at index 2, and the same order
		// is consumed below.
		String order = new JSONObject((String) recorded.next("OnCodashopPurchaseSimulatedListener")[2]).getString("orderId");
		billing.codashopGetPendingTransactions("codashop-game-key", "5f2b9c0e7a");
		recorded.next("OnCodashopPendingTransactionsListener");
		billing.codashopConsumeTransaction("codashop-game-key", "5f2b9c0e7a", order);
		recorded.next("OnCodashopTransactionConsumedListener");

		// Ends the store session; no callback is awaited here.
		billing.finalise();
	}
}
