/*
 * Runs the Google billing service against a Houston server started for each test, and checks the
 * Houston answers end to end. It covers packs and feed, receipt validation with a key pair made in
 * the test, active subscriptions, the Codashop order cycle, and the 503 reported once the server
 * is gone. Each test waits for the callbacks in the order its calls produce them.
 */
package com.calranor.orion.monetisationcore.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.calranor.orion.monetisationcore.RecordedEvents;
import com.sun.net.httpserver.HttpServer;

import houston.HoustonStandIn;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Arrays;
import java.util.Base64;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GoogleBillingServiceHoustonTest
{
	private final RecordedEvents recorded = new RecordedEvents();
	private final GoogleBillingService service = new GoogleBillingService(recorded.events);
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	private HttpServer houston;

	@Before
	public void startHouston() throws Exception
	{
		houston = HoustonStandIn.start(0);
		// Every HoustonRequest reads houston.url when it runs, so setting the property from the
		// port the server reports sends all of this test's requests there.
		System.setProperty("houston.url", "http://localhost:" + houston.getAddress().getPort());
		service.setApplicationUsername("player-1");
	}

	@After
	public void stopHouston()
	{
		houston.stop(0);
		// setUserPays is static on BillingClient, so it is reset here to keep a paying user from
		// carrying into the next test.
		BillingClient.setUserPays(false);
	}

	private void connect(int p_GameId) throws Exception
	{
		service.initialise(activity, p_GameId, "fr", false);
		recorded.next("OnInitialisedListener");
	}

	// The body of the next callback, which must answer the HTTP status
	private String answer(String p_Callback, int p_Status) throws Exception
	{
		Object[] l_Result = recorded.next(p_Callback);
		assertEquals(p_Status, l_Result[0]);
		return (String) l_Result[2];
	}

	// A receipt of the store for a paid purchase of the sku
	private String buy(String p_Sku) throws Exception
	{
		// The sku must be queried first, since a purchase of a sku that is not in the inventory
		// answers ERROR; the paying user then makes the purchase succeed.
		connect(1);
		service.queryInventory(Arrays.asList(p_Sku));
		recorded.next("OnInventoryReceivedListener");
		BillingClient.setUserPays(true);
		service.purchaseProduct(p_Sku);
		// The JSON of the purchase callback is an array; the first purchase's originalJson is the
		// receipt that gets signed.
		return new JSONArray((String) recorded.next("OnProductPurchasedListener")[2]).getJSONObject(0).getString("originalJson");
	}

	private static String sign(KeyPair p_Keys, String p_Text) throws Exception
	{
		// SHA1withRSA over the UTF-8 bytes, Base64 encoded, matching how signature and receipt
		// travel as text.
		Signature l_Signer = Signature.getInstance("SHA1withRSA");
		l_Signer.initSign(p_Keys.getPrivate());
		l_Signer.update(p_Text.getBytes(StandardCharsets.UTF_8));
		return Base64.getEncoder().encodeToString(l_Signer.sign());
	}

	@Test
	public void initialisationWithTheDynamicStoreAnswersTheGamesPacks() throws Exception
	{
		// With the dynamic store requested, the JSON of the init callback is the array of game 1's
		// two packs.
		service.initialise(activity, 1, "fr", true);
		JSONArray l_Packs = new JSONArray(answer("OnInitialisedListener", 200));
		assertEquals(2, l_Packs.length());
		assertEquals("Pack de départ", l_Packs.getJSONObject(0).getString("name"));
	}

	@Test
	public void dynamicStoreAnswersPacksAndFeedOfTheGameOnly() throws Exception
	{
		connect(1);
		service.getProductsDynamicStore();
		assertEquals("Passe VIP", new JSONArray(answer("OnProductsDynamicStoreListener", 200)).getJSONObject(1).getString("name"));
		service.getFeedDynamicStore();
		assertEquals("Winter sale", new JSONArray(answer("OnFeedDynamicStoreListener", 200)).getJSONObject(0).getString("name"));

		// A second service with game id 99 shares the recorded events; the server has no packs for
		// that game, and its 404 reaches the callback as the status.
		GoogleBillingService l_Other = new GoogleBillingService(recorded.events);
		l_Other.initialise(activity, 99, "fr", false);
		recorded.next("OnInitialisedListener");
		l_Other.getProductsDynamicStore();
		answer("OnProductsDynamicStoreListener", 404);
	}

	@Test
	public void validationHoldsOnlyForTheSignedReceipt() throws Exception
	{
		String l_Receipt = buy("gems_100");
		KeyPair l_Keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
		String l_PublicKey = Base64.getEncoder().encodeToString(l_Keys.getPublic().getEncoded());

		service.validatePurchase("gems_100", sign(l_Keys, l_Receipt), l_Receipt, l_PublicKey);
		assertTrue(new JSONObject(answer("OnPurchaseValidatedListener", 200)).getBoolean("valid"));

		service.validatePurchaseV2("gems_100", l_Receipt, l_PublicKey, sign(l_Keys, l_Receipt), "10.0.0.1", "{}");
		JSONObject l_Answer = new JSONObject(answer("OnPurchaseValidatedListener", 200));
		assertTrue(l_Answer.getBoolean("valid"));
		// The V2 answer carries the price 0.99 and the currency EUR, the same as gems_100 in the
		// inventory.
		assertEquals(0.99, l_Answer.getDouble("price"), 0);
		assertEquals("EUR", l_Answer.getString("currency"));

		// Signing the receipt plus one space gives a signature of other text. The server still
		// answers 200, but with valid set to false, so validity must be read from the body.
		service.validatePurchase("gems_100", sign(l_Keys, l_Receipt + " "), l_Receipt, l_PublicKey);
		assertFalse(new JSONObject(answer("OnPurchaseValidatedListener", 200)).getBoolean("valid"));
	}

	@Test
	public void validatedSubscriptionIsActive() throws Exception
	{
		String l_Receipt = buy("vip_monthly");
		String l_Token = new JSONObject(l_Receipt).getString("purchaseToken");
		KeyPair l_Keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
		// The subscription is validated before the active subscriptions are asked for; the test
		// then finds the purchase token in that list.
		service.validatePurchase("vip_monthly", sign(l_Keys, l_Receipt), l_Receipt,
				Base64.getEncoder().encodeToString(l_Keys.getPublic().getEncoded()));
		recorded.next("OnPurchaseValidatedListener");

		service.getActiveSubscriptions();
		assertTrue(answer("OnActiveSubscriptionsListener", 200).contains(l_Token));
	}

	@Test
	public void codashopOrderIsPendingUntilConsumed() throws Exception
	{
		connect(1);
		service.codashopSimulatePurchase("game-key", "user-1", "gems_100", "0.99", "EUR");
		String l_OrderId = new JSONObject(answer("OnCodashopPurchaseSimulatedListener", 200)).getString("orderId");
		service.codashopGetPendingTransactions("game-key", "user-1");
		assertTrue(answer("OnCodashopPendingTransactionsListener", 200).contains(l_OrderId));

		service.codashopConsumeTransaction("game-key", "user-1", l_OrderId);
		answer("OnCodashopTransactionConsumedListener", 200);
		// A second consume of the same order answers 404, and the pending list is then an empty
		// array.
		service.codashopConsumeTransaction("game-key", "user-1", l_OrderId);
		answer("OnCodashopTransactionConsumedListener", 404);
		service.codashopGetPendingTransactions("game-key", "user-1");
		assertEquals("[]", answer("OnCodashopPendingTransactionsListener", 200));
	}

	@Test
	public void unreachableHoustonIsReportedThroughTheCallback() throws Exception
	{
		connect(1);
		// Stopping the server makes the connection fail, and the catch in HoustonRequest turns
		// that into 503.
		houston.stop(0);
		service.getActiveSubscriptions();
		answer("OnActiveSubscriptionsListener", 503);
	}
}
