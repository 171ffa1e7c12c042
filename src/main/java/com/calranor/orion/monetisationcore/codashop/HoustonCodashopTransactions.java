/*
 * Sends a GET to /codashop/transactions with the game key, user id and game id in the query, and
 * reports the JSON list through OnCodashopPendingTransactionsListener. Once the only order has
 * been consumed, the tests get the body "[]".
 */
package com.calranor.orion.monetisationcore.codashop;

import com.calranor.orion.monetisationcore.MonetisationEvents;
import com.calranor.orion.monetisationcore.houston.HoustonRequest;

/// <summary>
/// Gets the user's Codashop orders that are paid and not yet consumed.
/// </summary>
public class HoustonCodashopTransactions extends HoustonRequest
{
	public HoustonCodashopTransactions(String p_GameKey, String p_UserId, int p_GameId, MonetisationEvents p_MonetisationEvents)
	{
		super("GET", "/codashop/transactions", p_MonetisationEvents, "gameKey", p_GameKey, "userId", p_UserId, "gameId", p_GameId);
	}

	@Override
	protected void report(int p_ResponseCode, String p_Message, String p_Json)
	{
		monetisationEvents.OnCodashopPendingTransactionsListener(p_ResponseCode, p_Message, p_Json);
	}
}
