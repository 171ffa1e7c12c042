// Stand-in for Google Play Billing (served by no registry here): only what the project calls.
package com.android.billingclient.api;

public final class BillingResult
{
	private final int responseCode;
	private final String debugMessage;

	BillingResult(int p_ResponseCode, String p_DebugMessage)
	{
		responseCode = p_ResponseCode;
		debugMessage = p_DebugMessage;
	}

	public int getResponseCode()
	{
		return responseCode;
	}

	public String getDebugMessage()
	{
		return debugMessage;
	}
}
