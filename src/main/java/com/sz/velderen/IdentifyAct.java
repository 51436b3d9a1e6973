/*
 * Shows a face photo whose path arrives as an intent extra, scaled to 300 px wide. When the name
 * and ID number extras are both non-empty, it also re-reads the full-size file and sends it on a
 * background thread as Base64 JPEG to CommonNetInterface.autofitIdentify, together with the static
 * mHandler. The handler turns an OK or ERROR message into a broadcast that only this package
 * receives, then closes the activity. mHandler is assigned in onCreate before uploadImg starts the
 * thread, so the worker reads the current handler.
 */
package com.sz.velderen;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.ImageView;

import com.sz.velderen.camera.SystemMethod;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class IdentifyAct extends BaseActivity {
	/**
	 * Static, so every onCreate replaces it. The worker thread reads this field when run()
	 * executes, not when the thread is created.
	 */
	public static Handler mHandler;
	private ImageView face_image;
	Bitmap img = null;
	String strIdcard;
	String strName;
	int lockId;
	Intent mIntent;
	ProgressDialog progressDialog;
	
	@SuppressLint("HandlerLeak")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android rejects window feature requests once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView( R.layout.identify);
		
		// HANDLER_MSG_FLAG_OK carries the similarity in obj, and HANDLER_MSG_FLAG_ERROR an optional
		// error text. Both broadcast to this package only and then finish. Other codes are ignored.
		mHandler = new Handler(){
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case Constants.HANDLER_MSG_FLAG_OK: //成功
					mIntent = new Intent(Constants.SENDBROADCAST_ACTION_NAME);
					mIntent.putExtra("mResult", "ok");
					// String concatenation turns any obj into text, and a null obj becomes "null".
					mIntent.putExtra("similarity", msg.obj+"");
					mIntent.setPackage(getPackageName());
					sendBroadcast(mIntent);
					finish();
					break;
				case Constants.HANDLER_MSG_FLAG_ERROR: //失败
					mIntent = new Intent(Constants.SENDBROADCAST_ACTION_NAME);
					// obj must be a String or null here, or the cast throws ClassCastException.
					mIntent.putExtra("mResult", msg.obj == null?"error":(String)msg.obj);
					mIntent.setPackage(getPackageName());
					sendBroadcast(mIntent);
					finish();
					break;
				}
			}
		};
		
		// The path, strName and strIdcard extras are required: a missing key makes get() return
		// null, and toString() then throws NullPointerException.
		String path = getIntent().getExtras().get("path").toString();
		strName = getIntent().getExtras().get("strName").toString();
		strIdcard = getIntent().getExtras().get("strIdcard").toString();
		lockId = getIntent().getIntExtra("lockId", 0);
		
		// Used only for the on-screen preview. Passing 800 as the height has no effect on the
		// result.
		img = zoomImg( SystemMethod.getdecodeBitmap(path), 300, 800);
		face_image = (ImageView) findViewById(R.id.face_image);
		face_image.setImageBitmap(img);

		if(!TextUtils.isEmpty(strName) && !TextUtils.isEmpty(strIdcard)) {
			System.out.println("=====file======" + path);
			// The upload decodes the original file again at full size, so the server gets the
			// unscaled image rather than the 300 px preview.
			uploadImg(strName,strIdcard,bitmapToBase64(BitmapFactory.decodeFile(path)));
		}
	}
	/**
	 * 按目标宽度等比缩放图片
	 * 
	 * @param origin
	 *            原图
	 * @param width
	 *            目标宽度
	 * @param hight
	 *            未使用
	 * @return 新的bitmap
	 */
	public static Bitmap zoomImg(Bitmap origin, int width, int hight) {
		// Scales both axes by width / originWidth, so the aspect ratio is kept. For example, a
		// 1200x1600 origin gives a ratio of 0.25 and a 300x400 result, while a 150 px wide origin
		// gives a ratio of 2.0 and is enlarged.
		int height = origin.getHeight();
		int originWidth=origin.getWidth();
		float ratio = width / (float) originWidth;
		Matrix matrix = new Matrix();
		matrix.postScale(ratio, ratio);
		return Bitmap.createBitmap(origin, 0, 0, originWidth, height, matrix,
				true);
	}
	
	/**
	 * Returns null for a null bitmap or after an IOException. Base64.DEFAULT wraps the output with
	 * line breaks every 76 characters.
	 */
	public static String bitmapToBase64(Bitmap bitmap) {
		String result = null;
		ByteArrayOutputStream baos = null;
		try {
			if (bitmap != null) {
				baos = new ByteArrayOutputStream();
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);

				baos.flush();
				baos.close();

				// Reading after close() works because closing a ByteArrayOutputStream does not
				// discard its buffer.
				byte[] bitmapBytes = baos.toByteArray();
				result = Base64.encodeToString(bitmapBytes, Base64.DEFAULT);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// The second flush and close after the try block has no effect on a
			// ByteArrayOutputStream.
			try {
				if (baos != null) {
					baos.flush();
					baos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return result;
	}
	
	private void uploadImg(final String name,final String idNum,final String imgCode) {
		
		// Runs the request off the UI thread. An exception from autofitIdentify is swallowed, so
		// mHandler gets nothing from this thread in that case.
		new Thread(){
			public void run()	{
				try {
					CommonNetInterface.autofitIdentify(mHandler, name, idNum, imgCode);
				} catch (Exception e) {
				}
			};
		}.start();
		
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	/**
	 * 返回键触发
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen without sending any result broadcast.
		if (keyCode == KeyEvent.KEYCODE_BACK){
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	
}
