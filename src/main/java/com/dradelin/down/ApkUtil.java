/*
 * Checks and acts on installable packages. It hands a downloaded APK to the system installer,
 * tests whether a package is installed or whether a file parses as an APK, and launches an
 * installed package. All methods are static and independent, except that startApk relies on
 * isInstalledApk before it asks for a launch intent. The download code calls installApkIntent once
 * a file is fully written.
 */
package com.dradelin.down;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.dradelin.util.Debug;
import com.garrenia.nativetoolkit.MainActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

/**
 * <p>Title: ApkUtil</p>
 * <p>Description: apk工具类</p>
 */
@SuppressLint("DefaultLocale")
public class ApkUtil 
{
	/**
	 * @Title: installApkIntent
	 * @Description: 安装apk
	 * @param @param context 上下文
	 * @param @param apkPath 文件路径
	 * @return void 返回类型
	 */
	public static void installApkIntent(Context context, String apkPath) 
	{
		// A null context or empty path is logged through Debug.Error and ignored, so callers get
		// no signal beyond the log.
		if (null == context || TextUtils.isEmpty(apkPath)) {
			Debug.Error(String.format("出错，installApkIntent ::apkPath:%s - context:%s！", apkPath, context));
			return;
		}

		try {
			File file = new File(apkPath);

			if (Build.VERSION.SDK_INT >= 24) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				// The authority is the package name plus ".fileprovider". getUriForFile throws
				// unless a provider with that authority covers the file's directory, and the catch
				// below swallows that exception.
				Uri contentUri = FileProvider.getUriForFile(context,
						MainActivity.getUnityActivity().getApplicationContext().getPackageName() + ".fileprovider", file);
				// NEW_TASK is needed because callers pass an application or service context, not
				// an activity.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
				context.startActivity(intent);
			} else {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setAction(android.content.Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
				context.startActivity(intent);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * @Title: isPackageInstalled
	 * @Description: 判断指定的包名的apk是否安装
	 * @param @param context 上下文
	 * @param @param apkPackage 包名
	 * @param @return 参数说明
	 * @return boolean 返回类型
	 */
	public static boolean isPackageInstalled(Context context, String apkPackage) 
	{
		if (null == apkPackage || apkPackage.equals("")) 
		{
			return false;
		}

		List<ApplicationInfo> packages;
		PackageManager pm;

		// Scans every installed application and matches on processName, which equals the package
		// name unless an app declares its own process. A null context throws here.
		pm = context.getApplicationContext().getPackageManager();
		packages = pm.getInstalledApplications(0);

		for (ApplicationInfo packageInfo : packages) {
			if (apkPackage.equals(packageInfo.processName)) {
				return true;
			}
		}

		return false;
	}

	public static boolean isInstalledApk(Context context, String pckName) {
		if (null == pckName || pckName.length() == 0) {
			return false;
		}
		try {
			// getApplicationInfo throws NameNotFoundException for an unknown package.
			// GET_UNINSTALLED_PACKAGES also accepts packages that were removed but kept their
			// data. Any exception means false.
			context.getPackageManager().getApplicationInfo(pckName, PackageManager.GET_UNINSTALLED_PACKAGES);
		} catch (Exception e) {
			return false;
		}
		return true;
	}
	
	public static boolean isCanInstall(Context context, String apkPath){
		
		try {
			
			File apkFile = new File(apkPath);
			
			// Only an existing path ending exactly in lowercase ".apk" is parsed; anything else
			// returns false.
			if (apkFile.exists()) {
				if (apkPath.endsWith(".apk")) {
					// PackageParser is a hidden platform class reached by reflection. If it or
					// parsePackage(File, int) is unavailable, the exception lands in the catch and
					// the file reads as not installable.
					Class<?> packageParserClass = Class.forName("android.content.pm.PackageParser");
					
						Object packageParser = packageParserClass.getConstructor().newInstance();
						Method method = packageParserClass.getDeclaredMethod("parsePackage", File.class, int.class);
						Object pkg = method.invoke(packageParser, new File(apkPath), 0);
						if(pkg == null)
							return false;
						// The file counts as installable only when parsing yields a package whose
						// applicationInfo field is non-null.
						Field appInfoFld =	pkg.getClass().getDeclaredField("applicationInfo");
						if (appInfoFld.get(pkg) == null) {
							return false;
						}
						ApplicationInfo info = (ApplicationInfo)appInfoFld.get(pkg);
						if (info != null) {
							return true;
						}else{
							return false;
						}				
				}
			}
			return false;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	
	/**
	 * @Title: isApkAvailable
	 * @Description: 判断apk是否可用
	 * @param @param context 上下文
	 * @param @param apkPackage apk包名
	 * @param @return 参数说明
	 * @return boolean 返回类型
	 */
	public static boolean isApkAvailable(Context context, String apkPackage)
	{
		PackageInfo packageInfo = null;
	    try {
	    	// getPackageInfo throws when the package is absent, which leaves packageInfo null and
	    	// the result false.
	    	packageInfo = context.getPackageManager().getPackageInfo(apkPackage, 0);
	    } catch (Exception e) {
	    	/*
	    	 * 没有找到包名 - 有可能是因为APK不可用
	    	 */
	    }
	    
	    return !(packageInfo == null);
	}
	
	/**
	 * @Title: startApk
	 * @Description: 启动一个apk
	 * @param @param context 上下文
	 * @param @param apkPackage 包名
	 * @return void 返回类型
	 */
	public static void startApk(Context context, String apkPackage)
	{
		if (!isInstalledApk(context, apkPackage))
		{
			return;
		}
		
		// getLaunchIntentForPackage returns null for a package without a launcher activity, and
		// then nothing starts.
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(apkPackage);
		if (intent != null)
		{
			context.startActivity(intent);
		}
	}
}
