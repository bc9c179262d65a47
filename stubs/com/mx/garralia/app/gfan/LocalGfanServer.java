package com.mx.garralia.app.gfan;

import com.gfan.demo.TEA;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Stands in for the Gfan market API (api.gfan.com/market/api/...): an HTTP server on 127.0.0.1,
 * reached as the device's HTTP proxy (set http.proxyHost/http.proxyPort to host()/port()).
 * It decrypts each request as XmlRequestGfan sends it (base64 of TEA-encrypted gzip XML), records
 * the request XML, and answers with the XML given for the API name (last path segment), encrypted
 * the same way; an API with no answer gets 500. A GET fetches a file given to file(). It sells nothing: paid items are answered unpaid.
 */
public final class LocalGfanServer {
	private static final byte[] KEY = "mappn_aoyou_2011".getBytes();
	private final HttpServer server;
	private final Map<String, String> answers = new ConcurrentHashMap<String, String>();
	private final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();
	/** "api: request xml" of every request received. */
	public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

	public LocalGfanServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				String path = ex.getRequestURI().getPath();
				String api = path.substring(path.lastIndexOf('/') + 1);
				if ("GET".equals(ex.getRequestMethod())) {
					byte[] file = files.get(api);
					ex.sendResponseHeaders(file == null ? 404 : 200, file == null ? -1 : file.length);
					if (file != null) ex.getResponseBody().write(file);
					ex.close();
					return;
				}
				byte[] body = readAll(ex.getRequestBody());
				String xml = new String(unpack(Base64.getDecoder().decode(body)), "UTF-8");
				requests.add(api + ": " + xml);
				String answer = answers.get(api);
				byte[] out = answer == null ? new byte[0] : Base64.getEncoder().encode(pack(answer.getBytes("UTF-8")));
				ex.sendResponseHeaders(answer == null ? 500 : 200, out.length == 0 ? -1 : out.length);
				OutputStream os = ex.getResponseBody();
				os.write(out);
				os.close();
			}
		});
		server.start();
	}

	/** Answer requests to the API named (e.g. "getCategory") with this XML. */
	public void answer(String api, String xml) {
		answers.put(api, xml);
	}

	/** Serve these bytes to a GET of http://host():port()/name (a package the market hands out). */
	public void file(String name, byte[] data) {
		files.put(name, data);
	}

	public String host() {
		return "127.0.0.1";
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private static byte[] pack(byte[] data) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		GZIPOutputStream gz = new GZIPOutputStream(bos);
		gz.write(data);
		gz.close();
		return new TEA().encrypt(bos.toByteArray(), KEY);
	}

	private static byte[] unpack(byte[] data) throws IOException {
		return readAll(new GZIPInputStream(new ByteArrayInputStream(new TEA().decrypt(data, KEY))));
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) > 0) {
			bos.write(buf, 0, n);
		}
		return bos.toByteArray();
	}
}
