/*
 * Sends a POST to /codashop/simulate with the game key, user, sku, price and currency in the JSON
 * body. The price stays a string, such as "4.99". The JSON of the answer carries the new orderId,
 * which the tests read in order to consume that order.
 */
package com.calranor.orion.monetisationcore.codashop;

import com.calranor.orion.monetisationcore.MonetisationEvents;
import com.calranor.orion.monetisationcore.houston.HoustonRequest;

/// <summary>
/// Asks Houston to simulate a Codashop purchase, which then waits as a pending order.
/// </summary>
public class HoustonCodashopSimulatePurchase extends HoustonRequest
{
	public HoustonCodashopSimulatePurchase(String p_GameKey, String p_UserId, String p_Sku, String p_Price, String p_Currency, MonetisationEvents p_MonetisationEvents)
	{
		super("POST", "/codashop/simulate", p_MonetisationEvents,
				"gameKey", p_GameKey, "userId", p_UserId, "sku", p_Sku, "price", p_Price, "currency", p_Currency);
	}

	@Override
	protected void report(int p_ResponseCode, String p_Message, String p_Json)
	{
		monetisationEvents.OnCodashopPurchaseSimulatedListener(p_ResponseCode, p_Message, p_Json);
	}
}
