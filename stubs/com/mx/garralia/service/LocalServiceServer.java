package com.mx.garralia.service;

import com.mx.garralia.cloud.filesync.LocalFileSync;
import com.mx.garralia.cloud.push.LocalPushServer;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stands in for the vendor's servers (update/config with the resources it lists, vote, feedback,
 * statistics upload): an HTTP server on 127.0.0.1 that answers each path with the document it was
 * given and records every request (method, path with query, body). Point the code's URL fields
 * (AppConfig.updateUrl, voteUrl, voteStatusUrl, feedbackUrl, StatisticsManager.uploadUrl) at url(path).
 * It is also the device server (CloudDeviceManager.deviceUrl at url("/device/")): bind/USER keeps the
 * device for the user, status/USER answers the user's devices, or result 20 for a device not bound;
 * and the transfer server (MxFileTransfer.transferUrl at url("/transfile/")): an action=usnd hand-over
 * goes as a usnd push (LocalPushServer.handOver) to the contacts that accounts names, with a link to
 * the uploaded content, which GET /usnd/USER/PATH serves from LocalFileSync.root; device (action=get)
 * answers once what LocalPushServer kept for the user's devices while none was bound (offline messages).
 * It is also the contacts server (MxCloudSendActivity.contactsUrl at url("/contacts/sendfile/get")):
 * it answers the contacts the user has handed files to through the transfer server, with how often.
 */
public final class LocalServiceServer {
	public static final class Request {
		public final String method;
		public final String uri;
		public final byte[] body;

		Request(String method, String uri, byte[] body) {
			this.method = method;
			this.uri = uri;
			this.body = body;
		}

		public String bodyText() {
			return new String(body);
		}
	}

	private final HttpServer server;
	private final Map<String, byte[]> documents = new ConcurrentHashMap<String, byte[]>();
	private final List<Request> requests = Collections.synchronizedList(new ArrayList<Request>());
	private final Map<String, Map<String, JSONObject>> devices = new ConcurrentHashMap<String, Map<String, JSONObject>>();
	/** The transfer server's users: account (e-mail or phone) -> user id. */
	public final Map<String, String> accounts = new ConcurrentHashMap<String, String>();
	/** What the contacts server keeps: user id -> contact sent to (usnd hand-overs) -> how many times. */
	private final Map<String, Map<String, Integer>> sentTo = new ConcurrentHashMap<String, Map<String, Integer>>();

	public LocalServiceServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				answer(exchange);
			}
		});
		server.start();
	}

	void answer(HttpExchange exchange) throws IOException {
		InputStream in = exchange.getRequestBody();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) != -1) {
			body.write(buffer, 0, n);
		}
		requests.add(new Request(exchange.getRequestMethod(), exchange.getRequestURI().toString(), body.toByteArray()));
		String path = exchange.getRequestURI().getPath();
		byte[] doc = documents.get(exchange.getRequestURI().toString());
		try {
			if (path.contains("/device/bind/") || path.contains("/device/status/")) {
				doc = device(path, new JSONObject(body.toString())).getBytes();
			} else if (path.startsWith("/usnd/")) {
				doc = Files.readAllBytes(new File(LocalFileSync.root, path.substring(6).replaceFirst("/", "/usnd/")).toPath());
			} else if (body.toString().startsWith("action=usnd&")) {
				handOver(body.toString());
			} else if (body.toString().startsWith("action=get&") && path.endsWith("/transfile/device")) {
				doc = offline(form(body.toString()).get("user")).getBytes();
			} else if (path.endsWith("/contacts/sendfile/get")) {
				doc = contacts(new JSONObject(body.toString()).getString("user_id")).getBytes();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (doc == null) {
			doc = documents.get(exchange.getRequestURI().getPath());
		}
		if (doc == null && "POST".equals(exchange.getRequestMethod())) {
			doc = new byte[0];
		}
		if (doc == null) {
			exchange.sendResponseHeaders(404, -1);
		} else {
			exchange.sendResponseHeaders(200, doc.length == 0 ? -1 : doc.length);
			OutputStream out = exchange.getResponseBody();
			out.write(doc);
			out.close();
		}
		exchange.close();
	}

	private String device(String path, JSONObject sent) throws JSONException {
		String user = path.substring(path.lastIndexOf('/') + 1);
		if (!devices.containsKey(user)) {
			devices.put(user, new ConcurrentHashMap<String, JSONObject>());
		}
		Map<String, JSONObject> bound = devices.get(user);
		String id = sent.getString("device_id");
		if (path.contains("/bind/")) {
			JSONObject old = bound.get(id);
			String now = String.valueOf(System.currentTimeMillis() / 1000);
			for (String field : new String[] { "device_name", "device_resolution", "device_type", "language", "os_version", "device_ip", "client_version" }) {
				sent.put(field, sent.optString(field));
			}
			sent.remove("key");
			sent.put("bind_time", old == null ? now : old.getString("bind_time"));
			sent.put("last_login_time", now);
			sent.put("login_count", String.valueOf(old == null ? 1 : Integer.parseInt(old.getString("login_count")) + 1));
			bound.put(id, sent);
			return sent.toString();
		}
		if (!bound.containsKey(id)) {
			return "{\"result\":20,\"message\":\"device not bound\"}";
		}
		return new JSONObject().put("device_online", new JSONArray(bound.values())).toString();
	}

	private static Map<String, String> form(String form) throws Exception {
		Map<String, String> sent = new HashMap<String, String>();
		for (String pair : form.split("&")) {
			sent.put(pair.substring(0, pair.indexOf('=')), URLDecoder.decode(pair.substring(pair.indexOf('=') + 1), "UTF-8"));
		}
		return sent;
	}

	private void handOver(String form) throws Exception {
		Map<String, String> sent = form(form);
		JSONObject message = new JSONObject();
		message.put("action", "send");
		message.put("type", sent.get("type"));
		message.put("nickname", sent.get("nickname"));
		message.put("message", sent.get("message"));
		message.put("link", url("/usnd/" + sent.get("user") + sent.get("path") + "?"));
		JSONArray contacts = new JSONArray(sent.get("contacts"));
		if (!sentTo.containsKey(sent.get("user"))) {
			sentTo.put(sent.get("user"), new ConcurrentHashMap<String, Integer>());
		}
		Map<String, Integer> counts = sentTo.get(sent.get("user"));
		for (int i = 0; i < contacts.length(); i++) {
			counts.put(contacts.getString(i), counts.containsKey(contacts.getString(i)) ? counts.get(contacts.getString(i)) + 1 : 1);
			if (accounts.containsKey(contacts.getString(i))) {
				LocalPushServer.handOver(accounts.get(contacts.getString(i)), "usnd", message.toString());
			}
		}
	}

	/** The contacts user has sent to, with how often: {"contacts":[{"account":..,"count":..}]}. */
	private String contacts(String user) throws JSONException {
		JSONArray list = new JSONArray();
		Map<String, Integer> counts = sentTo.containsKey(user) ? sentTo.get(user) : new HashMap<String, Integer>();
		for (Map.Entry<String, Integer> e : counts.entrySet()) {
			list.put(new JSONObject().put("account", e.getKey()).put("count", e.getValue()));
		}
		return new JSONObject().put("contacts", list).toString();
	}

	/** What came for user's devices while none was bound (LocalPushServer.kept), handed over once: {"files":[{"path":..,"from":..}]}. */
	private String offline(String user) throws JSONException {
		JSONArray files = new JSONArray();
		List<String> kept = LocalPushServer.kept(user);
		synchronized (kept) {
			for (String message : kept) {
				JSONObject sent = new JSONObject(message);
				files.put(new JSONObject().put("path", sent.getString("path")).put("from", sent.optString("from_device")));
			}
			kept.clear();
		}
		return new JSONObject().put("files", files).toString();
	}

	/** Answers GETs of path (or of this very path and query) with body. */
	public void serve(String path, String body) {
		serve(path, body.getBytes());
	}

	public void serve(String path, byte[] body) {
		documents.put(path, body);
	}

	public String url(String pathAndQuery) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + pathAndQuery;
	}

	public List<Request> requests() {
		synchronized (requests) {
			return new ArrayList<Request>(requests);
		}
	}

	public void stop() {
		server.stop(0);
	}
}
