/*
 * Sends a GET to /subscriptions with the username, game id and store in the query. The tests
 * expect the token of a validated subscription purchase in the JSON reported through
 * OnActiveSubscriptionsListener.
 */
package com.calranor.orion.monetisationcore.houston;

import com.calranor.orion.monetisationcore.MonetisationEvents;

/// <summary>
/// Gets the user's active subscriptions.
/// </summary>
public class HoustonSubscription extends HoustonRequest
{
	public HoustonSubscription(String p_Username, int p_GameId, String p_Store, MonetisationEvents p_MonetisationEvents)
	{
		super("GET", "/subscriptions", p_MonetisationEvents, "username", p_Username, "gameId", p_GameId, "store", p_Store);
	}

	@Override
	protected void report(int p_ResponseCode, String p_Message, String p_Json)
	{
		monetisationEvents.OnActiveSubscriptionsListener(p_ResponseCode, p_Message, p_Json);
	}
}
