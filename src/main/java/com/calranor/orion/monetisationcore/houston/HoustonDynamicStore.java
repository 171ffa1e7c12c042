/*
 * Builds a GET to one of two paths from the request type: Feed goes to /dynamicstore/feed, and
 * both Packs and Initialisation go to /dynamicstore/packs. The game id, platform and language go
 * in the query. The same type, kept in requestType, later picks the callback that gets the answer.
 */
package com.calranor.orion.monetisationcore.houston;

import com.calranor.orion.monetisationcore.MonetisationEvents;

/// <summary>
/// Gets the game's dynamic store packs or feed for the platform. The packs asked for at initialisation answer OnInitialisedListener.
/// </summary>
public class HoustonDynamicStore extends HoustonRequest
{
	public enum RequestType
	{
		Packs,
		Feed,
		Initialisation
	}

	private final RequestType requestType;

	public HoustonDynamicStore(int p_GameId, String p_Platform, String p_Language, MonetisationEvents p_MonetisationEvents, RequestType p_RequestType)
	{
		super("GET", p_RequestType == RequestType.Feed ? "/dynamicstore/feed" : "/dynamicstore/packs", p_MonetisationEvents,
				"gameId", p_GameId, "platform", p_Platform, "language", p_Language);
		requestType = p_RequestType;
	}

	@Override
	protected void report(int p_ResponseCode, String p_Message, String p_Json)
	{
		switch (requestType)
		{
			case Packs:
				monetisationEvents.OnProductsDynamicStoreListener(p_ResponseCode, p_Message, p_Json);
				break;
			case Feed:
				monetisationEvents.OnFeedDynamicStoreListener(p_ResponseCode, p_Message, p_Json);
				break;
			// Default covers Initialisation, the one value without its own case; any new enum
			// value would also land here and answer OnInitialisedListener.
			default:
				monetisationEvents.OnInitialisedListener(p_ResponseCode, p_Message, p_Json);
		}
	}
}
