/*
 * Sends a face identity check to the /face/identity endpoint and reports the outcome to a Handler.
 * autofitIdentify signs with NetUtils.md5 of a JSON-style text listing app_id, id_num and name in
 * that fixed order, plus the DATA_URL_SIGN suffix. It then posts the form and sends one Message:
 * HANDLER_MSG_FLAG_OK with the parsed result in obj, or HANDLER_MSG_FLAG_ERROR.
 */
package com.sz.velderen;

import http.request.params.RequestParams;

import android.os.Handler;
import android.os.Message;

public class CommonNetInterface {
	private static final String TAG = CommonNetInterface.class.getSimpleName();
	private static CommonNetInterface commonNetInterface;
	private static long httpClient;

	/**
	 * 认证算法API/face/identity
	 */
	public static void autofitIdentify(final Handler handler, String name, String idNum, String imgCode){
		String signText;
		signText = "{\"app_id\":\"" + "YOUR_APP_ID" + "\",\"id_num\":\"" + idNum + "\",\"name\":\"" + name + "\"}";
		signText = signText + Constants.DATA_URL_SIGN;

		String md5 = NetUtils.md5(signText);
		RequestParams params = new RequestParams();
		params.put("app_id", "YOUR_APP_ID");
		params.put("name", name);
		params.put("id_num", idNum);
		params.put("img_code", imgCode);
		params.put("sign", md5);

		String resout =  NetUtils.doPost(Constants.DATA_URL_UPDATE_IDENTIY_PROVIDE_KEY, params);

		int stutas = 0;
		Message msg = new Message();
		// An empty reply or "500" counts as failure; a status parse exception leaves stutas at 0,
		// which also ends in ERROR.
		if(!"".equals(resout) && !"500".equals(resout)){
			try {
				stutas = ParserUtils.parseJsonForStutas(resout);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (stutas == 200) {
				try {
					int result = ParserUtils.parseJsonForIdentity(resout);
					if (result != -1){
						msg.obj = result;
						msg.what = Constants.HANDLER_MSG_FLAG_OK;
					}else{
						msg.what = Constants.HANDLER_MSG_FLAG_ERROR;								
					}
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = Constants.HANDLER_MSG_FLAG_ERROR;
				} 
			}else{
				msg.what = Constants.HANDLER_MSG_FLAG_ERROR;								
			}
		}else{
			msg.what = Constants.HANDLER_MSG_FLAG_ERROR;								
		}
		handler.sendMessage(msg);
	}
}
