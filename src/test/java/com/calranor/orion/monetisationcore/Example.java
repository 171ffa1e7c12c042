package com.calranor.orion.monetisationcore;

import android.app.Activity;

import com.calranor.orion.monetisationcore.billing.GoogleBillingService;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/// <summary>
/// The start: plays the game engine's part, as its scripts call the billing service, and prints every callback.
/// Run it with: mvn test -Dtest=Example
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

		billing.setApplicationUsername("5f2b9c0e7a");
		billing.initialise(activity, 1, "en", false);
		recorded.next("OnInitialisedListener");
		System.out.println("isStoreAvailable " + billing.isStoreAvailable());
		System.out.println("isSubscriptionSupported " + billing.isSubscriptionSupported());

		billing.queryInventory(Arrays.asList("gems_100", "gems_550", "vip_monthly", "unknown_sku"));
		recorded.next("OnInventoryReceivedListener");
		billing.purchaseProduct("gems_100");
		recorded.next("OnProductPurchasedListener");
		billing.purchaseProduct("unknown_sku");
		recorded.next("OnProductPurchasedListener");

		billing.queryPurchases();
		recorded.next("OnPurchasesListener");
		billing.queryPendingPurchases();
		recorded.next("OnPendingPurchasesListener");
		billing.queryPurchaseHistory();
		recorded.next("OnPurchaseHistoryListener");
		billing.consumePurchase("unknown-token");
		recorded.next("OnProductConsumedListener");
		billing.acknowledgePurchase("unknown-token");
		recorded.next("OnTransactionFinishedListener");

		billing.finalise();
	}
}
