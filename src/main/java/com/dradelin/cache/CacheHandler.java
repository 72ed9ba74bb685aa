/*
 * Caches byte payloads under cleaned URL keys in three tiers: a map of weak references to
 * CacheObject wrappers, an ORMLite table, and .dat files. writeCache keeps payloads of up to 3072
 * bytes in a row's content column and writes larger ones to a file, with the row recording length,
 * time and which tier holds the data. readCache follows that flag and deletes rows whose data is
 * gone, while getCache checks the memory map before falling back to readCache. cleanCache and
 * cleanAll run trimming on AsyncTasks. Table work synchronizes on the instance, file work on
 * FILE_LOCK.
 */
package com.dradelin.cache;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import com.dradelin.util.AidianApplication;
import com.dradelin.util.BitmapUtil;
import com.dradelin.util.FileUtil;
import com.dradelin.util.GlobalSetting;
import com.dradelin.util.Util;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedDelete;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import java.io.File;
import java.lang.ref.WeakReference;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 缓存系统，支持多层存储 第一层- 对象缓存，比如Bitmap、Json等Object，支持系统强制回收
 * 第二层- sqlite数据库缓存，
 * 第三层- 磁盘缓存，如果SD卡可用，则系统回收大小上限为100M，否则则为10M
 * 
 */
@TargetApi(Build.VERSION_CODES.CUPCAKE)
public class CacheHandler {
	// 缓存路径
	private static String mCachePath = "";
	// 文件存储时候的锁
	private Object FILE_LOCK = new Object();
	// 全局context，注意不要在Activity中通过CacheHandler传递Context造成内存泄露问题
	private Context mContext;
	/**
	 * Obtained through OpenHelperManager in initDataHelper; mCacheDao is taken from it once, in
	 * the constructor.
	 */
	private CacheDatabaseHelper mCacheDataHelper;
	private Dao<Cache, Integer> mCacheDao;
	/**
	 * These hold the last launched trimming tasks, and cleanCache and cleanAll start a new one
	 * only when none exists or the previous one has finished.
	 */
	private CleanCacheTask mCleanCacheTask;
	private CleanAllCacheTask mCleanAllCacheTask;
	private static final String CACHE_FILE_EXTNAME = ".dat";
	/**
	 * Byte thresholds: 102400 is the minimum cached total before low free space triggers trimming.
	 * The cap is 100 MB with an SD card or vast memory and 10 MB otherwise, and 20 MB is the
	 * free-space floor checked in doCleanCache. 3072 is the split between table and file storage.
	 */
	private static final int CACHE_LIMIT_SIZE_MIN = 100 * 1024;
	private static final int CACHE_LIMIT_SIZE_MAX_SDCARD = 100 * 1024 * 1024;
	private static final int CACHE_LIMIT_SIZE_MAX_INTERNAL = 10 * 1024 * 1024;
	private static final int CACHE_AVAILABLE_DISK_MEMORY = 20 * 1024 * 1024;
	private static final int CACHE_STORE_BIG = 3 * 1024;
	// 缓存对象单利
	private static CacheHandler _instance;
	// 可回收缓存，储存LocalData映射对象
	private static Map<String, WeakReference<CacheObject>> loadedResource;

	/**
	 * storeCacheObject empties loadedResource once it holds more than this, so the map never
	 * exceeds 21 entries.
	 */
	private static final int MAX_CACHE_NUM = 20;
	private static final String CACHE_DIR = "cache";

	private static final String APP_MAIN_DIR = "idea";

	/**
	 * Order matters: the helper must exist before getCacheDao is called on it. The static map is
	 * recreated here, so it belongs to the single instance.
	 */
	private CacheHandler(Context context) {
		this.mContext = context;
		loadedResource = new HashMap<String, WeakReference<CacheObject>>();
		mCachePath = createCachePath();
		initDataHelper();
		mCacheDao = mCacheDataHelper.getCacheDao();

	}

	/**
	 * Lazily builds the single instance under the class lock, with the context from
	 * AidianApplication.getContext(); later calls return the same object.
	 */
	public static synchronized CacheHandler getInstance() {
		if (_instance == null)
			_instance = new CacheHandler(AidianApplication.getContext());
		return _instance;
	}

	/**
	 * 创建缓存目录
	 * 
	 */
	public String createCachePath() {
		StringBuffer dir = new StringBuffer(APP_MAIN_DIR + File.separator
				+ CACHE_DIR);
		String path = dir.toString();
		// Resolves idea/cache under external storage. It is called again before each file
		// operation because doCleanAll deletes this directory.
		File file = new File(Environment.getExternalStorageDirectory(), path);
		// 创建文件夹
		if (!file.exists() || file.isDirectory() == false) {
			file.mkdirs();
		}
		return file.getAbsolutePath();
	}

	// 初始化dataBaseHandler
	private void initDataHelper() {
		if (mCacheDataHelper == null)
			mCacheDataHelper = OpenHelperManager.getHelper(mContext,
					CacheDatabaseHelper.class);
	}

	// 释放dataBaseHelper
	public void releaseDataHelper() {
		// Releases the helper held through OpenHelperManager; initDataHelper fetches a new one
		// only while the field is null.
		if (mCacheDataHelper != null) {
			OpenHelperManager.releaseHelper();
			mCacheDataHelper = null;
		}
	}

	/**
	 * 通过URL写入缓存
	 * 
	 * @param url
	 * @param bytes
	 */
	public synchronized void writeCache(String url, byte[] bytes) {
		// Null or empty keys and payloads are ignored, so no empty row or file is written.
		if (bytes == null || bytes.length == 0 || url == null
				|| url.length() == 0) {
			return;
		}
		// Keys are stored in cleaned form, and readCache and removeCacheRow clean the same way, so
		// all three find the same row.
		url = Util.cleanURLForCache(url);
		// data size
		long dataSize = bytes.length;
		try {
			QueryBuilder<Cache, Integer> queryBuilder = mCacheDao
					.queryBuilder();
			queryBuilder.where().eq(Cache.KEY_FIELD_NAME, url);
			// limit(1) takes a single row even if several share the key.
			PreparedQuery<Cache> preparedQuery = queryBuilder.limit(1L)
					.prepare();
			List<Cache> infoArray = mCacheDao.query(preparedQuery);

			// Example: a 5000-byte payload goes to a file, with a row holding only length and
			// time. A 2000-byte payload goes into the row's content column.
			if (dataSize > CACHE_STORE_BIG) {
				// 大于CACHE_STORE_BIG存储在磁盘中，数据库只存储记录
				Cache infoData = new Cache();
				// Reusing the fetched row keeps its id, so createOrUpdate updates that row instead
				// of inserting a second one for the same key.
				if (infoArray != null && infoArray.size() > 0)
					infoData = infoArray.get(0);
				infoData.key = url;
				infoData.contentLength = dataSize;
				infoData.alterTime = System.currentTimeMillis();
				infoData.flag = false;
				// 更新或者插入数据库，这里必须用createOrUpdate方法，不能使用create方法
				mCacheDao.createOrUpdate(infoData);

				// 写磁盘缓存
				writeFile(url + CACHE_FILE_EXTNAME, bytes);
			} else {
				// 存在数据库
				// 已经存在则赋值给infoData
				Cache infoData = new Cache();
				if (infoArray != null && infoArray.size() > 0)
					infoData = infoArray.get(0);
				// A row moving from disk to the table drops its file
				if (infoData.id != 0 && infoData.flag == false)
					removeFile(url + CACHE_FILE_EXTNAME);
				infoData.key = url;
				infoData.content = bytes;
				infoData.contentLength = dataSize;
				infoData.alterTime = System.currentTimeMillis();
				infoData.flag = true;
				// 更新或者插入数据库，这里必须用createOrUpdate方法，不能使用create方法
				mCacheDao.createOrUpdate(infoData);
			}
		} catch (Exception e) {
			// Database and file errors are printed and swallowed, and the caller gets no signal
			// that nothing was stored.
			e.printStackTrace();
		}
	}

	/**
	 * 通过URL获取缓存
	 * 
	 * @param url
	 * @return
	 */
	public synchronized byte[] readCache(String url) {
		// Returns null when no row exists, when the stored data is missing, or on any error.
		url = Util.cleanURLForCache(url);
		byte[] bytes = null;
		// 如果sqlite中有缓存，直接从sqlite读取
		try {
			QueryBuilder<Cache, Integer> queryBuilder = mCacheDao
					.queryBuilder();
			queryBuilder.where().eq(Cache.KEY_FIELD_NAME, url);
			PreparedQuery<Cache> preparedQuery = queryBuilder.limit(1L)
					.prepare();
			List<Cache> infoArray = mCacheDao.query(preparedQuery);

			// data存在
			if (infoArray != null && infoArray.size() > 0) {
				Cache infoData = infoArray.get(0);
				// 位于数据库
				if (infoData.flag == true) {
					bytes = infoData.content;
					if (bytes == null) {
						// 记录中取不到数据，清除记录
						mCacheDao.delete(infoData);
					}
				}// 位于磁盘
				else {
					// 从磁盘中获取数据
					String fileName = url + CACHE_FILE_EXTNAME;
					// The file name comes from the key alone, and readFile picks the directory by
					// the current storage settings.
					bytes = readFile(fileName);
					if (bytes == null) {
						// 从磁盘取不到数据，但是数据库中有记录，清除记录
						removeFile(fileName);
						mCacheDao.delete(infoData);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			// 缓解突然内存不足导致的干扰
			e.printStackTrace();
			// Drops every memory-tier reference and requests a GC; bytes is usually still null
			// here, so the read reports a miss.
			releaseMemory();
		}
		return bytes;
	}

	/**
	 * 写入磁盘缓存
	 * 
	 * @param name
	 * @param buff
	 */
	private void writeFile(String name, byte[] buff) {
		// All three file methods choose the directory by the same test (SD card available and
		// memory not vast), so a name maps to the same path only while those settings stay
		// unchanged.
		synchronized (FILE_LOCK) {
			String cachePath = null;
			if (GlobalSetting.getInstance().isSDCardAvailable()
					&& !GlobalSetting.getInstance().isSystemMemoryVast()) {
				// Recreates the external directory each time, since doCleanAll may have deleted
				// it.
				mCachePath = createCachePath();
				cachePath = mCachePath + File.separator + name;
			} else {
				cachePath = mContext.getCacheDir() + File.separator + name;
			}
			FileUtil.writeByteToFile(cachePath, buff);
		}
	}

	/**
	 * 读取磁盘缓存
	 * 
	 * @param name
	 * @return
	 */
	private byte[] readFile(String name) {
		synchronized (FILE_LOCK) {
			String cachePath = null;
			if (GlobalSetting.getInstance().isSDCardAvailable()
					&& !GlobalSetting.getInstance().isSystemMemoryVast()) {
				mCachePath = createCachePath();
				cachePath = mCachePath + File.separator + name;
			} else {
				cachePath = mContext.getCacheDir().getAbsolutePath()
						+ File.separator + name;
			}
			return FileUtil.readByteFromFile(cachePath);
		}
	}

	/**
	 * 清除磁盘缓存
	 * 
	 * @param name
	 */
	private void removeFile(String name) {
		synchronized (FILE_LOCK) {
			String cachePath = null;
			if (GlobalSetting.getInstance().isSDCardAvailable()
					&& !GlobalSetting.getInstance().isSystemMemoryVast()) {
				mCachePath = createCachePath();
				cachePath = mCachePath + File.separator + name;
			} else {
				cachePath = mContext.getCacheDir().getAbsolutePath()
						+ File.separator + name;
			}
			FileUtil.removeFile(cachePath);
		}
	}

	/**
	 * 清除缓存数据库记录
	 * 
	 * @param url
	 */
	public synchronized void removeCacheRow(String url) {
		// Deletes the row for the key and, when the row points to a file, that file too. A missing
		// row is a no-op.
		url = Util.cleanURLForCache(url);

		try {
			QueryBuilder<Cache, Integer> queryBuilder = mCacheDao
					.queryBuilder();
			queryBuilder.where().eq(Cache.KEY_FIELD_NAME, url);
			PreparedQuery<Cache> preparedQuery = queryBuilder.limit(1L)
					.prepare();
			List<Cache> infoArray = mCacheDao.query(preparedQuery);

			// data存在
			if (infoArray != null && infoArray.size() > 0) {
				Cache infoData = infoArray.get(0);
				// 位于磁盘
				if (infoData.flag == false) {
					// 删除磁盘文件
					String fileName = url + CACHE_FILE_EXTNAME;
					removeFile(fileName);
				}
				mCacheDao.delete(infoData);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 根据URL获取已加载过的资源
	 * 
	 * @param URL
	 *            获取缓存
	 * @return CacheObject
	 */
	public CacheObject getCache(String URL) {
		// The memory map is keyed by the URL as given, while readCache cleans it before querying.
		if (URL == null) {
			return null;
		}

		// Load OBJECT From HashMap
		if (loadedResource.containsKey(URL)) {
			WeakReference<CacheObject> ref = loadedResource.get(URL);
			CacheObject loadedObject = ref.get();
			// An entry whose referent was collected, or whose soft references were both cleared,
			// is removed and reloaded from the table or file.
			if (loadedObject != null && loadedObject.isValid()) {
				return loadedObject;
			} else {
				loadedResource.remove(URL);
			}
		}

		// Load byte[] from SQLITE
		CacheObject loadedObject = null;
		byte[] rawData = readCache(URL);
		if (rawData != null) {
			loadedObject = new CacheObject(rawData);
			// Freshly read bytes are wrapped and stored so the next call for this URL hits memory.
			storeCacheObject(URL, loadedObject);
		}
		return loadedObject;
	}

	/**
	 * 根据URL删除已加载过的资源，保留数据库记录
	 * 
	 * @param URL
	 */
	public void removeLoadedResource(String URL) {
		if (URL != null) {
			loadedResource.remove(URL);
		}
	}

	/**
	 * 根据URL删除已加载过的资源
	 * 
	 * @param URL
	 */
	public void removeLocalResource(String URL, boolean needToDeleteFile) {
		if (URL != null) {
			loadedResource.remove(URL);
			if (needToDeleteFile) {
				// Also deletes the table row and any file for the key.
				removeCacheRow(URL);
			}
		}
	}

	/**
	 * 根据URL设置已加载过的资源
	 * 
	 * @param url
	 * @param bytes
	 */
	public void setLocalResource(String url, byte[] bytes) {
		// Only the payload is checked here; writeCache checks the URL.
		if (null == bytes || bytes.length <= 0) {
			return;
		}
		writeCache(url, bytes);
	}

	/**
	 * 
	 * @param url
	 * @param obj
	 * @param onDisk
	 * @param inData
	 */
	public void setLocalResource(String url, Object obj, boolean onDisk,
			boolean inData) {
		if (url == null || obj == null) {
			return;
		}
		// inData here means the memory map. Byte arrays become byte-type wrappers, and other
		// objects become object-type wrappers.
		if (inData) {
			if (obj instanceof byte[]) {
				storeCacheObject(url, new CacheObject((byte[]) obj));
			} else {
				storeCacheObject(url, new CacheObject(obj));
			}
		}

		if (onDisk) {
			byte[] bytes = null;
			// Only Bitmap, String and byte[] are written to the table or files. Other objects are
			// kept only in memory, and only when inData is set.
			if (obj instanceof Bitmap) {
				bytes = BitmapUtil.bitmap2Bytes((Bitmap) obj, 100);
				writeCache(url, bytes);
			}

			else if (obj instanceof String) {
				String ret = (String) obj;
				// getBytes uses the platform default charset, the same one
				// CacheObject.getJSonString decodes with.
				bytes = ret.getBytes();
				writeCache(url, bytes);
			}

			else if (obj instanceof byte[]) {
				bytes = (byte[]) obj;
				writeCache(url, bytes);
			}

		}
	}

	/**
	 * Only one trimming task runs at a time; a call while one is pending or running is dropped.
	 */
	public synchronized void cleanCache(long availableSize) {
		if (mCleanCacheTask == null
				|| mCleanCacheTask.getStatus() == CleanCacheTask.Status.FINISHED) {
			mCleanCacheTask = new CleanCacheTask(this);
			mCleanCacheTask.execute(availableSize);
		}
	}

	public synchronized void cleanAll() {
		if (mCleanAllCacheTask == null
				|| mCleanAllCacheTask.getStatus() == CleanCacheTask.Status.FINISHED) {
			mCleanAllCacheTask = new CleanAllCacheTask(this);
			mCleanAllCacheTask.execute();
		}
	}

	private long getCacheSizeOnBoard() {
		// Free bytes on the data partition. The product is computed in long, so 4096 × 2,000,000
		// blocks gives 8,192,000,000 without int overflow.
		StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
		// 获取block的SIZE
		long blockSize = stat.getBlockSize();
		// 获取空余block的数量
		long availableBlocks = stat.getAvailableBlocks();
		// 可用存储空间大小
		long availableSize = blockSize * availableBlocks;
		return availableSize;
	}

	/**
	 * Sums contentLength over every row, so table and file payloads both count. If the result
	 * cannot be parsed, as when SQL sum returns NULL on an empty table, 0 is returned.
	 */
	public long getDataBaseSize() {
		// 取出当前存储的cache中数据大小总和
		StringBuffer getContentLengthXSQL = new StringBuffer("select sum(");
		getContentLengthXSQL.append(Cache.CONTENTLENGTH_FIELD_NAME).append(
				") ");
		getContentLengthXSQL.append("from ")
				.append(Config.DATABASE_CACHE_TABLE);
		GenericRawResults<String[]> rawResults;
		long curCacheDataSize = 0;
		try {
			rawResults = mCacheDao.queryRaw(getContentLengthXSQL.toString(),
					new String[] {});
			List<String[]> resultList = rawResults.getResults();
			curCacheDataSize = Long.parseLong(resultList.get(0)[0]);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return curCacheDataSize;
	}

	/**
	 * 返回最大或最小的alterTime
	 * 
	 * @param max
	 * @return
	 */
	public long queryAlterTime(boolean max) {
		// Stays 0 when the query fails or the table has no rows.
		long time = 0;
		StringBuffer getAlterTimeXSQL = new StringBuffer("select ");
		if (max)
			getAlterTimeXSQL.append("max(").append(Cache.ALTERTIME_FIELD_NAME)
					.append(") ");
		else
			getAlterTimeXSQL.append("min(").append(Cache.ALTERTIME_FIELD_NAME)
					.append(") ");
		getAlterTimeXSQL.append("from ").append(Config.DATABASE_CACHE_TABLE);
		try {
			GenericRawResults<String[]> rawResults;
			rawResults = mCacheDao.queryRaw(getAlterTimeXSQL.toString(),
					new String[] {});
			List<String[]> resultList = rawResults.getResults();
			time = Long.parseLong(resultList.get(0)[0]);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return time;
	}

	/**
	 * 清除一段时间内的无用缓存
	 * 
	 * @param s
	 * @param e
	 */
	private void cleanExpiredData(long s, long e) {
		// First deletes the files of on-disk rows in the range, then every row in the range,
		// whichever tier holds its data. between includes both ends.
		try {
			QueryBuilder<Cache, Integer> queryBuilder = mCacheDao
					.queryBuilder();
			queryBuilder.where()
					.between(Cache.ALTERTIME_FIELD_NAME, s, e).and()
					.eq(Cache.FLAG_FIELD_NAME, false);
			PreparedQuery<Cache> preparedQuery = queryBuilder.prepare();
			List<Cache> preCacheObjectArray = mCacheDao.query(preparedQuery);
			if (preCacheObjectArray != null && preCacheObjectArray.size() > 0) {
				for (int y = 0, len = preCacheObjectArray.size(); y < len; y++) {
					String fileName = preCacheObjectArray.get(y).key
							+ CACHE_FILE_EXTNAME;
					removeFile(fileName);
				}
			}
			DeleteBuilder<Cache, Integer> deleteBuilder = mCacheDao
					.deleteBuilder();
			deleteBuilder.where().between(Cache.ALTERTIME_FIELD_NAME, s, e);
			PreparedDelete<Cache> preparedDelete = deleteBuilder.prepare();
			mCacheDao.delete(preparedDelete);
		} catch (Exception eSQL) {
			eSQL.printStackTrace();
		}
	}

	public synchronized void doCleanCache(long availableSize) {
		// 如果存在SDCard或内存充足则Cache上限100M，否则为10M
		long curCacheDataSize = getDataBaseSize();
		int deviceCapacity = 0;
		boolean sdcardAvailable = GlobalSetting.getInstance()
				.isSDCardAvailable();
		boolean vastMemory = GlobalSetting.getInstance()
				.isSystemMemoryVast();
		if (sdcardAvailable || vastMemory) {
			deviceCapacity = CACHE_LIMIT_SIZE_MAX_SDCARD;
		} else {
			deviceCapacity = CACHE_LIMIT_SIZE_MAX_INTERNAL;
		}
		// With under 10 MB free on the data partition, everything is wiped via cleanAll and the
		// size checks are skipped. cleanAll takes this same monitor, which Java lets a thread
		// re-enter.
		if (this.getCacheSizeOnBoard() < CACHE_LIMIT_SIZE_MAX_INTERNAL) {
			this.cleanAll();
			return;
		}
		// 缓存空间不足，清除1/2缓存
		if (curCacheDataSize >= deviceCapacity
				|| (curCacheDataSize >= CACHE_LIMIT_SIZE_MIN && availableSize <= CACHE_AVAILABLE_DISK_MEMORY)) {
			// Trimming runs when the total reaches the cap, or when at least 100 KB is cached and
			// availableSize is at most 20 MB. It deletes from the oldest alterTime up to the
			// midpoint: min 1000 and max 5000 give the range 1000 to (5000-1000)/2+1000 = 3000.
			long maxAlterTime = queryAlterTime(true);
			long minAlterTime = queryAlterTime(false);
			cleanExpiredData(minAlterTime, (maxAlterTime - minAlterTime) / 2
					+ minAlterTime);
		}
	}

	public void doCleanAll() {
		// Holds FILE_LOCK, so no writeFile, readFile or removeFile call runs during the wipe.
		synchronized (FILE_LOCK) {
			mCachePath = createCachePath();

			File path = new File(mCachePath);
			// Empties the external directory, then removes it; createCachePath recreates it on the
			// next file access.
			String files[] = path.list();
			if (files != null) {
				for (String f : files) {
					File file = new File(path, f);
					file.delete();
				}
			}
			path.delete();

			path = mContext.getCacheDir();
			files = path.list();
			if (files != null) {
				for (String f : files) {
					File file = new File(path, f);
					// Only one level of subdirectory is emptied first, since File.delete removes a
					// directory only when it is empty.
					if (file.isDirectory()) {
						String subfiles[] = file.list();
						if (subfiles != null) {
							for (String sf : subfiles) {
								File subfile = new File(file, sf);
								subfile.delete();
							}
						}
					}
					file.delete();
				}
			}

			try {
				// Removes every row last, so no row is left pointing at a deleted file.
				List<Cache> objs = mCacheDao.queryForAll();
				mCacheDao.delete(objs);
			} catch (SQLException e) {
				e.printStackTrace();
			}

		}
	}

	private void storeCacheObject(String URL, CacheObject CacheObject) {
		// The map is emptied entirely rather than trimmed: with 21 entries, the next store clears
		// all of them and leaves only the new one.
		if (loadedResource.size() > MAX_CACHE_NUM) {
			try {
				Set<String> keySet = loadedResource.keySet();
				Iterator<String> iterator = keySet.iterator(); // 得到迭代器
				while (iterator.hasNext()) { // 遍历map对象
					Object obj = iterator.next();
					WeakReference<CacheObject> weakReference = loadedResource
							.get(obj);
					weakReference.clear();
				}
				loadedResource.clear();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		loadedResource.put(URL, new WeakReference<CacheObject>(CacheObject));
	}

	/**
	 * 当系统内存不足时候可以调用该方法释放内存
	 */
	public void releaseMemory() {
		try {
			Set<String> keySet = loadedResource.keySet();
			Iterator<String> iterator = keySet.iterator(); // 得到迭代器
			while (iterator.hasNext()) { // 遍历map对象
				Object obj = iterator.next();
				WeakReference<CacheObject> weakReference = loadedResource
						.get(obj);
				weakReference.clear();
			}
			loadedResource.clear();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// System.gc is only a request; collection is not guaranteed.
		System.gc();
	}

	/**
	 * A static nested class that holds the handler in an explicit field. Exceptions from the work
	 * are printed and dropped.
	 */
	private static class CleanCacheTask extends AsyncTask<Long, Void, Void> {

		private CacheHandler cacheHandler;

		public CleanCacheTask(CacheHandler cacheHandler) {
			this.cacheHandler = cacheHandler;
		}

		@Override
		protected Void doInBackground(Long... params) {
			try {
				// params[0] is the availableSize passed to cleanCache.
				cacheHandler.doCleanCache(params[0]);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

	}

	private static class CleanAllCacheTask extends AsyncTask<Void, Void, Void> {
		private CacheHandler cacheHandler;

		public CleanAllCacheTask(CacheHandler cacheHandler) {
			this.cacheHandler = cacheHandler;
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				cacheHandler.doCleanAll();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

	}

}
