package com.mx.melberio;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

/**
 * Stands in for the vendor's account servers (log-in, profile query, registration by e-mail or by
 * phone with country name and SMS verification code, online-time reporting, avatar upload, bookmark
 * sync): an HTTP server on 127.0.0.1. Point AccountManager.serverUrl at url() + "/%host%/%region%"
 * and AccountManager2's registerUrl/countryNameUrl/verifyCodeUrl at url() + "/register",
 * "/getCountryName", "/getMobileVcode" (the older AccountRegisterActivity's registerUrl at
 * url() + "/mx3/api/register"). It keeps the accounts registered through it, the codes it
 * "sends" (codes), the avatars and the bookmark files uploaded to it, refuses a wrong password (103),
 * an unknown account (102) or a wrong verification code, answers in the forms the code parses, and
 * records the path of every request and the last body per path.
 */
public final class LocalAccountServer {
	private final HttpServer server;
	private final Map<String, String> passwords = new ConcurrentHashMap<String, String>();
	private final Map<String, String> ids = new ConcurrentHashMap<String, String>();
	public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
	public final Map<String, String> bodies = new ConcurrentHashMap<String, String>();
	/** verification codes sent by "SMS", by mobile number */
	public final Map<String, String> codes = new ConcurrentHashMap<String, String>();
	private final Map<String, String> avatars = new ConcurrentHashMap<String, String>();
	/** uploaded avatar pictures, by user id */
	public final Map<String, byte[]> avatarFiles = new ConcurrentHashMap<String, byte[]>();
	/** bookmark file (the favorites XML) and its version, by user id */
	public final Map<String, String> favorites = new ConcurrentHashMap<String, String>();
	private final Map<String, Integer> versions = new ConcurrentHashMap<String, Integer>();

	public LocalAccountServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				answer(exchange);
			}
		});
		server.start();
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** an account that exists before the test (as if registered earlier) */
	public void addAccount(String account, String password) {
		passwords.put(account, password);
		ids.put(account, String.valueOf(1000 + ids.size()));
	}

	/** bookmarks another device of this user uploaded: a newer version to download */
	public void putFavorites(String userId, String xml) {
		favorites.put(userId, xml);
		versions.put(userId, version(userId) + 1);
	}

	void answer(HttpExchange exchange) throws IOException {
		InputStream in = exchange.getRequestBody();
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) {
			bos.write(buf, 0, n);
		}
		String body = bos.toString("UTF-8");
		String path = exchange.getRequestURI().getPath();
		requests.add(path);
		String reply;
		byte[] raw = null;
		try {
			String[] p = path.split("/");
			if (path.contains("/v1/up_blk/")) {
				body = new String(inflate(bos.toByteArray()), "UTF-8");
			}
			bodies.put(path, body);
			if (path.contains("/v1/ver/")) {
				reply = new JSONObject().put("version", String.valueOf(version(p[p.length - 1]))).toString();
			} else if (path.contains("/v1/pre_dl/") || path.contains("/v1/pre_up/")) {
				reply = new JSONObject().put("session_id", "s" + requests.size()).toString();
			} else if (path.contains("/v1/dl_blk/")) {
				String xml = favorites.get(p[p.length - 2]);
				raw = deflate((xml == null ? "<m2fav><favorites></favorites></m2fav>" : xml).getBytes("UTF-8"));
				reply = null;
			} else if (path.contains("/v1/up_blk/")) {
				favorites.put(p[p.length - 2], body);
				versions.put(p[p.length - 2], version(p[p.length - 2]) + 1);
				reply = "{\"result\":1}";
			} else if (path.endsWith("/set")) {
				JSONObject req = new JSONObject(body);
				reply = new JSONObject().put("user_id", String.valueOf(req.getInt("user_id"))).put("result", "1")
						.put("time_interval", "10").toString();
			} else if (path.endsWith("/uploadavatar")) {
				Map<String, String> f = form(body);
				String image = f.get("avatar_file");
				avatarFiles.put(f.get("uid"), Base64.getMimeDecoder().decode(image.substring(image.indexOf(',') + 1)));
				reply = new JSONObject().put("avatar_link", url() + "/avatar/" + f.get("uid") + ".png").toString();
			} else if (path.startsWith("/avatar/")) {
				raw = avatarFiles.get(p[2].replace(".png", ""));
				reply = "";
			} else if (path.endsWith("/modify")) {
				Map<String, String> f = form(body);
				avatars.put(f.get("uid"), f.get("avatar_link"));
				reply = "{\"code\":\"0\"}";
			} else if (path.endsWith("/getCountryName")) {
				reply = "{\"code\":0,\"name\":\"China\"}";
			} else if (path.endsWith("/getMobileVcode")) {
				codes.put(form(body).get("mobile"), String.valueOf(1000 + codes.size()));
				reply = "{\"code\":0,\"msg\":\"ok\"}";
			} else if (path.endsWith("/v2/login")) {
				reply = login(new JSONObject(body));
			} else if (path.endsWith("/mx3/query")) {
				reply = "ENC:0\r\n\r\n" + query(body);
			} else if (path.endsWith("/register")) {
				reply = register(form(body));
			} else {
				reply = "{}";
			}
		} catch (Exception e) {
			reply = "{\"result\":\"-1\"}";
		}
		byte[] out = raw != null ? raw : reply.getBytes("UTF-8");
		exchange.sendResponseHeaders(200, out.length);
		OutputStream os = exchange.getResponseBody();
		os.write(out);
		os.close();
	}

	private String login(JSONObject req) throws Exception {
		String account = req.getString("account");
		String stored = passwords.get(account);
		JSONObject res = new JSONObject();
		if (stored == null) {
			return res.put("result", "102").toString();
		}
		if (!sha256(stored).equals(req.getString("password"))) {
			return res.put("result", "103").toString();
		}
		String id = ids.get(account);
		return res.put("result", "1").put("key", "key" + id).put("user_id", id)
				.put("region_domain", "cn").put("maxauth", "auth" + id).toString();
	}

	private String query(String body) throws Exception {
		String data = URLDecoder.decode(body.substring("data=".length()), "UTF-8");
		byte[] wrapped = Base64.getDecoder().decode(data);
		int head = "ENC:1\r\n\r\n".length();
		Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec("AES_KEY_16_BYTES".getBytes(), "AES"));
		String json = new String(cipher.doFinal(wrapped, head, wrapped.length - head), "UTF-8").trim();
		String userId = String.valueOf(new JSONObject(json).getInt("user_id"));
		String account = "";
		for (Map.Entry<String, String> e : ids.entrySet()) {
			if (e.getValue().equals(userId)) {
				account = e.getKey();
			}
		}
		String avatar = avatars.get(userId);
		return new JSONObject().put("Nickname", account).put("UpdateTime", "0").put("AvatarURL", avatar == null ? "" : avatar)
				.put("Point", "0").put("Grade", "1").put("OnlineTime", "0").toString();
	}

	private String register(Map<String, String> f) throws Exception {
		JSONObject res = new JSONObject();
		// the older register screen posts email, password, app and device without an account type
		String account = "mobile".equals(f.get("accounttype")) ? f.get("mobile") : f.get("email");
		String msg;
		if ("mobile".equals(f.get("accounttype")) && (account == null || !f.get("mobilecode").equals(codes.get(account)))) {
			msg = "mobilecode_error";
		} else if ("mobile".equals(f.get("accounttype")) && (f.get("country") == null || f.get("country").length() == 0)) {
			msg = "county_error";
		} else if (account == null || (!"mobile".equals(f.get("accounttype")) && !account.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"))) {
			msg = "email_error";
		} else if (f.get("password") == null || f.get("password").length() < 6) {
			msg = "password_error";
		} else if (passwords.containsKey(account)) {
			msg = "email_exist";
		} else {
			addAccount(account, f.get("password"));
			return res.put("code", 0).put("msg", "ok").toString();
		}
		return res.put("code", 1).put("msg", msg).toString();
	}

	private int version(String userId) {
		Integer v = versions.get(userId);
		return v == null ? 0 : v;
	}

	private static byte[] deflate(byte[] data) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		DeflaterOutputStream d = new DeflaterOutputStream(out);
		d.write(data);
		d.close();
		return out.toByteArray();
	}

	private static byte[] inflate(byte[] data) throws IOException {
		InflaterInputStream in = new InflaterInputStream(new ByteArrayInputStream(data));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	private static Map<String, String> form(String body) throws Exception {
		Map<String, String> m = new HashMap<String, String>();
		for (String kv : body.split("&")) {
			int i = kv.indexOf('=');
			if (i > 0) {
				m.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
			}
		}
		return m;
	}

	private static String sha256(String s) throws Exception {
		byte[] d = MessageDigest.getInstance("SHA-256").digest(s.getBytes());
		StringBuilder sb = new StringBuilder();
		for (byte b : d) {
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}
}
