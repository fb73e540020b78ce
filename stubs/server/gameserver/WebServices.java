/*
 * Stand-in for the game's own server (see README.md): its web services, the SOAP login and
 * logout services (.asmx) and the pages under /TeenPatti/webapis/, on HTTP and HTTPS.
 */
package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WebServices implements HttpHandler {

	private static final Pattern METHOD = Pattern.compile(
			"<(?:\\w+:)?Body>\\s*<(?:\\w+:)?(\\w+)[^>]*?xmlns(?::\\w+)?=\"([^\"]*)\"[^>]*>(.*)</(?:\\w+:)?Body>",
			Pattern.DOTALL);
	/**
	 * Only a child element with no attributes and plain text matches, so a parameter that carries
	 * an xsi:type attribute or CDATA is dropped; an ASP.NET .asmx service, which parses the XML,
	 * reads both.
	 */
	private static final Pattern PARAMETER = Pattern.compile("<(?:\\w+:)?(\\w+)>([^<]*)</");

	private final Accounts accounts;

	public WebServices(Accounts accounts) {
		this.accounts = accounts;
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		try {
			// One request at a time: the users and sessions are shared with the tables.
			synchronized (accounts) {
				dispatch(exchange, path);
			}
		} catch (RuntimeException e) {
			reply(exchange, 500, "text/plain", String.valueOf(e));
		}
	}

	private void dispatch(HttpExchange exchange, String path) throws IOException {
		if (path.endsWith(".asmx")) {
			soap(exchange, new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
		} else if (path.startsWith("/TeenPatti/webapis/")) {
			reply(exchange, 200, "text/html", page(path.substring(19), query(exchange.getRequestURI().getRawQuery())));
		} else {
			reply(exchange, 404, "text/plain", "Not found");
		}
	}

	private void soap(HttpExchange exchange, String request) throws IOException {
		Matcher method = METHOD.matcher(request);
		if (!method.find()) {
			reply(exchange, 500, "text/xml", envelope("<soap:Fault><faultcode>soap:Client</faultcode>"
					+ "<faultstring>No method in the request</faultstring></soap:Fault>"));
			return;
		}
		Map<String, String> in = new HashMap<>();
		Matcher parameter = PARAMETER.matcher(method.group(3));
		while (parameter.find()) {
			in.put(parameter.group(1), unescape(parameter.group(2)));
		}
		String name = method.group(1);
		String action = String.valueOf(exchange.getRequestHeaders().getFirst("SOAPAction")).replace("\"", "");
		if (!action.equals(method.group(2) + name)) {
			// As an .asmx service, the SOAPAction header names the method that the body calls.
			reply(exchange, 500, "text/xml", envelope("<soap:Fault><faultcode>soap:Client</faultcode>"
					+ "<faultstring>Server did not recognize the value of HTTP Header SOAPAction: " + action + "</faultstring></soap:Fault>"));
			return;
		}
		String result = call(name, in);
		if (result == null) {
			reply(exchange, 500, "text/xml", envelope("<soap:Fault><faultcode>soap:Client</faultcode>"
					+ "<faultstring>Unknown method " + name + "</faultstring></soap:Fault>"));
			return;
		}
		reply(exchange, 200, "text/xml", envelope("<" + name + "Response xmlns=\"" + method.group(2) + "\"><"
				+ name + "Result>" + result.replace("&", "&amp;").replace("<", "&lt;") + "</" + name
				+ "Result></" + name + "Response>"));
	}

	/** The SOAP methods: the answer, or null for an unknown method. */
	private String call(String method, Map<String, String> in) {
		switch (method) {
		case "game_login":
			return accounts.login(in.get("strLoginID"), in.get("strLoginPwd"));
		case "android_game_log":
			return setBalance(in.get("intUserID"), in.get("strfinal_balance"));
		case "game_logOut":
			return setBalance(in.get("intUserIDString"), in.get("curBalanceString"));
		case "android_game_session_terminate": {
			Accounts.Session session = accounts.session(Integer.parseInt(in.get("strsession_id")));
			if (session == null) {
				return "1";
			}
			session.open = false;
			return "0";
		}
		case "insert_exchange_name": {
			Accounts.Session session = accounts.session(Integer.parseInt(in.get("strsession_id")));
			if (session == null) {
				return "0";
			}
			session.exchange = in.get("strExchange");
			return "1";
		}
		default:
			return null;
		}
	}

	private String setBalance(String userId, String balance) {
		Accounts.User user = accounts.user(Integer.parseInt(userId));
		if (user == null) {
			return "0";
		}
		user.red = Long.parseLong(balance);
		return String.valueOf(user.red);
	}

	private String page(String page, Map<String, String> in) {
		if (page.equals("Register.php")) {
			return String.valueOf(accounts.register(in.get("UN"), in.get("PS"), in.get("EM")));
		}
		if (page.equals("RegisterUser.php")) {
			Accounts.User user = accounts.registerOnce(in.get("EM"), in.get("UN"));
			return user.id + "," + user.name;
		}
		Accounts.User user = accounts.user(Integer.parseInt(in.get("UID")));
		if (user == null) {
			return "-1";
		}
		switch (page) {
		case "GetBalance.php":
			return user.green + "," + user.red;
		case "GetUserInfo.php":
			return "{\"user_name\":\"" + user.name + "\",\"red_chip\":" + user.red + ",\"green_chip\":" + user.green + "}";
		case "UpdateBalance.php":
			user.red += Long.parseLong(in.get("RC"));
			return String.valueOf(user.red);
		default:
			return "-1";
		}
	}

	private static Map<String, String> query(String query) {
		Map<String, String> in = new HashMap<>();
		for (String pair : query == null ? new String[0] : query.split("&")) {
			String[] nameValue = pair.split("=", 2);
			in.put(nameValue[0], nameValue.length > 1 ? URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8) : "");
		}
		return in;
	}

	private static String envelope(String body) {
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
				+ "<soap:Body>" + body + "</soap:Body></soap:Envelope>";
	}

	/**
	 * Only these three entities are decoded, so &quot;, &apos; and numeric character references
	 * stay as written; an ASP.NET .asmx service decodes them all.
	 */
	private static String unescape(String text) {
		return text.replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&");
	}

	private static void reply(HttpExchange exchange, int status, String type, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}
}
