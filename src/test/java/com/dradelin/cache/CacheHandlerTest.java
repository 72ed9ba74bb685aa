/*
 * Robolectric tests of CacheHandler that reset its singleton around each test and set up
 * MainActivity first. They read the private DAO by reflection to check rows directly. The tests
 * pin where payloads are stored by size, what a read does when a stored file vanishes, how
 * in-memory local resources come back, and how cleanCache prunes by age and free space.
 */
package com.dradelin.cache;

import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;

import com.dradelin.util.Util;
import com.garrenia.nativetoolkit.MainActivity;
import com.garrenia.nativetoolkit.UnityMessages;
import com.j256.ormlite.dao.Dao;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.lang.ref.SoftReference;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CacheHandlerTest {
	private MainActivity activity;
	private CacheHandler cache;

	@Before
	public void setUp() throws Exception {
		// Clearing the singleton makes getInstance build a new handler instead of reusing an
		// earlier test's.
		UnityMessages.setStatic(CacheHandler.class, "_instance", null);
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		cache = CacheHandler.getInstance();
	}

	@After
	public void tearDown() throws Exception {
		cache.releaseDataHelper();
		UnityMessages.setStatic(CacheHandler.class, "_instance", null);
	}

	@SuppressWarnings("unchecked")
	private Dao<Cache, Integer> dao() throws Exception {
		Field f = CacheHandler.class.getDeclaredField("mCacheDao");
		f.setAccessible(true);
		return (Dao<Cache, Integer>) f.get(cache);
	}

	private List<Cache> rows() throws Exception {
		return dao().queryForAll();
	}

	private File file(File dir, String url) {
		return new File(dir, Util.cleanURLForCache(url) + ".dat");
	}

	private void clean(long available) {
		cache.cleanCache(available);
		// Idling the main looper runs whatever cleanCache posted there before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void keepsSmallPayloadInTableAndLargeInFile() throws Exception {
		// With storage mounted, the files go under external idea/cache; the other tests leave it
		// unmounted and expect the app cache folder.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File dir = new File(Environment.getExternalStorageDirectory(), "idea/cache");
		// 3072 bytes is the largest payload kept in the table row (flag true); 3073 bytes move to
		// a file and the row's content stays null.
		byte[] small = new byte[3072], big = new byte[3073];
		Arrays.fill(small, (byte) 1);
		Arrays.fill(big, (byte) 2);
		cache.writeCache("http://a/small", small);
		cache.writeCache("http://a/big", big);
		assertArrayEquals(small, cache.readCache("http://a/small"));
		assertArrayEquals(big, cache.readCache("http://a/big"));
		assertEquals(3073, file(dir, "http://a/big").length());
		assertFalse(file(dir, "http://a/small").exists());
		List<Cache> rows = rows();
		assertEquals(2, rows.size());
		assertTrue(rows.get(0).flag);
		assertFalse(rows.get(1).flag);
		assertNull(rows.get(1).content);

		// Writing a small payload over the big URL replaces the entry rather than adding a third
		// row.
		cache.writeCache("http://a/big", small);
		assertArrayEquals(small, cache.readCache("http://a/big"));
		assertEquals(2, rows().size());
	}

	@Test
	public void rowWithoutItsFileIsAMissAndRowsAreRemoved() throws Exception {
		File dir = activity.getCacheDir();
		// 4000 bytes exceeds the table limit, so the payload lands in a file; with the file gone,
		// the read misses and also drops the row.
		cache.writeCache("http://a/1", new byte[4000]);
		assertTrue(file(dir, "http://a/1").delete());
		assertNull(cache.readCache("http://a/1"));
		assertTrue(rows().isEmpty());

		cache.writeCache("http://a/2", new byte[4000]);
		cache.writeCache("http://a/3", new byte[10]);
		// Removing a row deletes its file, and a small entry is then unreadable too.
		cache.removeCacheRow("http://a/2");
		assertFalse(file(dir, "http://a/2").exists());
		cache.removeCacheRow("http://a/3");
		assertTrue(rows().isEmpty());
		assertNull(cache.readCache("http://a/3"));
	}

	@Test
	public void getCacheAndLocalResources() throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888);
		cache.setLocalResource("bmp", bitmap, true, false);
		Bitmap read = cache.getCache("bmp").getBitmap();
		assertEquals(30, read.getWidth());
		assertEquals(20, read.getHeight());

		cache.setLocalResource("json", "{\"a\":1}", true, false);
		CacheObject json = cache.getCache("json");
		assertEquals("{\"a\":1}", json.getJSonString());
		assertEquals("{\"a\":1}", json.getCacheObject());
		assertSame(json, cache.getCache("json"));
		assertNull(json.getBitmap());

		cache.setLocalResource("raw", new byte[] {1, 2, 3});
		CacheObject raw = cache.getCache("raw");
		assertArrayEquals(new byte[] {1, 2, 3}, raw.getRawData());
		// Bytes the GC dropped read as no string
		Field bytes = CacheObject.class.getDeclaredField("mRawData");
		bytes.setAccessible(true);
		((SoftReference<?>) bytes.get(raw)).clear();
		assertNull(raw.getJSonString());
		assertNull(cache.getCache("none"));
	}

	@Test
	public void cleanCacheDropsOlderHalfAndCleanAllEmptiesEverything() throws Exception {
		// AsyncTask work runs inline, so cleanCache finishes within the call.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		ShadowStatFs.registerStats("/", 100000, 100000, 100000);
		File dir = activity.getCacheDir();
		// Four 5000-byte payloads, each above the 3072 limit, so each has a file.
		for (int i = 1; i <= 4; i++) {
			cache.writeCache("http://f/" + i, new byte[5000]);
		}
		String table = Config.DATABASE_CACHE_TABLE;
		// Ages become 1000 to 4000 in id order, so f/1 is the oldest.
		dao().executeRaw("update " + table + " set alterTime = id * 1000");
		clean(Long.MAX_VALUE);
		assertEquals(4, rows().size());

		// Claiming 3,000,000 bytes per row, 12,000,000 in all, makes the clean remove the older
		// half: f/1 and f/2 with their files.
		dao().executeRaw("update " + table + " set contentLength = 3000000");
		clean(Long.MAX_VALUE);
		assertEquals(2, rows().size());
		assertFalse(file(dir, "http://f/2").exists());
		assertTrue(file(dir, "http://f/3").exists());

		// With 20 MiB (20,971,520 bytes) passed as available space, one more half goes: f/3 leaves
		// and only the row aged 4000 stays.
		clean(20 * 1024 * 1024);
		assertEquals(1, rows().size());
		assertEquals(4000, rows().get(0).alterTime);
		assertFalse(file(dir, "http://f/3").exists());

		// Reporting only 100 blocks of free space makes the clean empty the table and delete every
		// file.
		ShadowStatFs.registerStats("/", 100, 100, 100);
		clean(Long.MAX_VALUE);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(rows().isEmpty());
		assertFalse(file(dir, "http://f/4").exists());
	}
}
