/*
 * Robolectric tests that run DownloadFileService against a local HTTP server holding 5000 known
 * bytes. Each download checks the saved file byte for byte, the install intent the service starts
 * and the Range headers the server saw, which covers both fresh downloads and resumes. ApkUtil's
 * package queries, installability checks and launching are tested against a fake installed
 * package.
 */
package com.dradelin.down;

import android.app.IntentService;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;

import androidx.core.content.FileProvider;

import com.garrenia.nativetoolkit.MainActivity;
import com.garrenia.nativetoolkit.UnityMessages;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DownloadFileServiceTest {
	/**
	 * Filled with (byte) i, so any misplaced or missing range shows up in the byte comparison.
	 */
	private final byte[] body = new byte[5000];
	/**
	 * The server thread appends while the test thread reads, hence a copy-on-write list.
	 */
	private final List<String> ranges = new CopyOnWriteArrayList<>();
	private HttpServer server;
	private MainActivity activity;

	@Before
	public void setUp() throws Exception {
		for (int i = 0; i < body.length; i++) body[i] = (byte) i;
		// Port 0 takes any free port; download reads it back for the URL.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/app.apk", ex -> {
			String range = ex.getRequestHeaders().getFirst("Range");
			ranges.add(range);
			// Takes only the start of the Range: "bytes=2000-5000" gives 2000, answered with 206
			// and the last 3000 bytes; no Range gives 200 and all 5000.
			int from = range == null ? 0 : Integer.parseInt(range.replaceAll("bytes=(\\d+)-.*", "$1"));
			ex.sendResponseHeaders(range == null ? 200 : 206, body.length - from);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(body, from, body.length - from);
			}
		});
		server.start();
		// FileProvider keeps its roots from an earlier test's directories
		UnityMessages.setStatic(FileProvider.class, "sCache", new HashMap<>());
		ShadowStatFs.registerStats("/", 100000, 100000, 100000);
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		UnityMessages.capture();
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	private void download(File apk) throws Exception {
		Intent intent = new Intent(activity, DownloadFileService.class)
				.putExtra("url", "http://127.0.0.1:" + server.getAddress().getPort() + "/app.apk")
				.putExtra("savePath", apk.getPath()).putExtra("notificationId", 7);
		ServiceController<DownloadFileService> service =
				Robolectric.buildService(DownloadFileService.class, intent).create().startCommand(0, 1);
		// IntentService works on its own looper; reaching the private mServiceLooper and idling it
		// waits until the download has finished.
		Field looper = IntentService.class.getDeclaredField("mServiceLooper");
		looper.setAccessible(true);
		shadowOf((Looper) looper.get(service.get())).idle();
		shadowOf(Looper.getMainLooper()).idle();
		service.destroy();
		// The service must start a package-installer view of the saved file through a FileProvider
		// content Uri. It needs the APK MIME type and NEW_TASK, which starting from outside an
		// activity requires.
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		assertEquals("content://com.belmerel.play.fileprovider/external/down/" + apk.getName(),
				started.getData().toString());
		assertEquals("application/vnd.android.package-archive", started.getType());
		assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		assertArrayEquals(body, Files.readAllBytes(apk.toPath()));
	}

	private File apk(String name, int existing) throws Exception {
		File file = new File(Environment.getExternalStorageDirectory(), "down/" + name);
		// A negative count leaves no file; otherwise the file holds that many leading body bytes,
		// so 2000 means bytes 0 to 1999.
		if (existing >= 0) {
			file.getParentFile().mkdirs();
			Files.write(file.toPath(), Arrays.copyOf(body, existing));
		}
		return file;
	}

	@Test
	public void downloadsReportsProgressAndInstalls() throws Exception {
		download(apk("new.apk", -1));
		assertEquals(Arrays.asList((String) null), ranges);
		List<String> messages = UnityMessages.all();
		assertEquals("NativeToolkit OnDownloadChange 100", messages.get(messages.size() - 1));
	}

	@Test
	public void completeFileInstallsAndPartialFileResumes() throws Exception {
		download(apk("done.apk", 5000));
		// A file already holding all 5000 bytes causes just one request without Range, and the
		// install still happens.
		assertEquals(Arrays.asList((String) null), ranges);

		ranges.clear();
		// Consumes the first run's stop so the check below sees the second run's.
		shadowOf(activity.getApplication()).getNextStoppedService();
		// Restarts collection so only the second run's messages are counted.
		UnityMessages.capture();
		download(apk("part.apk", 2000));
		// The resume first asks without Range, then from offset 2000.
		assertEquals(Arrays.asList(null, "bytes=2000-5000"), ranges);
		// 100 once, at the end, and the service stops
		assertEquals(1, Collections.frequency(UnityMessages.all(), "NativeToolkit OnDownloadChange 100"));
		assertNotNull(shadowOf(activity.getApplication()).getNextStoppedService());
	}

	@Test
	public void apkQueries() throws Exception {
		String pkg = "com.example.game", none = "com.example.none";
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		info.applicationInfo.processName = pkg;
		shadowOf(activity.getPackageManager()).installPackage(info);
		ComponentName main = new ComponentName(pkg, pkg + ".Main");
		// A MAIN/LAUNCHER filter gives the fake package a launchable activity for startApk.
		shadowOf(activity.getPackageManager()).addActivityIfNotPresent(main);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(activity.getPackageManager()).addIntentFilterForActivity(main, filter);

		assertTrue(ApkUtil.isPackageInstalled(activity, pkg));
		assertFalse(ApkUtil.isPackageInstalled(activity, none));
		assertTrue(ApkUtil.isInstalledApk(activity, pkg));
		assertFalse(ApkUtil.isInstalledApk(activity, none));
		assertTrue(ApkUtil.isApkAvailable(activity, pkg));
		assertFalse(ApkUtil.isApkAvailable(activity, none));
		// Ten bytes that form no package archive are not installable.
		assertFalse(ApkUtil.isCanInstall(activity, apk("a.txt", 10).getPath()));
		File game = apk("game.apk", 0);
		// A real package archive replaces the empty placeholder so isCanInstall can parse it.
		Files.copy(new File("target/resources.ap_").toPath(), game.toPath(), StandardCopyOption.REPLACE_EXISTING);
		assertTrue(ApkUtil.isCanInstall(activity, game.getPath()));
		assertFalse(ApkUtil.isCanInstall(activity, apk("missing.apk", -1).getPath()));

		// An unknown package launches nothing; the known one starts its launcher component.
		ApkUtil.startApk(activity, none);
		assertNull(shadowOf(activity).getNextStartedActivity());
		ApkUtil.startApk(activity, pkg);
		assertEquals(main, shadowOf(activity).getNextStartedActivity().getComponent());
	}
}
