/*
 * Holds shared constants: the server endpoint, the suffix mixed into request signatures, the
 * preference keys used by AndroidSharedPreferences, and the what codes posted to Handlers. The JVM
 * system properties velderen.url_ip and velderen.url_port can override the host and port, read
 * once when the class loads.
 */
package com.sz.velderen;

public class Constants {

	public static final String SENDBROADCAST_ACTION_NAME = "com.sz.velderen.identity.interface.data";
	/**
	 * Read once at class load, so a later System.setProperty does not change the endpoint.
	 */
	public static final String URL_IP = System.getProperty("velderen.url_ip", "http://203.0.113.10");
	/**
	 * Integer.getInteger falls back to 9000 when the property is missing or not a number. With
	 * velderen.url_port=8080, the identity endpoint becomes URL_IP + ":8080/face/identity".
	 */
	public static final int URL_PORT = Integer.getInteger("velderen.url_port", 9000);
	public static final String URL_COMMON = URL_IP + ":" + URL_PORT;

	public static final String DATA_URL_UPDATE_IDENTIY_PROVIDE_KEY = URL_COMMON + "/face/identity";

	/**
	 * CommonNetInterface appends this after the signed text before hashing, so changing it changes
	 * every sign sent.
	 */
	public final static String DATA_URL_SIGN = "+YOUR_SIGN_SECRET";

	/**
	 * Each key must keep a distinct value, because AndroidSharedPreferences.putString uses them as
	 * switch case labels and a duplicate stops compilation. Renaming one leaves values stored
	 * under the old name unread.
	 */
	public final static String DATA_SAVA_USERINFO_NAME = "user_name";
	public final static String DATA_SAVA_USERINFO_IDNUM = "user_idNum";
	public final static String DATA_SAVA_USERINFO_PHONE = "user_phone";
	public final static String DATA_SAVA_USERINFO_PWD = "user_pwd";
	public final static String DATA_SAVA_USERINFO_UID = "user_uid";
	public final static String DATA_SAVA_USERINFO_TOKEN = "user_token";
	public final static String DATA_SAVA_USERINFO_SIGN = "user_sign";

	public final static String DATA_SAVA_USERINFO_LOCK_STUTAS = "user_lock_stutas";
	public final static String DATA_SAVA_USERINFO_LOCK_V = "user_lock_v";
	public final static String DATA_SAVA_USERINFO_LOCK_ACK = "user_lock_ack";
	public final static String DATA_SAVA_USERINFO_APP_ID = "user_app_id";
	public final static String DATA_SAVA_USERINFO_LOCK_ID = "user_lock_id";
	public final static String DATA_SAVA_USERINFO_MAC = "user_mac";

	public final static String DATA_SAVA_USERINFO_PRIVATE = "user_private";
	public final static String DATA_SAVA_USERINFO_SECRET = "user_secret";
	public final static String DATA_SAVA_USERINFO_TEMP = "user_temp";
	public final static String DATA_SAVA_USERINFO_SEQ = "user_seq";
	public final static String DATA_SAVA_USERINFO_ACTIVE = "user_active";

	public final static String DATA_SAVA_USERINFO_TEST_PWD = "user_test_pwd";

	public final static String DATA_SAVA_USERINFO_IS_INIT = "user_is_init";
	public final static String DATA_SAVA_USERINFO_IS_BIND = "user_is_bind";
	public final static String DATA_SAVA_USERINFO_ADDRESS = "user_address";
	public final static String DATA_SAVA_USERINFO_KEY1 = "user_key1";
	public final static String DATA_SAVA_USERINFO_KEY2 = "user_key2";

	public final static int DATA_SAVA_MAX_NUM = 7;

	// 蓝牙相关
	public static final int ACTION_UPDATE_BLUE_INFO = 1;

	// 线程处理完毕后，将处理好的数据发送到handler
	public static final int HANDLER_MSG_FLAG_OK = 10000;
	public static final int HANDLER_MSG_FLAG_ERROR = 10001;
	/**
	 * The codes run from 10000 to 10019, one apart; a Handler can tell messages apart by msg.what
	 * only while they stay distinct.
	 */
	public static final int HANDLER_MSG_FLAG_TOKEN_ERROR = 10002;
	public static final int HANDLER_MSG_FLAG_DIALOG_DISMESS = 10003;
	public static final int HANDLER_MSG_FLAG_REV_DATA = 10004;
	public static final int HANDLER_MSG_FLAG_SEND = 10005;
	public static final int HANDLER_MSG_ERROR = 10006;
	public static final int HANDLER_MSG_FLAG_SEND_AGAIN = 10007;
	public static final int HANDLER_MSG_FLAG_INIT_OK = 10008;
	public static final int HANDLER_MSG_FLAG_INIT_ERROR = 10009;
	public static final int HANDLER_MSG_FLAG_OPEN_LOCK = 10010;
	public static final int HANDLER_MSG_FLAG_INIT_FORCE = 10011;
	public static final int HANDLER_MSG_FLAG_CLEAR = 10012;
	public static final int HANDLER_MSG_FLAG_OK_INIT = 10013;
	public static final int HANDLER_MSG_FLAG_OK_SHOW = 10014;
	public static final int HANDLER_MSG_FLAG_MG_MAIN = 10015;
	public static final int HANDLER_MSG_FLAG_MG_HYPO = 10016;
	public static final int HANDLER_MSG_FLAG_NO_CONTENT = 10017;
	public static final int HANDLER_MSG_FLAG_BIND_OK = 10018;
	public static final int HANDLER_MSG_FLAG_UNBIND_OK = 10019;
}
