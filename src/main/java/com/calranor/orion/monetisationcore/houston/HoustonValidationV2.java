/*
 * Sends a POST to /v2/validate with the game id, username, receipt, key, signature, price,
 * currency, forwarded-for text and metadata. The price is a double, so the body holds it as a
 * number such as 0.99; a null currency or metadata is dropped from the body. The answer goes to
 * the same callback as HoustonValidation.
 */
package com.calranor.orion.monetisationcore.houston;

import com.calranor.orion.monetisationcore.MonetisationEvents;

/// <summary>
/// Asks Houston whether a purchase receipt is signed by the store, with the decimal price, currency and the game's details.
/// </summary>
public class HoustonValidationV2 extends HoustonRequest
{
	public HoustonValidationV2(int p_GameId, String p_Username, String p_Receipt, String p_PublicKey, String p_Signature,
			double p_Price, String p_Currency, String p_ForwardedFor, String p_Metadata, MonetisationEvents p_MonetisationEvents)
	{
		super("POST", "/v2/validate", p_MonetisationEvents,
				"gameId", p_GameId, "username", p_Username, "receipt", p_Receipt, "publicKey", p_PublicKey, "signature", p_Signature,
				"price", p_Price, "currency", p_Currency, "forwardedFor", p_ForwardedFor, "metadata", p_Metadata);
	}

	@Override
	protected void report(int p_ResponseCode, String p_Message, String p_Json)
	{
		monetisationEvents.OnPurchaseValidatedListener(p_ResponseCode, p_Message, p_Json);
	}
}
