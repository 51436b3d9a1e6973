package com.sz.velderen;

import d.a.b.b.c.h;
import d.a.b.b.f_2;
import d.a.b.b.j;
import d.a.b.e.a.a.d_2;
import d.a.b.e.a.a.e;
import d.a.b.e.a.g;
import d.a.b.f.b.k;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

import org.apache.http.HttpEntity;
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
	 * Sends a multipart POST: each text value as a UTF-8 part, each file under its map key. Both
	 * maps must be non-null. Returns the body on 200, else "Error Response: " plus the status
	 * line.
	 */
	public static String postRequest(String url, Map<String, String> rawParams, Map<String, File> files)
	{
		j httpClient = new k();
		httpClient.a().setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
		//连接超时
		httpClient.a().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 5000);
		//读取超时
		httpClient.a().setParameter(CoreConnectionPNames.SO_TIMEOUT, 60000);


		h post = new h(url);
		g params = new g();
		for (Map.Entry<String, String> entry : rawParams.entrySet()) {
			e param = new e(entry.getValue(), Charset.forName("UTF-8"));
			params.a(entry.getKey(), param);
		}

		for (String fileName : files.keySet()) {
			d_2 file = new d_2(files.get(fileName));
			params.a(fileName, file);
		}

		System.out.println("file length----->" + params.getContentLength());
		post.setEntity(params);
		
		HttpResponse response = httpClient.a(post);
		String responseText = null;
		if (response.getStatusLine().getStatusCode() == 200) {
			responseText = EntityUtils.toString(response.getEntity());
		} else {
			// handle error
			responseText = "Error Response: "+response.getStatusLine().toString();
		}
		
		// Runs only after the body has been read into responseText.
		httpClient.b().b();
		return responseText;
	}

	/**
	 * Posts the JSON text as a UTF-8 application/json body. Returns the body on 200 and the status
	 * code as text otherwise. Returns "" after a caught checked exception. RuntimeExceptions are
	 * wrapped and rethrown.
	 */
	public static String doPost(String apiUrl, a.a.b.g json) {
		j httpClient = new k();
		h httpPost = new h(apiUrl);
		String result = "";
		
		try {
			httpPost.addHeader("Content-Type", "application/json");
			httpPost.setEntity(new StringEntity(json.toString(), HTTP.UTF_8));
			HttpResponse response;
			response = httpClient.a(httpPost);
			
			if (response.getStatusLine().getStatusCode() == 200) {
				result = EntityUtils.toString(response.getEntity());
				System.out.println("=====返回数据===success===");
			} else {
				result = response.getStatusLine().getStatusCode() + "";
				// Logging reads the error entity, so it cannot be read again.
				System.out.println(EntityUtils.toString(response.getEntity()) + "=====返回数据===fail=111111==" + response.getStatusLine().getStatusCode() + "---" + response.getEntity());
			}
			
		} catch (RuntimeException e) {
			throw new RuntimeException(e);
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		} catch (f_2 e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return result;
	}

	/**
	 * When bool is set, sends "BEARER " plus the stored user_token, or an empty token if none is
	 * stored. A non-200 reply returns the numeric status as text. Every exception is rethrown as
	 * RuntimeException.
	 */
	public static String doPostFace( String entityUrl, Map<String, String> rawParams, boolean bool, Map<String, File> files) {
		k httpClient = new k();
		h httpPost = new h(entityUrl);
		if (bool) {
			httpPost.addHeader("Authorization", "BEARER " + AndroidSharedPreferences.getString("user_token",""));
		}
		System.out.println(entityUrl + "========doPost=======:");
		String response = null;
		
		try {
			httpClient.a().setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
			//连接超时
			httpClient.a().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 5000);
			//读取超时
			httpClient.a().setParameter(CoreConnectionPNames.SO_TIMEOUT, 60000);

			g params = new g();
			for (Map.Entry<String, String> entry : rawParams.entrySet()) {
				e param = new e(entry.getValue(), Charset.forName("UTF-8"));
				params.a(entry.getKey(), param);
				System.out.println(entry.getKey() + "========doPost=======:" + param);
			}

			for (String fileName : files.keySet()) {
				d_2 file = new d_2(files.get(fileName));
				params.a(fileName, file);
			}

			httpPost.setEntity(params);
			HttpResponse httpResponse = httpClient.a(httpPost);
			
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				HttpEntity httpEntity = httpResponse.getEntity();
				response = EntityUtils.toString(httpEntity);
			} else {
				response = httpResponse.getStatusLine().getStatusCode() + "";
				System.out.println("=====返回数据===fail===" + httpResponse.getStatusLine().getStatusCode() + "---" + httpResponse.getEntity());
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return response;

	}
	
	public static String md5(String string){
		byte[] hash;
		try {
			// MD5 and UTF-8 are required on every Java platform, so these catches are not expected
			// to run.
			hash = MessageDigest.getInstance("MD5").digest(string.getBytes("UTF-8"));
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException("Huh, MD5 should be supported?", e);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException("Huh, UTF-8 should be supported?", e);
		}

		StringBuilder hex = new StringBuilder(hash.length * 2);
		for (byte b : hash) {
			// Pads bytes below 0x10 so the hex stays 32 characters. For example, 0x0A gives "0a",
			// not "a".
			if ((b & 0xFF) < 0x10) hex.append("0");
			hex.append(Integer.toHexString(b & 0xFF));
		}
		return hex.toString();
	}
}
