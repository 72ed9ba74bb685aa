/*
 * Builds and updates one status-bar download notification drawn from a custom RemoteViews layout
 * with an icon, a title and a progress bar. All resource ids come from Util.getId with a resource
 * type and a name. The constructor prepares the notification without showing it:
 * createNotification or showNotification posts it, updateNotification rewrites the views and posts
 * it again, and the clear methods cancel it.
 */
package com.dradelin.down;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.widget.RemoteViews;

import com.dradelin.util.AppUtils;
import com.dradelin.util.Util;
import com.garrenia.nativetoolkit.NativeToolKitCtr;

public class DownloadNotification 
{
	private Context mContext  = null;
	/**
	 * Holds the app name from AppUtils.getAppName, not the downloaded file name, and appears after
	 * "正在下载" during updates.
	 */
	private String fileName = null;
	private NotificationManager mManager = null;
	private Notification mNotification = null;
	
	/**
	 * Used only by showNotification; the constructor always overwrites this default.
	 */
	private int mId = 100000;
	
	public DownloadNotification(Context context, String downFileName, int id)
	{
		this.mContext = context;
		this.fileName = AppUtils.getAppName(this.mContext);
		this.mId = id;
		
		// 获得通知管理对象
		mManager = (NotificationManager) mContext.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
		
		// 设置显示通知的图标
		int icon = Util.getId(this.mContext, "drawable", "icon");

		// 设置状态栏的显示的信息
		mNotification = new Notification(icon, downFileName, System.currentTimeMillis());
		
		// 用RemoteView来指定布局文件
		mNotification.contentView = new RemoteViews(this.mContext.getPackageName(), 
				Util.getId(this.mContext, "layout", "koohoo_item_notification"));
		
		// 设置显示通知的图标
		mNotification.contentView.setImageViewResource(Util.getId(mContext, "id", "iv_notification_down"), icon);
		
		// 下载文件名
		mNotification.contentView.setTextViewText(Util.getId(mContext, "id", "downads"), downFileName);

		// 进度条
		mNotification.contentView.setProgressBar(Util.getId(mContext, "id", "downprobar"), 100, 0, false);
	}
	
	public void createNotification(int notificationId)
	{
		if (mManager != null && mNotification != null)
		{
			mManager.notify(notificationId, mNotification);
		}
	}
	
	/**
	 * Progress is a percentage from 0 to 100 and is also sent to NativeToolKitCtr.DownloadChange.
	 * RemoteViews edits reach the status bar only when the notification is posted again, hence the
	 * createNotification call at the end.
	 */
	public void updateNotification(int progress, int notificationId)
	{
		NativeToolKitCtr.DownloadChange(String.valueOf(progress));
		if (null != mNotification.contentView)
		{
			//设置下载文件名
			mNotification.contentView.setTextViewText(Util.getId(mContext, "id", "downads"), 
					"正在下载 " + this.fileName);

			// 设置下载进度百分比
			mNotification.contentView.setTextViewText(Util.getId(mContext, "id", "downindex"), 
					progress + "%");
			
			// 设置进度条
			mNotification.contentView.setProgressBar(Util.getId(mContext, "id", "downprobar"), 100, progress, false);
			
			createNotification(notificationId);
		}
	}
	
	public void clearNotification(int notificationId)
	{
		if (mManager != null)
		{
			try
			{
				mManager.cancel(notificationId);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Nulls mManager after cancelAll, so every later notify or cancel on this instance does
	 * nothing. A new instance gets its own manager.
	 */
	public void clearAllNotifications()
	{
		if (mManager != null)
		{
			try
			{
				mManager.cancelAll();
				mManager = null;
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Posts under the constructor's id, whereas createNotification posts under the id passed in.
	 */
	public void showNotification()
	{
		if (mManager != null && mNotification != null)
		{
			mManager.notify(mId, mNotification);
		}
	}
	
	
}
