/*
 * Fetches one URL and streams the response body into FileUtil.createFile, which writes the file,
 * reports progress and triggers installation. The service calls doInBackground directly on its own
 * worker thread. The varargs argument is therefore ignored, and the URL, path and notification id
 * come from the constructor.
 */
package com.dradelin.down;

import android.content.Context;
import android.os.AsyncTask;

import java.io.InputStream;

import org.apache.http.HttpEntity;

public class AsyncDownloadFile extends AsyncTask<String, Integer, Void> 
{
	private Context mContext = null;
	
	private String mUrl = null;
	private String mSavePath = null;
	private int mNotificationId = 100000;
	
	public AsyncDownloadFile(Context context, String url, String savePath, int notificationId) 
	{
		mContext = context;
		mUrl = url;
		mSavePath = savePath;
		mNotificationId = notificationId;
	}
	
	@Override
	protected Void doInBackground(String... params) 
	{
		if (mUrl == null) 
		{
			return null;
		}
		
		HttpEntity httpEntity = null;
		
		try 
		{
			// A null Range argument requests the whole body. A null entity or any request failure
			// ends the task with nothing written.
			httpEntity = SyncHttp.httpGet(mUrl, null);
			if (httpEntity == null) 
			{
				return null;
			}
			
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
			
			return null;
		}
		
		InputStream inputStream = null;
		
		try 
		{
			try 
			{
				inputStream = httpEntity.getContent();
				// 总长度
				long mTotal = httpEntity.getContentLength();
				// 下载到本地
				FileUtil fileUtil = new FileUtil();
				fileUtil.createFile(mContext, inputStream, mSavePath, mTotal, mNotificationId, mUrl);
			}
			catch (Exception ee)
			{
				ee.printStackTrace();
			}
			finally
			{
				if (inputStream != null)
				{
					inputStream.close();
				}
				// Closing the stream and consuming the entity in finally releases the connection
				// even when createFile fails, and the outer try catches errors from these calls.
				// On createFile's resume path this stream is never read.
				httpEntity.consumeContent();
			}
			
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		return null;
	}
}
