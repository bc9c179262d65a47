/*
 * Sends a text body to a server as an HTTP POST and parses the reply as XML. onPreExecute gzips
 * the content string as UTF-8, encrypts the result with TEA using KEY, and Base64-encodes it into
 * mEncryptArray. doTaskInBackground posts those bytes, and on status 200 it reverses the steps
 * (Base64 decode, TEA decrypt, gunzip) and passes the XML to an XmlParser driven by the supplied
 * XmlHandler. onPreExecute must run before the background step, because the body is read from
 * mEncryptArray. tryCancel sets a flag and aborts the stored HttpPost, so a request still in
 * progress ends early.
 */
package com.mx.garralia.app.gfan;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.gfan.demo.TEA;
import com.mx.garralia.MxBrowserProperties;
import com.mx.braretro.MxActivity;
import com.mx.braretro.MxAsyncTaskRequest;
import com.mx.braretro.xmlhandler.XmlHandler;
import com.mx.braretro.xmlhandler.XmlParser;
import com.mx.calnovan.Base64Util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.xmlpull.v1.XmlPullParserException;

public class XmlRequestGfan extends MxAsyncTaskRequest {

	private final static String TAG = "gfan";
	
	private static final byte[] KEY = "mappn_aoyou_2011".getBytes();

	/**
	 * Built from the device manufacturer, SDK version, app version name and code, and a fixed last
	 * field, joined with "/"; buildRequestHeader sends it as User-Agent on every POST.
	 */
	public static final String GFAN_USER_AGERNT = MxBrowserProperties.DEV_MANUFACTURER
			+ "/" + MxBrowserProperties.SDK_VER_STRING + "/" + MxBrowserProperties.VERSION_NAME + "/" + MxBrowserProperties.VERSION_CODE + "/" 
			+ "681";

	private String mUrl;

	private String mContent;

	private Handler mHandler;

	private HttpPost mPost;

	private boolean isCancle;

	XmlHandler mXmlHandler = null;
	
	private byte[] mEncryptArray;
	
	public XmlRequestGfan(MxActivity<?> activity, String url, String Content,
			Handler handler, XmlHandler xmlHandler)
			throws MalformedURLException {

		super(8388629);
		this.mUrl = url;
		this.mContent = Content;
		this.mHandler = handler;
		this.mIgnoreIfExist = false;
		this.mXmlHandler = xmlHandler;
	}

	
	@Override
	protected void onPreExecute() {
		Log.i(TAG, "onPreExecute is working/n " + mContent);
		String posStr = mContent;
		try {
			// 字符串压缩
			ByteArrayOutputStream arrayOutputStream = new ByteArrayOutputStream();
			// The content is compressed before it is encrypted, and the response below is undone
			// in the reverse order.
			GZIPOutputStream gout = new GZIPOutputStream(arrayOutputStream);
			gout.write(posStr.getBytes("UTF-8"));
			gout.flush();
			// close() writes the GZIP trailer, so toByteArray is only read after it; reading
			// earlier would give an incomplete stream.
			gout.close();
			arrayOutputStream.close();

			// 加密压缩过的字符串
			
			byte[] posEncrypt = Base64Util.encode(new TEA().encrypt(
					arrayOutputStream.toByteArray(), KEY));		
			// If compression throws, the exception is only printed and mEncryptArray stays null.
			this.mEncryptArray = posEncrypt;	
			
			
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	@Override
	public void doTaskInBackground() {
		if (mUrl == null || !mUrl.toLowerCase().startsWith("http://")) {
			return;
		}
		
		HttpPost post = null;
		HttpEntity entity = null;
		try {

			post = buildRequest(mUrl, mEncryptArray);
			// Stored so that tryCancel, called from another thread, can abort this request.
			this.mPost = post;
			
			Log.i(TAG, "the task is working: " + mUrl);
			HttpResponse response = GfanHttpManager.executePost(post);

			int statusCode = response.getStatusLine().getStatusCode();
			if (statusCode == 200) {
				Log.i(TAG, "the status code is: " + 200);
				// 获取响应实体对象
				entity = response.getEntity();

				if (entity == null) {
					return;
				}



				InputStream ins = entity.getContent();
				Reader responseReader = new InputStreamReader(ins, "UTF-8");
				StringWriter buffWriter = new StringWriter();
				char[] buf = new char[100];
				int length;

				// 将响应流逐字符输入到字符缓冲流中，然后转换为字符串
				while ((length = responseReader.read(buf)) > 0) {
					buffWriter.write(buf, 0, length);
				}

				buffWriter.close();
				ins.close();
				String responseStr = buffWriter.toString();
				System.out.println(responseStr);
				
				
				// 解密、解压缩
				ByteArrayOutputStream outStream = new ByteArrayOutputStream();
				// The reverse of onPreExecute: Base64 decode, then TEA decrypt with the same KEY;
				// the bytes are gunzipped next.
				byte[] tmp = new TEA().decrypt(Base64Util.decode(responseStr
						.getBytes("utf-8")), KEY);
				outStream.write(tmp);
				GZIPInputStream zIn = new GZIPInputStream(
						new ByteArrayInputStream(outStream.toByteArray()));
				
				ByteArrayOutputStream outStream1 = new ByteArrayOutputStream();
				byte[] buff = new byte[4096];
				int n;
				// read returns -1 at the end of the stream, which stops the loop.
				while ((n = zIn.read(buff)) >= 0) {
					outStream1.write(buff, 0, n);
				}
				
				
				String responseXml = new String(
						outStream1.toByteArray(), "UTF-8");

				Log.i(TAG,"Response xml :"+responseXml);			
				// The parse results reach the caller only through mXmlHandler; this method returns
				// nothing.
				XmlParser parse = new XmlParser(mXmlHandler);
				parse.parse(new ByteArrayInputStream(
						outStream1.toByteArray()));

			} else if (statusCode == 421) {
				Log.e(TAG, "UserAgent 参数不完整");
			} else if (statusCode == 422) {
				Log.e(TAG, "请求xml解析错误");
			} else if (statusCode == 423) {
				Log.e(TAG, "请求xml中参数错误");
			} else if (statusCode == 427) {
				Log.e(TAG, "请求解码错误");
			} else if (statusCode == 500) {
				Log.e(TAG, "server异常");
			} else if (statusCode == 520) {
				Log.e(TAG, "db异常");
			}

		} catch (IOException e) {
			// Only I/O failures notify mHandler, with arg1 8388609. Aborting the request from
			// tryCancel also surfaces here as an IOException, and the isCancle check keeps that
			// case silent.
			if (mHandler != null && isCancle != true) {
				Message mes = mHandler.obtainMessage();
				mes.arg1 = 8388609;
				mes.sendToTarget();
			}
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} finally {
			if (entity != null) {
				try {
					// Releases the entity's content stream in every path where an entity was
					// obtained.
					entity.consumeContent();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	
	private HttpPost buildRequest(String url, byte[] content) {
		HttpPost post = new HttpPost(url);
		buildRequestHeader(post);		
		post.setEntity(new ByteArrayEntity(content));	
		return post;
	}

	
	private void buildRequestHeader(HttpPost post) {
		post.setHeader("Accept","text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8");
		post.setHeader("User-Agent", GFAN_USER_AGERNT);
		post.setHeader("Accept-Charset","ISO-8859-1,utf-8;q=0.7,*;q=0.7");
	}

	@Override
	public boolean tryCancel() {
		// The flag is set before abort() so that the IOException the abort causes in
		// doTaskInBackground is not reported to mHandler.
		isCancle = true;
		if (mPost != null) {
			mPost.abort();
		}
		return super.tryCancel();
	}

}
