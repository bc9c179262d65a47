package com.mx.garralia.service;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stands in for the vendor's servers (update/config with the resources it lists, vote, feedback,
 * statistics upload): an HTTP server on 127.0.0.1 that answers each path with the document it was
 * given and records every request (method, path with query, body). Point the code's URL fields
 * (AppConfig.updateUrl, voteUrl, voteStatusUrl, feedbackUrl, StatisticsManager.uploadUrl) at url(path).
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
		byte[] doc = documents.get(exchange.getRequestURI().toString());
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
