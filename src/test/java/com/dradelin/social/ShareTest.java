/*
 * Robolectric tests for the static Share entry points and the live chat contact flow, all driven
 * from one MainActivity whose shadow records every started activity. Each test calls a Share
 * method, then pops the resulting intent and checks its extras: chosen() for chooser shares,
 * fbShown() for Facebook dialogs. Results that Share reports back are read through UnityMessages,
 * which setUp puts in capture mode, and Facebook dialogs are answered with receiveResult to drive
 * those reports. Share keeps its dialogs and callback manager in static fields, so setUp clears
 * them before every test.
 */
package com.dradelin.social;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.webkit.WebView;

import com.facebook.FacebookSdk;
import com.facebook.share.widget.FacebookDialogBase;
import com.garrenia.nativetoolkit.MainActivity;
import com.garrenia.nativetoolkit.UnityMessages;
import com.livechatinc.inappchat.ChatWindowConfiguration;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    private MainActivity activity;
    private ShadowActivity sa;

    /**
     * Runs before every test. The activity is fully set up because the shares below are started
     * from it and read back from its shadow.
     */
    @Before
    public void setUp() {
        UnityMessages.capture();
        Share.dialog = null;
        Share.mDialog = null;
        Share.callbackManager = null;
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        sa = shadowOf(activity);
    }

    /**
     * Adds a minimal PackageInfo to the shadow package manager. That is enough for IsInstalled and
     * the app-specific ShareToApp branches to treat the package as present.
     */
    private void install(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        shadowOf(activity.getPackageManager()).installPackage(info);
    }

    /**
     * Encodes a blank 3 × 2 bitmap as PNG. The width of 3 is what later assertions check after
     * decoding a downloaded or shared copy.
     */
    private static byte[] png() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /**
     * Port 0 lets the OS pick a free loopback port. The single handler answers /a.png with status
     * 200, the exact body length and the body, then closes the exchange; callers must stop the
     * server.
     */
    private static HttpServer serve(byte[] body) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/a.png", ex -> {
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        return server;
    }

    /**
     * Uses the port actually bound, which is only known once the server exists.
     */
    private static String url(HttpServer server) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/a.png";
    }

    private File pngFile() throws Exception {
        File file = new File(activity.getCacheDir(), "p.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(png());
        }
        return file;
    }

    /**
     * System shares are wrapped in ACTION_CHOOSER with the real intent in EXTRA_INTENT. If nothing
     * was started, the null chooser makes this throw and the test fails.
     */
    private Intent chosen() {
        Intent chooser = sa.getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /**
     * Facebook dialogs are started for a result with the SDK's platform action, aimed at the app
     * package. The returned record keeps the request code and intent, so the test can check them
     * and answer with receiveResult.
     */
    private IntentForResult fbShown(String pkg) {
        IntentForResult started = sa.getNextStartedActivityForResult();
        assertEquals(FacebookDialogBase.ACTION_PLATFORM_ACTIVITY, started.intent.getAction());
        assertEquals(pkg, started.intent.getPackage());
        return started;
    }

    /**
     * Checks both the number and the order of stateCode values sent to FacebookShareCalllback.
     * Called with no codes, it asserts that nothing was sent.
     */
    private void assertShareResults(String... codes) throws Exception {
        List<JSONObject> got = UnityMessages.json("FacebookShareCalllback");
        assertEquals(codes.length, got.size());
        for (int i = 0; i < codes.length; i++) assertEquals(codes[i], got.get(i).getString("stateCode"));
    }

    @Test
    public void shareTextAndBySystem() throws Exception {
        Share.ShareText("hello");
        assertEquals("hello", chosen().getStringExtra(Intent.EXTRA_TEXT));

        // With content and url, the text is the url, a blank line, then the content. The share
        // stays text/plain with no stream even though imagePath is set.
        Share.ShareBySystem("{\"content\":\"hi\",\"url\":\"u\",\"imagePath\":\"/x.png\"}");
        Intent sent = chosen();
        assertEquals("u\n\nhi", sent.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("text/plain", sent.getType());
        assertNull(sent.getParcelableExtra(Intent.EXTRA_STREAM));

        Share.ShareBySystem("{\"imagePath\":\"/sdcard/a.png\"}");
        sent = chosen();
        assertEquals(Uri.fromFile(new File("/sdcard/a.png")), sent.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("image/*", sent.getType());

        HttpServer server = serve(png());
        try {
            // An http imagePath is downloaded before the chooser starts. The server is already
            // stopped when the chooser is read, yet shareTemp.png under the "share" external files
            // directory decodes to the 3-pixel-wide image.
            Share.ShareBySystem("{\"imagePath\":\"" + url(server) + "\"}");
        } finally {
            server.stop(0);
        }
        File temp = new File(activity.getExternalFilesDir("share"), "shareTemp.png");
        assertEquals(Uri.fromFile(temp), chosen().getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals(3, BitmapFactory.decodeFile(temp.getPath()).getWidth());

        // A url without content is shared alone, without the blank-line separator.
        Share.ShareBySystem("{\"url\":\"u\"}");
        assertEquals("u", chosen().getStringExtra(Intent.EXTRA_TEXT));

        // JSON carrying none of content, url or imagePath starts nothing.
        Share.ShareBySystem("{\"title\":\"t\"}");
        assertNull(sa.getNextStartedActivity());
    }

    @Test
    public void shareToAppAndIsInstalled() throws Exception {
        // The expected URL form-encodes both values: the space in the content becomes +, and the
        // reserved characters of the url are percent-encoded.
        String tweet = "https://twitter.com/intent/tweet?text=hi+there&url=http%3A%2F%2Fa.b%2F%3Fx%3D1";
        String json = "{\"packageName\":\"com.twitter\",\"content\":\"hi there\",\"url\":\"http://a.b/?x=1\"}";
        Share.ShareToApp(json);
        // While no app resolves the intent, it goes out with no package set, so any handler of the
        // URL may open it.
        Intent sent = sa.getNextStartedActivity();
        assertEquals(tweet, sent.getDataString());
        assertNull(sent.getPackage());
        ResolveInfo ri = new ResolveInfo();
        ri.activityInfo = new ActivityInfo();
        ri.activityInfo.packageName = "com.twitter.android";
        // Once an activity of the app package resolves exactly this VIEW intent, ShareToApp pins
        // the intent to that package.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(tweet)), ri);
        Share.ShareToApp(json);
        assertEquals("com.twitter.android", sa.getNextStartedActivity().getPackage());

        // For a package that is not installed, a toast is shown and nothing starts.
        Share.ShareToApp("{\"packageName\":\"com.whatsapp\",\"content\":\"hi\",\"url\":\"u\"}");
        assertNull(sa.getNextStartedActivity());
        assertEquals("Whatsapp have not been installed.", ShadowToast.getTextOfLatestToast());
        assertFalse(Share.IsInstalled("com.whatsapp"));
        install("com.whatsapp");
        assertTrue(Share.IsInstalled("com.whatsapp"));
        Share.ShareToApp("{\"packageName\":\"com.whatsapp\",\"content\":\"hi\",\"url\":\"u\"}");
        // Once the package is installed, the chooser's inner intent targets it and joins content
        // and url with a single space.
        sent = chosen();
        assertEquals("com.whatsapp", sent.getPackage());
        assertEquals("hi u", sent.getStringExtra(Intent.EXTRA_TEXT));

        install("com.facebook.katana");
        install("com.facebook.orca");
        // The katana package goes through the share dialog with request code FacebookShareCode,
        // the content as quote and the url as contentUrl.
        Share.ShareToApp("{\"packageName\":\"com.facebook.katana\",\"content\":\"hi\",\"url\":\"http://a.b\"}");
        IntentForResult shown = fbShown("com.facebook.katana");
        assertEquals(Share.FacebookShareCode, shown.requestCode);
        assertEquals("hi", shown.intent.getStringExtra("quote"));
        assertEquals(Uri.parse("http://a.b"), shown.intent.getParcelableExtra("contentUrl"));

        // The orca package builds a generic template instead, under FacebookMessageShareCode: the
        // content becomes the title, imageUrl the element image and url the button target.
        Share.ShareToApp("{\"packageName\":\"com.facebook.orca\",\"content\":\"hi\",\"url\":\"http://a.b\",\"imageUrl\":\"http://i\"}");
        shown = fbShown("com.facebook.orca");
        assertEquals(Share.FacebookMessageShareCode, shown.requestCode);
        Bundle element = shown.intent.getBundleExtra("genericTemplateElement");
        assertEquals("hi", element.getString("title"));
        assertEquals(Uri.parse("http://i"), element.getParcelable("imageUrl"));
        assertEquals(Uri.parse("http://a.b"), element.getBundle("button").getParcelable("url"));
        // ShareFacebook and ShareMessager are direct entry points to the same two dialogs.
        Share.ShareFacebook("hi", "http://a.b");
        assertEquals(Uri.parse("http://a.b"), fbShown("com.facebook.katana").intent.getParcelableExtra("contentUrl"));
        Share.ShareMessager("hi", "http://a.b", "http://i");
        assertEquals("hi", fbShown("com.facebook.orca").intent.getStringExtra("contentTitle"));

        // Drops anything still queued, so the null check below sees only the com.other call.
        sa.clearNextStartedActivities();
        // An unknown package neither starts an activity nor reports anything.
        Share.ShareToApp("{\"packageName\":\"com.other\",\"content\":\"hi\"}");
        assertNull(sa.getNextStartedActivity());
        assertTrue(UnityMessages.all().isEmpty());
    }

    @Test
    public void facebookShareReportsResults() throws Exception {
        install("com.facebook.katana");
        // A local image is decoded and handed to the dialog as the bitmap of the first photo. Four
        // dialogs open in this test but only three are answered, so exactly three results are
        // expected.
        Share.facebookImageShareLocal(pngFile().getPath());
        IntentForResult shown = fbShown("com.facebook.katana");
        Bundle photo = (Bundle) shown.intent.getParcelableArrayListExtra("photos").get(0);
        assertEquals(3, ((Bitmap) photo.getParcelable("bitmap")).getWidth());
        sa.receiveResult(shown.intent, Activity.RESULT_OK, null);

        HttpServer server = serve(png());
        try {
            // Runs the download task's background work on the calling thread. Idling the main
            // looper afterwards runs the step that opens the dialog.
            ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
            Share.facebookImageShareUrl(url(server));
        } finally {
            server.stop(0);
        }
        shadowOf(Looper.getMainLooper()).idle();
        shown = fbShown("com.facebook.katana");
        assertNotNull(shown.intent.getParcelableArrayListExtra("photos"));
        // Result codes map as follows: RESULT_OK gave "0", RESULT_CANCELED gives "1", and
        // RESULT_OK carrying the SDK error extra gives "-1" with the error text in info.
        sa.receiveResult(shown.intent, Activity.RESULT_CANCELED, null);

        Share.fecebookVideoShare("/sdcard/v.mp4");
        shown = fbShown("com.facebook.katana");
        assertEquals(Uri.fromFile(new File("/sdcard/v.mp4")), shown.intent.getBundleExtra("video").getParcelable("localUrl"));
        sa.receiveResult(shown.intent, Activity.RESULT_OK, new Intent().putExtra(FacebookDialogBase.EXTRA_ERROR, "boom"));

        // An empty url leaves contentUrl out of the dialog entirely.
        Share.facebookTextShare("hi", "");
        shown = fbShown("com.facebook.katana");
        assertEquals("hi", shown.intent.getStringExtra("quote"));
        assertFalse(shown.intent.hasExtra("contentUrl"));

        assertShareResults("0", "1", "-1");
        assertTrue(UnityMessages.json("FacebookShareCalllback").get(2).getString("info").contains("boom"));
    }

    @Test
    public void facebookNotInstalledOrNotInitialised() throws Exception {
        String photo = pngFile().getPath();
        // Without the apps installed, the image, text and video shares open nothing and report no
        // share result. The video share alone sends FacebookVideoShareFail, and the messenger
        // share shows a toast.
        Share.facebookImageShareLocal(photo);
        Share.facebookTextShare("hi", "u");
        Share.fecebookVideoShare("/sdcard/v.mp4");
        assertNull(sa.getNextStartedActivityForResult());
        assertEquals(1, UnityMessages.json("FacebookVideoShareFail").size());
        Share.facebookMessageUrlShare("hi", "u", "");
        assertNull(sa.getNextStartedActivityForResult());
        assertEquals("Messager have not been installed.", ShadowToast.getTextOfLatestToast());
        assertShareResults();

        Share.dialog = null;
        // Nulling the SDK's applicationContext makes it look uninitialised. With katana now
        // installed, each of the four calls reports "-1" with the same init failure info instead
        // of opening a dialog.
        UnityMessages.setStatic(FacebookSdk.class, "applicationContext", null);
        install("com.facebook.katana");
        Share.facebookImageShareLocal(photo);
        Share.facebookTextShare("hi", "u");
        Share.fecebookVideoShare("/sdcard/v.mp4");
        Share.facebookMessageUrlShare("hi", "u", "");
        assertNull(sa.getNextStartedActivityForResult());
        assertShareResults("-1", "-1", "-1", "-1");
        for (JSONObject m : UnityMessages.json("FacebookShareCalllback")) assertEquals("Facebook Init faild!", m.getString("info"));
    }

    @Test
    public void contactOpensLiveChatAndReportsClose() throws Exception {
        // The JSON fields map onto the chat intent. licenceNumber, groupId, userName and email
        // become configuration extras, while userId, price, promoter and systemInfo go into the
        // custom parameters bundle under fixed keys.
        MainActivity.getSdk().Contact("{\"userName\":\"Ann\",\"userId\":\"42\",\"licenceNumber\":\"123\",\"groupId\":\"2\","
                + "\"price\":\"100\",\"promoter\":\"no\",\"systemInfo\":\"Android\",\"email\":\"a@b.c\"}");
        IntentForResult started = sa.getNextStartedActivityForResult();
        Intent intent = started.intent;
        assertEquals(LiveChatWindowActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("123", intent.getStringExtra(ChatWindowConfiguration.KEY_LICENCE_NUMBER));
        assertEquals("2", intent.getStringExtra(ChatWindowConfiguration.KEY_GROUP_ID));
        assertEquals("Ann", intent.getStringExtra(ChatWindowConfiguration.KEY_VISITOR_NAME));
        assertEquals("a@b.c", intent.getStringExtra(ChatWindowConfiguration.KEY_VISITOR_EMAIL));
        Bundle params = intent.getBundleExtra(ChatWindowConfiguration.KEY_CUSTOM_PARAMS);
        assertEquals("42", params.getString("玩家ID"));
        assertEquals("100", params.getString("充值(单位:分)"));
        assertEquals("no", params.getString("是否推广员"));
        assertEquals("Android", params.getString("系统"));

        // Building the chat activity from that intent loads the open-chat page in its WebView,
        // with licence, group, name and email in the query string.
        Activity chat = Robolectric.buildActivity(LiveChatWindowActivity.class, intent).setup().get();
        WebView web = (WebView) shadowOf(chat).getContentView();
        String loaded = shadowOf(web).getLastLoadedUrl();
        String head = "https://secure.livechatinc.com/licence/123/v2/open_chat.cgi?group=2&name=Ann&email=a%40b.c&params=";
        assertTrue(loaded, loaded.startsWith(head));
        // The custom params are encoded twice: each key=value pair is URL-encoded, then the joined
        // string is encoded again as the params value.
        assertTrue(loaded.contains(URLEncoder.encode(URLEncoder.encode("玩家ID", "UTF-8") + "=42", "UTF-8")));

        // Any result from the chat window sends OnLiveChatVisible with visible set to false.
        sa.receiveResult(intent, Activity.RESULT_CANCELED, null);
        List<JSONObject> visible = UnityMessages.json("OnLiveChatVisible");
        assertEquals(1, visible.size());
        assertFalse(visible.get(0).getBoolean("visible"));

        // Malformed JSON starts nothing.
        MainActivity.getSdk().Contact("{bad");
        assertNull(sa.getNextStartedActivityForResult());
    }
}
