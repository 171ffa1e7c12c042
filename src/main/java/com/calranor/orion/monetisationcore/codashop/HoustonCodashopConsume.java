/*
 * Sends a POST to /codashop/consume with the game key, user id and order id in the JSON body, and
 * passes Houston's answer to OnCodashopTransactionConsumedListener. In the tests, consuming the
 * same order a second time answers 404.
 */
package com.calranor.orion.monetisationcore.codashop;

import com.calranor.orion.monetisationcore.MonetisationEvents;
import com.calranor.orion.monetisationcore.houston.HoustonRequest;

/// <summary>
/// Consumes a Codashop order once the game has granted it.
/// </summary>
public class HoustonCodashopConsume extends HoustonRequest
{
	public HoustonCodashopConsume(String p_GameKey, String p_UserId, String p_OrderId, MonetisationEvents p_MonetisationEvents)
	{
		super("POST", "/codashop/consume", p_MonetisationEvents, "gameKey", p_GameKey, "userId", p_UserId, "orderId", p_OrderId);
	}

	@Override
	protected void report(int p_ResponseCode, String p_Message, String p_Json)
	{
		monetisationEvents.OnCodashopTransactionConsumedListener(p_ResponseCode, p_Message, p_Json);
	}
}
