package com.mx.garralia.net;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Hashtable;

public final class QueryParser {

	/** Puts each name=value of a query string into out, decoded. */
	public static void parse(String query, Hashtable out) {
		if (query == null) {
			return;
		}
		for (String pair : query.split("&")) {
			if (pair.length() == 0) {
				continue;
			}
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			try {
				out.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
			} catch (Exception e) {
				out.put(name, value);
			}
		}
	}

	/** Whether the host serves a site for phones (m., wap., 3g., mobile.). */
	public static boolean isMobileHost(String host) {
		if (host == null) {
			return false;
		}
		String h = host.toLowerCase();
		return h.startsWith("m.") || h.startsWith("wap.") || h.startsWith("3g.") || h.startsWith("mobile.");
	}

	/** Saves url to path (under dir when dir is given); true on success. */
	public static boolean downloadFile(String url, String path, String dir) {
		File file = dir == null ? new File(path) : new File(dir, path);
		try {
			HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
			if (con.getResponseCode() >= 400) {
				con.disconnect();
				return false;
			}
			if (file.getParentFile() != null) {
				file.getParentFile().mkdirs();
			}
			InputStream is = con.getInputStream();
			OutputStream os = new FileOutputStream(file);
			byte[] buf = new byte[8192];
			int n;
			while ((n = is.read(buf)) > 0) {
				os.write(buf, 0, n);
			}
			os.close();
			is.close();
			con.disconnect();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	public static boolean download(String url, String path, String dir) {
		return downloadFile(url, path, dir);
	}

	/** The body of url as text, null on failure. */
	public static String fetchText(String url) {
		try {
			HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
			if (con.getResponseCode() >= 400) {
				con.disconnect();
				return null;
			}
			InputStream is = con.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = is.read(buf)) > 0) {
				bos.write(buf, 0, n);
			}
			is.close();
			con.disconnect();
			return bos.toString("UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
