/*
 * Runs download requests as an IntentService. Each intent supplies a URL, a save path and a
 * notification id, and the download runs synchronously on the service's worker thread. Progress
 * and completion code elsewhere reaches the service through the static sendMsg and stopService
 * methods, which post to a static handler bound to the main thread. The static fields hold only
 * the most recent request, so a later intent overwrites what the handler uses.
 */
package com.dradelin.down;

import android.annotation.SuppressLint;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.garrenia.nativetoolkit.NativeToolKitCtr;

public class DownloadFileService extends IntentService 
{
	/**
	 * Created in onCreate, which runs on the main thread, so its messages are handled there. While
	 * it is null, sendMsg drops messages silently.
	 */
	private static UIHandler uiHandler = null;
	
	private static String mUrl;
	private static String mFileName;
	private static String mSavePath;
	
	private DownloadNotification mDownloadNotification = null;
	private int mNotificationId = 0;
	
	
	/**
	 * Message codes for UIHandler; senders pass them to sendMsg.
	 */
	public static final int STOP_SERVICE = 100;
	public static final int START_DOWNLOAD = 101;
	public static final int FINISH_DOWNLOAD = 102;
	public static final int REFURBISH_DOWNLOAD = 103;
    public static final int CLEAR_DOWNLOAD_NOTIFICATION =  104;	
	
	public DownloadFileService() 
	{
		super("");
	}
	
	@Override
	public void onCreate() 
	{
		super.onCreate();
		uiHandler = new UIHandler();

	}
	
	@Override
	public void onDestroy() 
	{
		super.onDestroy();
		mDownloadNotification.clearAllNotifications();
	}
	
	@Override
	protected void onHandleIntent(Intent intent) 
	{
		mUrl = intent.getStringExtra("url");
		
		mSavePath = intent.getStringExtra("savePath");
		
		// An intent without "notificationId" keeps the previous request's id, which starts at 0.
		mNotificationId = intent.getIntExtra("notificationId", mNotificationId);
		
		// The name is the text after the last "/": "/sdcard/dl/game.apk" gives "game.apk", and a
		// path without "/" is used whole.
		mFileName = mSavePath.substring(mSavePath.lastIndexOf("/") + 1, mSavePath.length());
		
		mDownloadNotification = new DownloadNotification(DownloadFileService.this, mFileName, mNotificationId);
		
		// Runs on this service's worker thread, so the service stops only after the download
		new AsyncDownloadFile(DownloadFileService.this, mUrl, mSavePath, mNotificationId).doInBackground(mUrl);
	}
	
	

	
	public static void sendMsg(int what, int progress)
	{
		if (uiHandler != null)
		{
			Message msg = new Message();
			msg.what = what;
			msg.arg1 = progress;
			
			uiHandler.sendMessage(msg);
		}
	}
	public static void sendMsg(int what)
	{
		if (uiHandler != null)
		{
			uiHandler.sendEmptyMessage(what);
		}
	}
	
	private void showTip(String stip)
	{
		Toast.makeText(this.getApplicationContext(), 
				stip,
				Toast.LENGTH_LONG).show();
		
	}
	
	/**
	 * Handles messages on the main thread. It shows or clears the notification, requests
	 * installation of mSavePath and forwards progress to NativeToolKitCtr.
	 */
	@SuppressLint("HandlerLeak")
	class UIHandler extends Handler 
	{
		@Override
		public void handleMessage(Message msg) 
		{
			super.handleMessage(msg);
			switch (msg.what) 
			{
				// Clears this notification and all others, then stops the service; failures are
				// only printed.
				case STOP_SERVICE:
					try
					{
						mDownloadNotification.clearNotification(mNotificationId);
						mDownloadNotification.clearAllNotifications();
						DownloadFileService.this.stopSelf();
					}
					catch (Exception e) 
					{
						 e.printStackTrace();
					}
					
					break;
				case START_DOWNLOAD:
					mDownloadNotification.createNotification(mNotificationId);
					break;
				case FINISH_DOWNLOAD:
					mDownloadNotification.clearNotification(mNotificationId);
					
					// 安装
					ApkUtil.installApkIntent(DownloadFileService.this.getApplicationContext(), mSavePath);
					break;
				case REFURBISH_DOWNLOAD:
					// Forwards the progress carried in arg1, as a string, to
					// NativeToolKitCtr.DownloadChange.
					NativeToolKitCtr.DownloadChange(String.valueOf(msg.arg1));
					break;
				case CLEAR_DOWNLOAD_NOTIFICATION:
					
					mDownloadNotification.clearAllNotifications();
					
					break;	
			}
		}
	}
	
	
	/**
	 * Posting STOP_SERVICE first lets the handler clear notifications on the main thread.
	 * stopService is then asked to end the service whether or not the handler exists.
	 */
	public static void stopService(Context context) 
	{
		try
		{
			if(uiHandler != null)
			{
				uiHandler.sendEmptyMessage(STOP_SERVICE);
			}

			context.stopService(new Intent(context, DownloadFileService.class));
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
}
