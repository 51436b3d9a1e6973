/*
 * Java side of a native networking library: loading the class loads three native libraries, and
 * every method here is implemented in native code. Settings such as the server address, app id and
 * token are set through the object. Each request method takes a client handle from
 * CreateHttpClient and returns a String.
 */
package com.velderen.net;

public class VelderenNet {

	static {
		// Runs once when the class is initialised, loading ssl and curl before kxnet; if any
		// library cannot be loaded, the first use of the class fails with an UnsatisfiedLinkError.
		System.loadLibrary("ssl");
		System.loadLibrary("curl");

		System.loadLibrary("kxnet");
	}
	
	public native void InitLibrary();
	
	public native void UninitLibrary();
	
	/**
	 * Returns an opaque handle as a long; pass it as the client argument of the request methods
	 * and release it with DestroyHttpClient.
	 */
	public native long CreateHttpClient();
	
	/**
	 * Takes a handle from CreateHttpClient; the handle should not be passed to any request method
	 * afterwards.
	 */
	public native void DestroyHttpClient(long client);
	
	public native void SetNetAddress(String netAddr);
	
	public native void SetFaceIdentifyNetAddress(String netAddr);
	
	public native void SetAppId(String appid);
	
	public native void SetToken(String token);
	
	public native String SendCaptcha(long client, 
			String tel, 
			int request_type);
	
	public native String RetrievePassword(long client,
			String tel,
			String password);
	
	public native String UserRegister(long client, 
			String tel, 
			String password);
	
	public native String UserLogin(long client, 
			String tel, 
			String password);
	
	public native String UpdateUserName(long client, 
			String name);
	
	public native String ChangeTel(long client, 
			String tel);
	
	public native String GetUserLockListV2(long client,
			int from, 
			int to);
	
	public native String GetLockInfoByMac(long client, 
			String mac);
	
	public native String BindLock(long client, 
			int lock_id);
	
	public native String UnbindLock(long client, 
			int lock_id);
	
	public native String UpdateLockInfo(long client, 
			int lock_id, 
			String name, 
			String descr);
	
	public native String GetLockPassword(long client, 
			int lock_id, 
			int is_max_or_history, 
			int user_id);
	
	public native String GetLockOpenLogs(long client, 
			int lock_id, 
			int max_log_id, 
			int min_log_id, 
			int from, 
			int to);
	
	public native String ShareLockPwd(long client, 
			int lock_id, 
			int password_id, 
			int perm_type, 
			String share_tel);
	
	public native String GetLockMemberList(long client,
			int lock_id,
			int from, 
			int to);
	
	public native String UpdateLockMemberNickName(long client,
			int lock_id, 
			String tel,
			String new_nick_name);
	
	public native String UpdateLockMemberRoom(long client, 
			int lock_id, 
			String tel, 
			String room);
	
	public native String DeleteLockMember(long client, 
			int lockId, 
			String tel);
	
	public native String AddLockMember(long client, 
			int lock_id, 
			String nick_name, 
			String tel, 
			String room, 
			int perm_type);
	
	//上报锁时间同步结果
	public native String PushLockTimeSyncResult(long client, 
			int lockId, 
			int timeout, 
			int resultCode);
	
	//上报开锁结果
	public native String PushLockOpenByToothResult(long client, 
			int lockId, 
			int keySeq, 
			int openResult);
	
	/**
	 * DemoActivity reaches this call through LockManager.initLock with the lock's MAC.
	 */
	public native String InitLock(long client, 
			String mac);
	
	public native String GetLockSeq(long client,
			int lock_id);
	
	public native String SendFeedback(long client, 
			String content, 
			String tel);
}
