/*
 * Robolectric tests for PickPhotoActivity and for PageImageCrop. PickPhotoActivity picks an album
 * image, a camera photo or a contact depending on its action extra (0, 1 or 2 here); PageImageCrop
 * is the in-app crop page used when no system crop activity resolves. Each test starts the picker
 * with a target width and height and answers the activity it launched with receiveResult. For
 * crops, it also runs the crop page and feeds that page's result back. The outcome is checked as
 * the exact list of NativeToolkit messages sent to Unity, plus the saved files and whether the
 * picker finished.
 */
package com.garrenia.nativetoolkit;

import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.*;
import android.database.*;
import android.graphics.*;
import android.net.Uri;
import android.os.*;
import android.provider.*;
import android.view.View;
import com.dradelin.photo.ImageClipView;
import androidx.core.content.FileProvider;
import com.dradelin.util.*;
import java.io.*;
import java.util.*;
import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class PickPhotoActivityTest {
    private Activity main;

    @Before
    public void setUp() throws Exception {
        UnityMessages.capture();
        // FileProvider keeps the roots of an earlier test's storage
        UnityMessages.setStatic(FileProvider.class, "sCache", new HashMap<>());
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Writes a w × h JPEG to the file and returns its file Uri. It is used for album images,
     * camera shots and crop output.
     */
    public static Uri jpeg(File f, int w, int h) throws Exception {
        try (OutputStream o = new FileOutputStream(f)) {
            Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, o);
        }
        return Uri.fromFile(f);
    }

    /**
     * Registers an activity with a DEFAULT-category filter for the action and, when one is given,
     * the MIME type, so intents for that action resolve. Where it is not called, the action stays
     * unhandled.
     */
    public static void install(String action, String type) throws Exception {
        ComponentName app = new ComponentName("com.example", action);
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        if (type != null) filter.addDataType(type);
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.addActivityIfNotPresent(app);
        pm.addIntentFilterForActivity(app, filter);
    }

    /**
     * The width and height extras are the size the picked image ends up cropped to; pick() asks
     * for 120 × 90.
     */
    public static <T extends Activity> T start(Class<T> type, int action, int w, int h) {
        return Robolectric.buildActivity(type, new Intent().putExtra("action", action).putExtra("width", w).putExtra("height", h)).setup().get();
    }

    private static PickPhotoActivity pick(int action) {
        return start(PickPhotoActivity.class, action, 120, 90);
    }

    public static Intent next(Activity a) {
        return shadowOf(a).getNextStartedActivityForResult().intent;
    }

    /**
     * Answers the picker's gallery request with a file Uri of a w × h JPEG in the app's external
     * files directory. The picker then launches a crop, which the caller reads with next().
     */
    private PickPhotoActivity album(int w, int h) throws Exception {
        PickPhotoActivity pick = pick(0);
        Uri image = jpeg(new File(main.getExternalFilesDir(null), "album.jpg"), w, h);
        shadowOf(pick).receiveResult(next(pick), RESULT_OK, new Intent().setData(image));
        return pick;
    }

    /**
     * Layout ids are looked up by name through Util.getId.
     */
    private static View view(Activity a, String id) {
        return a.findViewById(Util.getId(a, "id", id));
    }

    // The crop page; its first draw sizes the clip box
    private static PageImageCrop page(Intent crop) {
        // Without a system crop handler, the crop intent names PageImageCrop.
        assertEquals(PageImageCrop.class.getName(), crop.getComponent().getClassName());
        PageImageCrop page = Robolectric.buildActivity(PageImageCrop.class, crop).setup().get();
        View clip = view(page, "page_upload_avatar_imageclipview");
        clip.draw(new Canvas(Bitmap.createBitmap(clip.getWidth(), clip.getHeight(), Bitmap.Config.ARGB_8888)));
        return page;
    }

    /**
     * Idles the main looper so the page's posted work finishes. It then hands the page's result
     * code and data to the caller as the answer to the started intent.
     */
    private static void reply(Activity caller, Intent started, Activity done) {
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(caller).receiveResult(started, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
    }

    @Test
    public void albumImageCroppedOnOwnPageSendsSavedFile() throws Exception {
        // No crop handler is installed, so the picked 400 × 300 image goes to the in-app page.
        PickPhotoActivity pick = album(400, 300);
        Intent crop = next(pick);
        PageImageCrop page = page(crop);
        // The titlebar's more button saves the crop. The file is named from save_pic_name between
        // BitmapUtil.SDPATH and SUFFIX, and it is scaled to the requested 120 × 90.
        view(page, "widget_custom_titlebar_more").performClick();
        reply(pick, crop, page);
        String path = BitmapUtil.SDPATH + shadowOf(page).getResultIntent().getStringExtra("save_pic_name") + BitmapUtil.SUFFIX;
        assertEquals(List.of("NativeToolkit OnPickImage " + path), UnityMessages.all());
        Bitmap saved = BitmapFactory.decodeFile(path);
        assertEquals(120, saved.getWidth());
        assertEquals(90, saved.getHeight());
        assertTrue(pick.isFinishing());
    }

    @Test
    public void albumThroughSystemCropAndCancel() throws Exception {
        install("com.android.camera.action.CROP", "image/*");
        PickPhotoActivity pick = album(400, 300);
        Intent crop = next(pick);
        // With a system crop handler registered, the crop goes there. aspectX 133 is the 4:3 ratio
        // times 100, truncated; both the image and the 120 × 90 target share that ratio.
        assertEquals(133, crop.getIntExtra("aspectX", 0));
        Uri out = jpeg(new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), 120, 90);
        // The system crop writes to the EXTRA_OUTPUT path, and an OK result with no data reports
        // that path.
        shadowOf(pick).receiveResult(crop, RESULT_OK, new Intent());
        pick = pick(0);
        // Cancelling the album request reports Cancelled.
        shadowOf(pick).receiveResult(next(pick), RESULT_CANCELED, null);
        assertEquals(List.of("NativeToolkit OnPickImage " + out.getPath(), "NativeToolkit OnPickImage Cancelled"), UnityMessages.all());
    }

    @Test
    public void cameraPhotoCopiedToCropAndCancel() throws Exception {
        install(MediaStore.ACTION_IMAGE_CAPTURE, null);
        PickPhotoActivity pick = pick(1);
        Intent camera = next(pick);
        // The camera writes its shot to external storage, under the last segment of the
        // EXTRA_OUTPUT Uri.
        File shot = new File(Environment.getExternalStorageDirectory(), ((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getLastPathSegment());
        jpeg(shot, 400, 300);
        long size = shot.length();
        // After the shot, the picker moves it into its own files as temp_photo.jpg, so the
        // original is gone and the size is unchanged. It then starts the crop with that copy's Uri
        // in the data extra.
        shadowOf(pick).receiveResult(camera, RESULT_OK, null);
        File copy = pick.getFileStreamPath("temp_photo.jpg");
        assertFalse(shot.exists());
        assertEquals(size, copy.length());
        assertEquals(Uri.fromFile(copy), next(pick).getParcelableExtra("data"));
        pick = pick(1);
        shadowOf(pick).receiveResult(next(pick), RESULT_CANCELED, null);
        assertEquals(List.of("NativeToolkit OnCameraFinished Cancelled"), UnityMessages.all());
    }

    @Test
    public void noCameraAppEndsAsCancelled() {
        // checkActivities makes starting an unresolvable intent throw. With no camera app, the
        // picker reports Cancelled and finishes.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        PickPhotoActivity pick = pick(1);
        assertTrue(pick.isFinishing());
        assertEquals(List.of("NativeToolkit OnCameraFinished Cancelled"), UnityMessages.all());
    }

    /**
     * Fake contacts provider. A phone-row lookup returns one contact with id 7 unless the row is
     * 0. An email query matches only when its selection, once the first argument replaces "?",
     * reads contact_id=7.
     */
    public static class Contacts extends ContentProvider {
        public boolean onCreate() { return true; }
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            boolean mail = u.equals(ContactsContract.CommonDataKinds.Email.CONTENT_URI);
            MatrixCursor c = new MatrixCursor(new String[] {"contact_id", "display_name", "data1"});
            if (a != null) s = s.replace("?", a[0]);
            // Phone row 0 is absent
            if (mail ? "contact_id=7".equals(s) : !u.getPath().endsWith("/0")) c.addRow(new Object[] {7, "Ann", mail ? "ann@example.com" : "555-0100"});
            return c;
        }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void contactNameNumberEmailAndCancel() throws Exception {
        Robolectric.buildContentProvider(Contacts.class).create(ContactsContract.AUTHORITY);
        PickPhotoActivity pick = pick(2);
        // Three picks in order: row 3 gives name, number and the email found through contact id 7;
        // a cancel gives the cancelled flag; row 0 finds nothing and sends an empty object.
        shadowOf(pick).receiveResult(next(pick), RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, "3")));
        assertTrue(pick.isFinishing());
        pick = pick(2);
        shadowOf(pick).receiveResult(next(pick), RESULT_CANCELED, null);
        pick = pick(2);
        shadowOf(pick).receiveResult(next(pick), RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, "0")));
        assertTrue(pick.isFinishing());
        List<String> sent = UnityMessages.all();
        JSONObject contact = new JSONObject(sent.get(0).replace("NativeToolkit OnPickContactFinished ", ""));
        assertEquals("Ann", contact.get("name"));
        assertEquals("555-0100", contact.get("number"));
        assertEquals("ann@example.com", contact.get("email"));
        assertEquals("NativeToolkit OnPickContactFinished {\"cancelled\":\"true\"}", sent.get(1));
        assertEquals("NativeToolkit OnPickContactFinished {}", sent.get(2));
    }

    // Taps the button; the legacy graphics shadow describes how the clip was drawn
    private static String clip(PageImageCrop page, String button) {
        view(page, "page_upload_avatar_" + button).performClick();
        return shadowOf(((ImageClipView) view(page, "page_upload_avatar_imageclipview")).getClipBitmap()).getDescription();
    }

    private static float zoom(String clip) {
        // Pulls the scale factor of the post-scale step out of the description.
        return Float.parseFloat(clip.replaceAll("(?s).*transformed by .*?post=\\[scale ([\\d.]+) .*", "$1"));
    }

    @Test
    public void cropPageZoomRotateBackAndNoImage() throws Exception {
        PickPhotoActivity pick = album(200, 100);
        Intent crop = next(pick);
        PageImageCrop page = page(crop);
        // The first zoom_in already sits at the smallest scale. zoom_out multiplies it by 1.1, and
        // zoom_in twice returns to that minimum and stays there rather than going below it.
        float min = zoom(clip(page, "zoom_in"));
        assertTrue(min > 0);
        assertEquals(min * 1.1f, zoom(clip(page, "zoom_out")), 1e-4);
        clip(page, "zoom_in");
        assertEquals(min, zoom(clip(page, "zoom_in")), 1e-4);
        // Each rotate button turns the clip by 90 degrees, positive for right and negative for
        // left.
        assertTrue(clip(page, "rotate_right").contains("rotate 90.0"));
        assertTrue(clip(page, "rotate_left").contains("rotate -90.0"));
        // Back cancels the crop, so the picker reports Cancelled and finishes.
        view(page, "widget_custom_titlebar_back").performClick();
        reply(pick, crop, page);
        assertTrue(pick.isFinishing());
        assertEquals(List.of("NativeToolkit OnPickImage Cancelled"), UnityMessages.all());
        // Started with no intent extras, the crop page has no picture, so it shows a toast and
        // finishes.
        page = Robolectric.buildActivity(PageImageCrop.class).setup().get();
        assertEquals("Could not read the picture", ShadowToast.getTextOfLatestToast());
        assertTrue(page.isFinishing());
    }
}
