/*
 * Sends a POST to /validate with the store, username, price, receipt, signature and public key as
 * a JSON body. The result comes back inside the JSON as "valid"; in the tests the status is 200
 * for a valid and an invalid receipt alike.
 */
package com.calranor.orion.monetisationcore.houston;

import com.calranor.orion.monetisationcore.MonetisationEvents;

/// <summary>
/// Asks Houston whether a purchase receipt is signed by the store.
/// </summary>
public class HoustonValidation extends HoustonRequest
{
	public HoustonValidation(String p_Signature, String p_OriginalJson, String p_Price, String p_Username, String p_PublicKey, MonetisationEvents p_MonetisationEvents, String p_Store)
	{
		super("POST", "/validate", p_MonetisationEvents,
				"store", p_Store, "username", p_Username, "price", p_Price,
				"receipt", p_OriginalJson, "signature", p_Signature, "publicKey", p_PublicKey);
	}

	@Override
	protected void report(int p_ResponseCode, String p_Message, String p_Json)
	{
		monetisationEvents.OnPurchaseValidatedListener(p_ResponseCode, p_Message, p_Json);
	}
}
