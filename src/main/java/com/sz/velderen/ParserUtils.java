/*
 * Static readers for JSON replies: the integer "code", the "desc" text, and a similarity score
 * taken from "data". Each parses the whole string and, on JSONException, logs it and falls back to
 * -1 or "". Numbers are read through getString and Integer.parseInt, so a non-numeric value throws
 * NumberFormatException, which these methods do not catch.
 */
package com.sz.velderen;

import org.json.JSONException;
import org.json.JSONObject;

public class ParserUtils {

	/**
	 * 解析JSON中的状态码
	 * @param json
	 * @return
	 */
	public static int parseJsonForStutas(String json){
		int result = -1;
		
		try {
			JSONObject jsonBean = new JSONObject(json);
			result = Integer.parseInt(jsonBean.getString("code").toString());
			
		} catch (JSONException e) {
			System.out.println("====parseJsonForStutas Json parse error");
			e.printStackTrace();
		}
		
		return result;
	}
	
	static int similarity = 0;
	/**
	 * 解析JSON中的状态码描述
	 * @param json
	 * @return
	 */
	public static String parseJsonForDesc(String json){
		String result = "";
		
		try {
			JSONObject jsonBean = new JSONObject(json);
			result = jsonBean.getString("desc");
		} catch (JSONException e) {
			System.out.println("====parseJsonForStutas Json parse error");
			e.printStackTrace();
		}
		
		return result;
	}
	
	/**
	 * 返回相似度；校验未通过时返回-1，无法解析data时返回状态码
	 * @param json
	 * @return
	 */
	public static int parseJsonForIdentity(String json){
		int result = -1;
		
		try {
			// Example trace: with code "0" and data holding validate_result "1" and similarity
			// "87", the result is 87. With validate_result "0", the result is -1. With no "data"
			// key, the result is 0, the code.
			JSONObject jsonBean = new JSONObject(json);
			result = Integer.parseInt(jsonBean.getString("code").toString());
			
			// getJSONObject throws JSONException when "data" is absent, so the code stored just
			// above is what gets returned.
			JSONObject dataBean = new JSONObject(json).getJSONObject("data");
			if(dataBean != null){
				if(Integer.parseInt(dataBean.getString("validate_result").toString()) == 1)
					result = Integer.parseInt(dataBean.getString("similarity").toString());
				else
					result = -1;
			}
		} catch (JSONException e) {
			System.out.println("====parseJsonForStutas Json parse error");
			e.printStackTrace();
		}
		
		return result;
	}

}
