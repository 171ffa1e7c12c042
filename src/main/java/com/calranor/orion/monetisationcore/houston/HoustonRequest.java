/*
 * Turns a list of name and value pairs into one HTTP call and hands the status, message and body
 * to the subclass's report, which picks the callback. Subclasses only supply the method, path and
 * pairs and implement report. Both the normal path and the catch end in report, so a failed
 * connection still answers the game.
 */
package com.calranor.orion.monetisationcore.houston;

import com.calranor.orion.monetisationcore.MonetisationEvents;
import com.calranor.orion.monetisationcore.Utils;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

/// <summary>
/// One request to the Houston backend, run by the billing service's executor. The fields are sent as a JSON body by POST, and as the query by GET.
/// The HTTP status, its message and the response body are reported through the events; a failed connection reports 503 and the exception's message.
/// The address is the system property houston.url, read when the request is made.
/// </summary>
public abstract class HoustonRequest implements Runnable
{
	private static final String DEFAULT_URL = "http://localhost:8765";

	protected final MonetisationEvents monetisationEvents;
	private final String method;
	private final String path;
	/**
	 * Alternating names and values: even indexes hold String names, odd indexes hold their values,
	 * which may be numbers, strings or null.
	 */
	private final Object[] fields;

	protected HoustonRequest(String p_Method, String p_Path, MonetisationEvents p_MonetisationEvents, Object... p_Fields)
	{
		method = p_Method;
		path = p_Path;
		monetisationEvents = p_MonetisationEvents;
		fields = p_Fields;
	}

	protected abstract void report(int p_ResponseCode, String p_Message, String p_Json);

	@Override
	public void run()
	{
		try
		{
			// Name and value pairs; a null value is left out
			JSONObject l_Body = new JSONObject();
			StringBuilder l_Query = new StringBuilder();
			for (int i = 0; i < fields.length; i += 2)
			{
				// For gameId 1, a null platform and language "fr", the query becomes
				// ?gameId=1&language=fr and the body becomes {"gameId":1,"language":"fr"}. The
				// body keeps numbers as numbers, while the query holds their String.valueOf text,
				// URL-encoded.
				if (fields[i + 1] != null)
				{
					l_Body.put((String) fields[i], fields[i + 1]);
					l_Query.append(l_Query.length() == 0 ? "?" : "&").append(fields[i]).append('=')
							.append(URLEncoder.encode(String.valueOf(fields[i + 1]), "UTF-8"));
				}
			}

			boolean l_Post = method.equals("POST");
			// houston.url is read on every run, so a test can point requests at its own server by
			// setting the property before the call. The query is appended only for GET.
			URL l_Url = new URL(System.getProperty("houston.url", DEFAULT_URL) + path + (l_Post ? "" : l_Query));
			Utils.Log("[Houston] " + method + " " + l_Url);
			HttpURLConnection l_Connection = (HttpURLConnection) l_Url.openConnection();
			l_Connection.setRequestMethod(method);
			if (l_Post)
			{
				l_Connection.setDoOutput(true);
				l_Connection.setRequestProperty("Content-Type", "application/json");
				try (OutputStream l_Out = l_Connection.getOutputStream())
				{
					l_Out.write(l_Body.toString().getBytes(StandardCharsets.UTF_8));
				}
			}

			int l_Code = l_Connection.getResponseCode();
			// A status of 400 or above carries its body on the error stream; when that stream is
			// null, the body reported is empty.
			InputStream l_In = l_Code < 400 ? l_Connection.getInputStream() : l_Connection.getErrorStream();
			String l_Response = l_In == null ? "" : new String(l_In.readAllBytes(), StandardCharsets.UTF_8);
			report(l_Code, l_Connection.getResponseMessage(), l_Response);
		}
		catch (Exception e)
		{
			// Any exception, from a malformed address to a refused connection, becomes status 503
			// with the exception's message, which may be null, and an empty body.
			Utils.LogWarning("[Houston] " + path + " failed: " + e);
			report(HttpURLConnection.HTTP_UNAVAILABLE, e.getMessage(), "");
		}
	}
}
