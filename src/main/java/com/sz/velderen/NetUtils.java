/*
 * Static helpers on the Apache HttpClient: two multipart POST senders, a JSON POST sender and an
 * MD5 hex digest. Each multipart sender turns its string map into UTF-8 text parts and its file
 * map into file parts, both keyed by the map key. Every request creates its own DefaultHttpClient
 * and shuts down its connection manager afterwards, so no connection is reused between calls. The
 * senders report failure in different ways: postRequest lets IOException escape and returns an
 * "Error Response: " text, doPost logs checked exceptions, and doPostFace wraps every exception.
 */
package com.sz.velderen;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.impl.client.DefaultHttpClient;

import http.request.params.RequestParams;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.entity.StringEntity;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class NetUtils
{
	/**
	 * Neither map may be null. A 200 reply returns the body; any other reply returns the status
	 * line with a prefix, such as "Error Response: HTTP/1.1 404 Not Found".
	 */
	public static String postRequest(String url, Map<String, String> rawParams, Map<String, File> files) throws IOException
	{
		HttpClient httpClient = new DefaultHttpClient();
		httpClient.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
		//连接超时
		httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 5000);
		//读取超时
		httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 60000);


		HttpPost post = new HttpPost(url);
		MultipartEntity params = new MultipartEntity();
		for (Map.Entry<String, String> entry : rawParams.entrySet()) {
			// Each value becomes a text part named by its key, encoded as UTF-8.
			StringBody param = new StringBody(entry.getValue(), Charset.forName("UTF-8"));
			params.addPart(entry.getKey(), param);
		}

		for (String fileName : files.keySet()) {
			// The map key becomes the part name. The file's contents are streamed when the entity
			// is sent.
			FileBody file = new FileBody(files.get(fileName));
			params.addPart(fileName, file);
		}

		System.out.println("file length----->" + params.getContentLength());
		post.setEntity(params);
		
		HttpResponse response = httpClient.execute(post);
		String responseText = null;
		if (response.getStatusLine().getStatusCode() == 200) {
			responseText = EntityUtils.toString(response.getEntity());
		} else {
			// handle error
			responseText = "Error Response: "+response.getStatusLine().toString();
		}
		
		// Runs after the body has been read into a string, because shutting down closes the
		// connection the entity would read from.
		httpClient.getConnectionManager().shutdown();
		return responseText;
	}

	/**
	 * The body is json.toString() sent as UTF-8. The method returns "" after a checked exception,
	 * or the numeric status as text on a non-200 reply, such as "500". Runtime exceptions are
	 * rethrown wrapped.
	 */
	public static String doPost(String apiUrl, RequestParams json) {
		HttpClient httpClient = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost(apiUrl);
		String result = "";
		
		try {
			httpPost.addHeader("Content-Type", "application/json");
			httpPost.setEntity(new StringEntity(json.toString(), HTTP.UTF_8));
			HttpResponse response;
			response = httpClient.execute(httpPost);
			
			if (response.getStatusLine().getStatusCode() == 200) {
				result = EntityUtils.toString(response.getEntity());
				System.out.println("=====返回数据===success===");
			} else {
				result = response.getStatusLine().getStatusCode() + "";
				// Reads the error body only to log it; the caller gets just the status code.
				System.out.println(EntityUtils.toString(response.getEntity()) + "=====返回数据===fail=111111==" + response.getStatusLine().getStatusCode() + "---" + response.getEntity());
			}
			
		} catch (RuntimeException e) {
			throw new RuntimeException(e);
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Runs on every path, including after the RuntimeException is rethrown.
			httpClient.getConnectionManager().shutdown();
		}
		
		return result;
	}

	/**
	 * When withToken is set, sends "BEARER " plus the stored user_token, or an empty token if none is
	 * stored. A non-200 reply returns the numeric status as text. Every exception is rethrown as
	 * RuntimeException.
	 */
	public static String doPostFace( String entityUrl, Map<String, String> rawParams, boolean withToken, Map<String, File> files) {
		DefaultHttpClient httpClient = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost(entityUrl);
		if (withToken) {
			httpPost.addHeader("Authorization", "BEARER " + AndroidSharedPreferences.getString(Constants.DATA_SAVA_USERINFO_TOKEN,""));
		}
		System.out.println(entityUrl + "========doPost=======:");
		String response = null;
		
		try {
			// Placed inside the try block, so even a failure while setting up is wrapped by the
			// RuntimeException below.
			httpClient.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
			//连接超时
			httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 5000);
			//读取超时
			httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 60000);

			MultipartEntity params = new MultipartEntity();
			for (Map.Entry<String, String> entry : rawParams.entrySet()) {
				StringBody param = new StringBody(entry.getValue(), Charset.forName("UTF-8"));
				params.addPart(entry.getKey(), param);
				System.out.println(entry.getKey() + "========doPost=======:" + param);
			}

			for (String fileName : files.keySet()) {
				FileBody file = new FileBody(files.get(fileName));
				params.addPart(fileName, file);
			}

			httpPost.setEntity(params);
			HttpResponse httpResponse = httpClient.execute(httpPost);
			
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				response = EntityUtils.toString(httpResponse.getEntity());
			} else {
				response = httpResponse.getStatusLine().getStatusCode() + "";
				System.out.println("=====返回数据===fail===" + httpResponse.getStatusLine().getStatusCode() + "---" + httpResponse.getEntity());
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		} finally {
			// Also runs when the exception is rethrown, so the client is released on every path.
			httpClient.getConnectionManager().shutdown();
		}
		return response;

	}
	
	/**
	 * Hashes the UTF-8 bytes into a 16-byte digest and returns it as 32 lowercase hex characters.
	 */
	public static String md5(String string){
		byte[] hash;
		try {
			hash = MessageDigest.getInstance("MD5").digest(string.getBytes("UTF-8"));
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException("Huh, MD5 should be supported?", e);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException("Huh, UTF-8 should be supported?", e);
		}

		StringBuilder hex = new StringBuilder(hash.length * 2);
		for (byte b : hash) {
			// Masking with 0xFF stops sign extension: byte -1 becomes 255, giving "ff" rather than
			// "ffffffff". Values below 16 get a leading zero, so 0x0A is written as "0a", keeping
			// two characters per byte.
			if ((b & 0xFF) < 0x10) hex.append("0");
			hex.append(Integer.toHexString(b & 0xFF));
		}
		return hex.toString();
	}
}
