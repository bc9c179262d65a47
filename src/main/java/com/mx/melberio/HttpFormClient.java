/*
 * Static HTTP helpers. One reads a whole file and returns it Base64-encoded. The other posts a
 * list of name-value pairs as a UTF-8 form with the Apache client, routes through a fixed proxy
 * when NetworkUtil reports a cmwap network, and returns the response body.
 */
package com.mx.melberio;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

import com.mx.calnovan.Base64Util;
import com.mx.bratania.HttpConnectionFactory;
import com.mx.bratania.NetworkUtil;

/**
 * Http请求方法封装类，做form提交。
 */


public final class HttpFormClient {

	public final static String readFileText(String filePath) {

		FileInputStream fis = null;
		byte buffer[] = null;

		try {
			// A missing file returns null before anything is read.
			fis = new FileInputStream(filePath);
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
			return null;
		}

		try {
			// The buffer is sized from available() and filled by a single read, then
			// Base64-encoded after the stream is closed.
			buffer = new byte[fis.available()];
			fis.read(buffer);
		} catch (IOException e) {
			e.printStackTrace();
		}

		try {
			fis.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return new String(Base64Util.encode(buffer));
	}

	/**
	 * params must hold NameValuePair items, as UrlEncodedFormEntity requires. Any exception,
	 * including a failed connection, is logged and yields an empty string rather than null.
	 */
	public final static String postForm(String urlStr, List params) {

		String result = "";

		// 根据服务器的地址，创建Http 请求
		HttpPost httpPost = new HttpPost(urlStr);

		// 设置http头
		httpPost.setHeader("Content-Type",
		"application/x-www-form-urlencoded");

		// 构建http实体
		UrlEncodedFormEntity postPrams = null;
		try {
			// 指定字符编码格式为 UTF-8
			postPrams = new UrlEncodedFormEntity(params, "UTF-8");

			// 将请求参数设置入http请求对象中
			httpPost.setEntity(postPrams);

			HttpParams httpParams = null;

			String info = null;

			new HttpConnectionFactory();

			HttpClient httpClient = new DefaultHttpClient();

			// The branches differ only in the proxy setting; execution and body reading are the
			// same. The context comes from AppConfig, so its init must already have run.
			if (NetworkUtil
					.isCmwapNetwork(AppConfig.getInstance().getContext())) {
				// 代理

				HttpHost httpProxy = new HttpHost("10.0.0.172", 80);

				httpParams = httpClient.getParams();

				httpParams.setParameter(ConnRoutePNames.DEFAULT_PROXY,
						httpProxy);

				HttpResponse httpReponse = httpClient.execute(httpPost);

				HttpEntity entity = httpReponse.getEntity();

				info = EntityUtils.toString(entity);

			} else { // 直连

				HttpResponse httpReponse = httpClient.execute(httpPost);

				HttpEntity entity = httpReponse.getEntity();

				info = EntityUtils.toString(entity);
			}

			result = info;

		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}


}//class HttpFormClient
