/*
 * Stand-in for the store, portal and vendor servers that the app names (www.store.example,
 * www.app-portal.example, www.app-vendor.example), which can't be had here. One small HTTP server on
 * this machine does their work: accounts, contacts, the colour catalogue (colors.txt beside this
 * file), orders, product pictures (Pic/dtp/ beside this file), the app's version and its archive.
 * The app's addresses stay as written: the JVM's proxy setting (http.proxyHost, http.proxyPort)
 * points them here, and requests are routed by Host and path.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoreServer implements HttpHandler {
	private final HttpServer server;
	private final File folder;
	/** The version the vendor server answers, and the archive it serves (none: 404). */
	public volatile String version = "1.0";
	public volatile File archive;
	/** Accepted orders: the user name, the address number and the items, as JSON. */
	public final List<JSONObject> orders = new ArrayList<JSONObject>();
	private final Map<String, JSONObject> accounts = new HashMap<String, JSONObject>();
	private int nextAddress = 1001;

	/** Serves on 127.0.0.1 at port (0: a free one), with its data in folder. */
	public StoreServer(int port, File folder) throws IOException {
		this.folder = folder;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this);
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	/** Points the JVM's plain HTTP traffic at this server. */
	public void useAsProxy() {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(getPort()));
	}

	public void stop() {
		server.stop(0);
	}

	@Override
	public synchronized void handle(HttpExchange exchange) throws IOException {
		String host = exchange.getRequestHeaders().getFirst("Host").replaceAll(":.*", "");
		String path = exchange.getRequestURI().getPath();
		Map<String, String> query = new HashMap<String, String>();
		String raw = exchange.getRequestURI().getRawQuery();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			String[] kv = pair.split("=", 2);
			query.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
		}
		try {
			Object answer = route(host + path, query);
			byte[] body = answer instanceof File ? Files.readAllBytes(((File) answer).toPath()) : answer.toString().getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			OutputStream out = exchange.getResponseBody();
			out.write(body);
			out.close();
		} catch (Exception e) {
			exchange.sendResponseHeaders(404, -1);
		}
		exchange.close();
	}

	private Object route(String address, Map<String, String> q) throws Exception {
		if (address.startsWith("www.store.example/Pic/dtp/")) {
			File picture = new File(folder, address.substring("www.store.example/".length()));
			if (picture.isFile()) {
				return picture;
			}
		} else if (address.equals("www.store.example/api/app/login")) {
			JSONObject account = accounts.get(q.get("userName"));
			if (account != null && account.getString("password").equals(q.get("userpassword"))) {
				return answer(account);
			}
			return new JSONObject().put("success", false);
		} else if (address.equals("www.app-portal.example/api/app/register")) {
			return register(q);
		} else if (address.equals("www.store.example/api/app/createaddress")) {
			JSONObject account = accounts.get(q.get("username"));
			if (account == null || q.get("firstname").isEmpty() || q.get("email").isEmpty() || q.get("phone").isEmpty()) {
				return new JSONObject().put("success", false);
			}
			account.getJSONArray("contacts").put(contact(q.get("firstname"), q.get("email"), q.get("phone"), account.getString("company")));
			return answer(account);
		} else if (address.equals("www.store.example/api/app/GetProductColorScheme")) {
			return colors(q.get("sku"));
		} else if (address.equals("www.store.example/api/app/submit")) {
			return new JSONObject().put("success", submit(q));
		} else if (address.startsWith("www.app-portal.example/applogin/")) {
			return "<html><body><h1>Portal</h1><p>" + address.substring(address.lastIndexOf('/') + 1) + "</p></body></html>";
		} else if (address.equals("www.app-vendor.example/api/app/version")) {
			return version;
		} else if (address.equals("www.app-vendor.example/api/app/app.apk") && archive != null) {
			return archive;
		}
		throw new IOException("not found: " + address);
	}

	private JSONObject answer(JSONObject account) throws JSONException {
		return new JSONObject().put("success", true).put("name", account.getString("name")).put("company", account.getString("company")).put("result", account.getJSONArray("contacts"));
	}

	private JSONObject contact(String name, String email, String phone, String company) throws JSONException {
		return new JSONObject().put("AddressNumber", String.valueOf(nextAddress++)).put("FirstName", name).put("Email", email).put("PhoneNumber", phone).put("Company", company);
	}

	/**
	 * Codes: 1 the email is registered already, 2 the email is not valid, 3 the password is shorter
	 * than 6, 4 the phone is not a number, 5 a field is missing. The email is the user name.
	 */
	private JSONObject register(Map<String, String> q) throws JSONException {
		String email = q.get("email"), password = q.get("userpassword"), name = q.get("firstname");
		String phone = q.get("phone"), company = q.get("company"), province = q.get("lastname");
		int code = 0;
		if (email == null || password == null || name == null || phone == null || company == null || province == null || name.isEmpty() || company.isEmpty() || province.isEmpty()) {
			code = 5;
		} else if (accounts.containsKey(email)) {
			code = 1;
		} else if (!email.matches("[^@\\s]+@[^@\\s]+")) {
			code = 2;
		} else if (password.length() < 6) {
			code = 3;
		} else if (!phone.matches("[+]?[0-9 -]+")) {
			code = 4;
		}
		if (code != 0) {
			return new JSONObject().put("success", false).put("code", code);
		}
		JSONObject account = new JSONObject().put("name", email).put("password", password).put("company", company).put("province", province);
		account.put("contacts", new JSONArray().put(contact(name, email, phone, company).put("LastName", province)));
		accounts.put(email, account);
		return answer(account);
	}

	/** Codes: 1 the product is not in the catalogue, 2 it has no colours. */
	private JSONObject colors(String sku) throws Exception {
		for (String line : Files.readAllLines(new File(folder, "colors.txt").toPath(), StandardCharsets.UTF_8)) {
			String[] entry = line.split("=", 2);
			if (!line.startsWith("#") && entry.length == 2 && entry[0].trim().equals(sku)) {
				JSONArray colors = new JSONArray();
				for (String color : entry[1].split(",")) {
					if (!color.trim().isEmpty()) {
						colors.put(color.trim());
					}
				}
				return colors.length() == 0 ? new JSONObject().put("success", false).put("code", 2) : new JSONObject().put("success", true).put("result", colors);
			}
		}
		return new JSONObject().put("success", false).put("code", 1);
	}

	/** An order is taken from a known user, for one of that user's contacts, with at least one item. */
	private boolean submit(Map<String, String> q) throws JSONException {
		JSONObject account = accounts.get(q.get("username"));
		JSONArray items = new JSONArray(q.containsKey("items") ? q.get("items") : "[]");
		if (account == null || items.length() == 0) {
			return false;
		}
		JSONArray contacts = account.getJSONArray("contacts");
		for (int i = 0; i < contacts.length(); i++) {
			if (contacts.getJSONObject(i).getString("AddressNumber").equals(q.get("addressNumber"))) {
				orders.add(new JSONObject().put("username", q.get("username")).put("addressNumber", q.get("addressNumber")).put("items", items));
				return true;
			}
		}
		return false;
	}
}
