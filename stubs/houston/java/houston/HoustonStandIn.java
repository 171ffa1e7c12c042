// Stand-in for the Houston backend (an HTTP service that can't be had here): a small server on loopback that
// serves what the project's Houston requests ask, from their input and stubs/houston/resources/houston-dynamicstore.json.
// Started by the README's command (port 8765, or the one given), or by the tests with start(0).
package houston;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class HoustonStandIn
{
	// What a route answers for its input; null is 404
	private interface Route
	{
		Object answer(JSONObject p_Input, String p_Path) throws Exception;
	}

	private final JSONObject dynamicStores;
	// username -> purchase token -> validated receipt
	private final Map<String, Map<String, JSONObject>> receipts = new HashMap<>();
	// gameKey/userId -> pending Codashop orders
	private final Map<String, List<JSONObject>> codashopOrders = new HashMap<>();

	private HoustonStandIn() throws IOException, JSONException
	{
		try (InputStream l_In = HoustonStandIn.class.getResourceAsStream("/houston-dynamicstore.json"))
		{
			dynamicStores = new JSONObject(new String(l_In.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	public static void main(String[] p_Args) throws Exception
	{
		HttpServer l_Server = start(p_Args.length > 0 ? Integer.parseInt(p_Args[0]) : 8765);
		System.out.println("Houston stand-in listening on http://localhost:" + l_Server.getAddress().getPort());
	}

	public static HttpServer start(int p_Port) throws IOException, JSONException
	{
		HoustonStandIn l_Houston = new HoustonStandIn();
		HttpServer l_Server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), p_Port), 0);
		serve(l_Server, "/validate", l_Houston::validate);
		serve(l_Server, "/v2/validate", l_Houston::validate);
		serve(l_Server, "/dynamicstore/", l_Houston::dynamicStore);
		serve(l_Server, "/subscriptions", l_Houston::subscriptions);
		serve(l_Server, "/codashop/", l_Houston::codashop);
		l_Server.start();
		return l_Server;
	}

	// The input is the query's fields and the JSON body's
	private static void serve(HttpServer p_Server, String p_Path, Route p_Route)
	{
		p_Server.createContext(p_Path, p_Exchange ->
		{
			int l_Code;
			String l_Answer;
			try
			{
				String l_Body = new String(p_Exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
				JSONObject l_Input = new JSONObject(l_Body.isEmpty() ? "{}" : l_Body);
				String l_Query = p_Exchange.getRequestURI().getRawQuery();
				for (String l_Field : l_Query == null ? new String[0] : l_Query.split("&"))
				{
					String[] l_Pair = l_Field.split("=", 2);
					l_Input.put(l_Pair[0], URLDecoder.decode(l_Pair.length > 1 ? l_Pair[1] : "", "UTF-8"));
				}
				Object l_Result = p_Route.answer(l_Input, p_Exchange.getRequestURI().getPath());
				l_Code = l_Result == null ? 404 : 200;
				l_Answer = l_Result == null ? "{\"error\":\"Not found\"}" : l_Result.toString();
			}
			catch (Exception e)
			{
				l_Code = 400;
				l_Answer = "{\"error\":" + JSONObject.quote(e.toString()) + "}";
			}
			byte[] l_Bytes = l_Answer.getBytes(StandardCharsets.UTF_8);
			p_Exchange.getResponseHeaders().set("Content-Type", "application/json");
			p_Exchange.sendResponseHeaders(l_Code, l_Bytes.length);
			try (OutputStream l_Out = p_Exchange.getResponseBody())
			{
				l_Out.write(l_Bytes);
			}
		});
	}

	// Checks the receipt's SHA1withRSA signature with the base64 X.509 public key, and keeps the valid receipts
	private Object validate(JSONObject p_Input, String p_Path) throws JSONException
	{
		String l_Receipt = p_Input.getString("receipt");
		boolean l_Valid;
		try
		{
			Signature l_Check = Signature.getInstance("SHA1withRSA");
			l_Check.initVerify(KeyFactory.getInstance("RSA").generatePublic(
					new X509EncodedKeySpec(Base64.getDecoder().decode(p_Input.optString("publicKey")))));
			l_Check.update(l_Receipt.getBytes(StandardCharsets.UTF_8));
			l_Valid = l_Check.verify(Base64.getDecoder().decode(p_Input.optString("signature")));
		}
		catch (GeneralSecurityException | IllegalArgumentException e)
		{
			// A key or signature that can't be read proves nothing
			l_Valid = false;
		}

		JSONObject l_Purchase = new JSONObject(l_Receipt);
		if (l_Valid)
		{
			receipts.computeIfAbsent(p_Input.optString("username"), k -> new LinkedHashMap<>())
					.put(l_Purchase.optString("purchaseToken"), l_Purchase);
		}
		JSONObject l_Answer = new JSONObject().put("valid", l_Valid).put("productId", l_Purchase.optString("productId"));
		return p_Path.startsWith("/v2") ? l_Answer.put("price", p_Input.opt("price")).put("currency", p_Input.opt("currency")) : l_Answer;
	}

	// The game's packs or feed for the platform, names in the asked language (else English); null for an unknown game
	private Object dynamicStore(JSONObject p_Input, String p_Path) throws JSONException
	{
		JSONObject l_Game = dynamicStores.optJSONObject(p_Input.optString("gameId"));
		JSONArray l_Items = l_Game == null ? null : l_Game.optJSONArray(p_Path.substring("/dynamicstore/".length()));
		if (l_Items == null)
		{
			return null;
		}
		JSONArray l_Answer = new JSONArray();
		for (int i = 0; i < l_Items.length(); i++)
		{
			JSONObject l_Item = new JSONObject(l_Items.getJSONObject(i).toString());
			JSONArray l_Platforms = (JSONArray) l_Item.remove("platforms");
			for (int j = 0; j < l_Platforms.length(); j++)
			{
				if (l_Platforms.getString(j).equalsIgnoreCase(p_Input.optString("platform")))
				{
					JSONObject l_Names = l_Item.getJSONObject("name");
					l_Answer.put(l_Item.put("name", l_Names.optString(p_Input.optString("language"), l_Names.optString("en"))));
				}
			}
		}
		return l_Answer;
	}

	// The user's validated receipts that renew
	private Object subscriptions(JSONObject p_Input, String p_Path)
	{
		JSONArray l_Answer = new JSONArray();
		for (JSONObject l_Receipt : receipts.getOrDefault(p_Input.optString("username"), new HashMap<>()).values())
		{
			if (l_Receipt.optBoolean("autoRenewing"))
			{
				l_Answer.put(l_Receipt);
			}
		}
		return l_Answer;
	}

	// simulate adds a pending order, transactions lists them, consume removes one (null when there is none)
	private Object codashop(JSONObject p_Input, String p_Path) throws JSONException
	{
		List<JSONObject> l_Orders = codashopOrders.computeIfAbsent(
				p_Input.optString("gameKey") + "/" + p_Input.optString("userId"), k -> new ArrayList<>());
		switch (p_Path)
		{
			case "/codashop/simulate":
				JSONObject l_Order = new JSONObject().put("orderId", UUID.randomUUID().toString()).put("sku", p_Input.opt("sku"))
						.put("price", p_Input.opt("price")).put("currency", p_Input.opt("currency")).put("status", "pending");
				l_Orders.add(l_Order);
				return l_Order;
			case "/codashop/transactions":
				return new JSONArray(l_Orders);
			case "/codashop/consume":
				for (JSONObject l_Pending : l_Orders)
				{
					if (l_Pending.optString("orderId").equals(p_Input.optString("orderId")))
					{
						l_Orders.remove(l_Pending);
						return l_Pending.put("status", "consumed");
					}
				}
		}
		return null;
	}
}
