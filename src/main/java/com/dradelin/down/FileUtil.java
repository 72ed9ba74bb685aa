/*
 * Writes a downloaded APK to disk, resuming a partial file with an HTTP Range request, and then
 * hands the result to ApkUtil for installation. The main createFile checks free space and chooses
 * between a fresh, a complete and a partial file. It drives a DownloadNotification for progress
 * and stops DownloadFileService when the static count of running downloads reaches zero. The
 * static fields are shared by every instance and thread, so concurrent downloads share the
 * throttle timer and the free-space cache. The remaining members are small file and folder
 * helpers.
 */
package com.dradelin.down;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

import org.apache.http.HttpEntity;

public class FileUtil 
{
	/**
	 * Last free-space figure computed. getSDCardAvailableSize returns it unchanged when no
	 * external storage is mounted.
	 */
	private static long available = 0;
	/**
	 * Number of downloads started and not yet finished across all instances; reaching zero stops
	 * the service.
	 */
	private static int downloadingCount = 0;
	
	/**
	 * Time of the last progress update, shared by all downloads.
	 */
	private static long timeStart = 0;
	/**
	 * Minimum percentage step between updates.
	 */
	private static final int PROGRESS_SKIP = 1;
	private static int progressStart = 0;
	private static long availableSize = 0;
	
	public static boolean isSdRun()
	{
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}
	
	public static boolean isExists(String path)
	{
		File file = new File(path);
		return file.exists();
	}
	
	public static void createFile(String filePath, String fileName)
	{
		File file = new File(filePath, fileName);
		try 
		{
			// createNewFile does nothing and returns false when the file already exists; an I/O
			// failure is only printed.
			file.createNewFile();
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		}
	}
	
	
	public void createFile(Context context, InputStream inputStream, String savePath, long total, 
			int notificationId, String url)
	{
		try
		{
			// Free space comes from external storage when it is mounted, otherwise from the data
			// partition. If it is not larger than total, the method returns without writing or
			// notifying.
			if (isSdRun())
			{
				availableSize = getSDCardAvailableSize();
			}
			else
			{
				availableSize = getRomAvailableSize();
			}
			
			if (availableSize > total)
			{
				// The parent directory is the path up to the last "/", and it is created if
				// absent. A path without "/" makes substring throw, which ends in the catch below.
				String fileDir = savePath.substring(0, savePath.lastIndexOf("/"));
				File dir = new File(fileDir);
				dir.mkdirs();
								
				File file = new File(savePath);
				
				// Three cases follow. No file means a full download from inputStream, a file of
				// exactly total bytes is treated as complete, and a shorter file is resumed from
				// its current length. A file longer than total falls through untouched.
				if (!file.exists())
				{
					file.createNewFile();
					
					downloadingCount++;
					progressStart = 0;
					
					String fileName = savePath.substring(savePath.lastIndexOf("/") + 1, savePath.length());
					
					DownloadNotification downloadNotification = new DownloadNotification(context, fileName, 
							notificationId);
					
					downloadNotification.createNotification(notificationId);
					
					FileOutputStream outputStream = new FileOutputStream(savePath);
					
					byte[] buffer = new byte[1024];
					long downloadLength = 0;
					int readLength = 0;
					
					while ((readLength = inputStream.read(buffer)) > 0)
					{
						outputStream.write(buffer, 0, readLength);
						downloadLength += readLength;
						// Percentage so far: with total 2,000,000 and 30,000 bytes written, 30,000
						// * 100 / 2,000,000 gives 1. The multiplication is done in long before the
						// division.
						int progress = (int)(downloadLength * 100 / total);
						
						// 不同太一次刷新的频率太高
						if (progress - progressStart < PROGRESS_SKIP
								|| System.currentTimeMillis() - timeStart <= 1000)
						{
							continue;
						}
						
						// Updates happen at most once per second and only after progress rose by
						// PROGRESS_SKIP points. From 40 percent, 40 again never updates, and 41
						// updates only if more than 1000 ms passed since timeStart.
						timeStart = System.currentTimeMillis();
						progressStart = progress;
						
						// 设置进度
						downloadNotification.updateNotification(progress, notificationId);
					}
					
					// 所有任务完成
					outputStream.close();
					inputStream.close();
					
					// After the loop the notification shows 100 and is cancelled, installation is
					// requested, and the counter drops before the service may be stopped.
					downloadNotification.updateNotification(100, notificationId);
					downloadNotification.clearNotification(notificationId);
					
					// 安装
					ApkUtil.installApkIntent(context, savePath);
					
					if (downloadingCount > 0)
					{
						downloadingCount--;
						
						// 停止服务
						if (downloadingCount <= 0)
						{
							DownloadFileService.stopService(context);
						}
					}
					
					return;
				}
				// 已经下载完成
				else if (file.length() == total)
				{
					// For an already complete file, the service is asked to stop and the file is
					// installed without downloading; downloadingCount does not change.
					DownloadFileService.stopService(context);
					// 安装
					ApkUtil.installApkIntent(context, savePath);
					return;
				}
				// 继续下载
				else if (file.length() < total)
				{
					downloadingCount++;
					progressStart = 0;
					
					long downloadIndex = file.length();
					long downloadLength = downloadIndex;
					
					String fileName = file.getName();
					
					DownloadNotification downloadNotification = new DownloadNotification(context, fileName, 
							notificationId);
					
					downloadNotification.createNotification(notificationId);
					
					// Requests bytes from the current length to total, e.g. "bytes=600000-2000000"
					// for a 600,000-byte partial file of 2,000,000. The stream passed in by the
					// caller is not read on this path.
					HttpEntity httpEntity = SyncHttp.httpGet(url, "bytes=" + downloadIndex + "-" + total);
					
					InputStream inputStream2 = httpEntity.getContent();
					
					// Mode "rwd" writes each chunk's content synchronously to storage. Seeking to
					// the current length places new bytes after those already present.
					RandomAccessFile randomAccessFile = new RandomAccessFile(file, "rwd");
					
					randomAccessFile.seek(downloadIndex);
					
					byte[] buffer = new byte[1024];
					
					int mLength = 0;
					
					while ((mLength = inputStream2.read(buffer)) != -1) 
					{					
						downloadLength += mLength;
						randomAccessFile.write(buffer, 0, mLength);
						int progress = (int)(downloadLength * 100 / total);
						
						// 不同太一次刷新的频率太高
						if (progress - progressStart >= PROGRESS_SKIP
								&& System.currentTimeMillis() - timeStart > 1000)
						{
							timeStart = System.currentTimeMillis();
							progressStart = progress;
							
							// 设置进度
							downloadNotification.updateNotification(progress, notificationId);
						}
						
						// Completion handling runs only when the written count equals total
						// exactly, and then the loop breaks.
						if(downloadLength == total){
							//完成100%
							downloadNotification.updateNotification(100, notificationId);
							
							// 安装
							ApkUtil.installApkIntent(context, savePath);
							downloadNotification.clearNotification(notificationId);
							
							// 停止服务
							downloadingCount--;
							if (downloadingCount <= 0)
							{
								// STOP_SERVICE goes through the handler so that notifications are
								// cleared before stopService.
								DownloadFileService.sendMsg(DownloadFileService.STOP_SERVICE);
								DownloadFileService.stopService(context);
							}
							break;
						}
					}
					randomAccessFile.close();
					inputStream2.close();
					
					return;
				}
				
			}
			
		}
		catch (Exception e) 
		{
			e.printStackTrace();
			// Any failure anywhere in the method asks the service to clear all notifications.
			DownloadFileService.sendMsg(DownloadFileService.CLEAR_DOWNLOAD_NOTIFICATION);
		}
	}
	
	public boolean continuteDownload(File file, long index, Long endIndex, String url)
	{
	    // Try-with-resources closes both resources on every exit. The method returns true only
	    // when the byte count reaches endIndex exactly; the stream ending earlier, or any
	    // exception, gives false.
	    try (InputStream inputStream = SyncHttp.httpGet(url, "bytes=" + index + "-" + endIndex).getContent();
			RandomAccessFile randomAccessFile = new RandomAccessFile(file, "rwd"))
		{
			byte[] buffer = new byte[1024];
			long writerIndex = index;
			
			randomAccessFile.seek(index);
			
			int mLength = 0;
			// 开始下载
			while ((mLength = inputStream.read(buffer)) != -1) 
			{
				writerIndex += mLength;
				randomAccessFile.write(buffer, 0, mLength);
				if (writerIndex == endIndex)
				{
					// 下载完成
					return true;
				}
			}
	       
		}
		catch (Exception e) 
		{
			e.printStackTrace();
			return false;
		}
		
		return false;
	}
	
	/**
	 * True only when the folder was missing and mkdirs created it; an existing folder gives false.
	 */
	public static boolean createFolder(String folderPath) 
	{
		File file = new File(folderPath);
		if (!file.exists())
		{
			return file.mkdirs();
		}
		return false;
	}
	
	public static boolean createFolder(File file) 
	{
		// A plain file at the path gives false, and so does an existing directory; only a newly
		// created directory gives true.
		if (file.exists() && !file.isDirectory())
		{
			return false;
		}
		
		if (!file.exists())
		{
			return file.mkdirs();
		}
		
		return false;
	}
	
	public static long getSDCardAvailableSize()
	{
		if (isSdRun())
		{
			File sdcardDir = Environment.getExternalStorageDirectory();
			StatFs sf = new StatFs(sdcardDir.getPath());
			int blockSize = sf.getBlockSize();
			int availCount = sf.getAvailableBlocks();
			// The cast to long comes before the multiply because 4096-byte blocks times 1,000,000
			// blocks is 4,096,000,000, past the int range.
			available = (long)blockSize * availCount;  
		}
		return available;
	}
	
	public static long getRomAvailableSize()
	{
		File path = Environment.getDataDirectory();
		StatFs sf = new StatFs(path.getPath());
		int blockSize = sf.getBlockSize();
		int availCount = sf.getAvailableBlocks();
		available = (long)blockSize * availCount;
		return available;
	}
}
