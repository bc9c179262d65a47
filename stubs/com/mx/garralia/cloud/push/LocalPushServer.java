package com.mx.garralia.cloud.push;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stands in for the vendor's push server (ws://push-s...): a WebSocket server on 127.0.0.1 that keeps
 * every message a client sends, answers a ClientBinding with ResultNotify {code:0}, remembers which
 * user each connection bound, and hands a SyncMessage (dsnd/usnd/dmgt/tbsc) to the bound clients of
 * a user. Point PushClient.serverUrl at url(). The file-sync and transfer stand-ins hand what was sent
 * for another device or a contact to the shared server (handOver); what was sent for another device
 * while no client of the user was bound is kept for the transfer server's offline messages (kept).
 */
public final class LocalPushServer extends WebSocketServer {
	public final List<String> received = Collections.synchronizedList(new ArrayList<String>());
	private final Map<WebSocket, String> users = new ConcurrentHashMap<WebSocket, String>();

	private static LocalPushServer shared;
	private static final Map<String, List<String>> kept = new ConcurrentHashMap<String, List<String>>();

	/** One server for the whole test run: PushClient is a singleton that keeps the address it first got. */
	public static synchronized LocalPushServer shared() throws InterruptedException {
		if (shared == null) {
			shared = new LocalPushServer();
			shared.start();
			while (shared.getPort() == 0)
				Thread.sleep(10);
		}
		return shared;
	}

	public LocalPushServer() {
		super(new InetSocketAddress("127.0.0.1", 0));
		setReuseAddr(true);
	}

	public String url() {
		return "ws://127.0.0.1:" + getPort();
	}

	@Override
	public void onOpen(WebSocket conn, ClientHandshake handshake) {
	}

	@Override
	public void onClose(WebSocket conn, int code, String reason, boolean remote) {
		users.remove(conn);
	}

	@Override
	public void onMessage(WebSocket conn, String message) {
		received.add(message);
		try {
			JSONObject json = new JSONObject(message);
			if ("ClientBinding".equals(json.optString("protocol"))) {
				String userId = json.getJSONObject("data").getJSONArray("client_list").getJSONObject(0).getString("user_id");
				if ("0".equals(userId)) {
					users.remove(conn);
				} else {
					users.put(conn, userId);
				}
				conn.send("{\"protocol\":\"ResultNotify\",\"version\":2,\"data\":{\"request\":\"ClientBinding\",\"code\":\"0\",\"description\":\"ok\"}}");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/** Sends a SyncMessage of app appId carrying message (a JSON text) to every client bound for userId. */
	public int push(String userId, String appId, String message) throws JSONException {
		JSONObject data = new JSONObject();
		data.put("user_id", userId);
		data.put("app_id", appId);
		data.put("message", message);
		JSONObject json = new JSONObject();
		json.put("protocol", "SyncMessage");
		json.put("version", 2);
		json.put("data", data);
		int n = 0;
		for (Map.Entry<WebSocket, String> e : users.entrySet()) {
			if (e.getValue().equals(userId)) {
				e.getKey().send(json.toString());
				n++;
			}
		}
		return n;
	}

	/** Pushes through the shared server, if one runs (LocalFileSync after a dsnd upload, LocalServiceServer after a usnd hand-over). */
	public static void handOver(String userId, String appId, String message) {
		LocalPushServer server;
		synchronized (LocalPushServer.class) {
			server = shared;
		}
		try {
			if ((server == null || server.push(userId, appId, message) == 0) && "dsnd".equals(appId))
				kept(userId).add(message);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/** The dsnd messages handOver kept for userId while no client of it was bound; the transfer server (LocalServiceServer) answers them as offline messages. */
	public static synchronized List<String> kept(String userId) {
		if (!kept.containsKey(userId))
			kept.put(userId, Collections.synchronizedList(new ArrayList<String>()));
		return kept.get(userId);
	}

	/** Whether some client has bound for userId. */
	public boolean isBound(String userId) {
		return users.containsValue(userId);
	}

	@Override
	public void onError(WebSocket conn, Exception ex) {
		ex.printStackTrace();
	}

	@Override
	public void onStart() {
	}
}
