/*
 * Tests PhotoCropActivity's gallery (0), camera (1) and contact (2) actions with a 200 by 100
 * target. Results are fed back through Robolectric's activity shadow, and uCrop's real activity
 * does the cropping. The start, next, jpeg and install helpers come from PickPhotoActivityTest.
 * Each test checks the NativeToolkit messages captured from stdout, the files written and whether
 * the page finishes.
 */
package com.garrenia.nativetoolkit.ucrop;

import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;
import static com.garrenia.nativetoolkit.PickPhotoActivityTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.*;
import android.net.Uri;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import androidx.core.content.FileProvider;
import com.garrenia.nativetoolkit.*;
import com.yalantis.ucrop.*;
import java.io.File;
import java.util.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PhotoCropActivityTest {
    /**
     * This is where uCrop writes the crop, and the path that OnPickImage reports on success.
     */
    private final String cropPath = Environment.getExternalStorageDirectory() + "/TEMP_CROP.jpg";

    @Before
    public void setUp() throws Exception {
        UnityMessages.capture();
        // Static fields that still name an earlier test's storage
        UnityMessages.setStatic(PhotoCropActivity.class, "photoPath", Environment.getExternalStorageDirectory() + "/image.jpg");
        // An empty map drops FileProvider's cached path strategies, so they are rebuilt against
        // this test's storage directory.
        UnityMessages.setStatic(FileProvider.class, "sCache", new HashMap<>());
        Robolectric.buildActivity(MainActivity.class).setup();
    }

    private static PhotoCropActivity start(int action) {
        return PickPhotoActivityTest.start(PhotoCropActivity.class, action, 200, 100);
    }

    // Runs uCrop and hands its result back
    private static void crop(PhotoCropActivity page) {
        Intent crop = next(page);
        UCropActivity ucrop = Robolectric.buildActivity(UCropActivity.class, crop).setup().get();
        // Passes uCrop's own result code and data back to the page, as if uCrop had returned to
        // it.
        shadowOf(page).receiveResult(crop, shadowOf(ucrop).getResultCode(), shadowOf(ucrop).getResultIntent());
    }

    @Test
    public void galleryImageCroppedToRatio() throws Exception {
        PhotoCropActivity page = start(0);
        // A 300 by 300 gallery image is cropped to the 2:1 target and ends as exactly 200 by 100.
        shadowOf(page).receiveResult(next(page), RESULT_OK, new Intent().setData(jpeg(new File(page.getExternalFilesDir(null), "g.jpg"), 300, 300)));
        crop(page);
        assertEquals(List.of("NativeToolkit OnPickImage " + cropPath), UnityMessages.all());
        Bitmap out = BitmapFactory.decodeFile(cropPath);
        assertEquals(200, out.getWidth());
        assertEquals(100, out.getHeight());
        assertTrue(page.isFinishing());
    }

    @Test
    public void cameraShotToCropCancelAndCropError() throws Exception {
        install(MediaStore.ACTION_IMAGE_CAPTURE, null);
        PhotoCropActivity page = start(1);
        Intent camera = next(page);
        // The camera intent's output Uri ends in a file name directly under external storage. The
        // test writes a 3000 by 1500 JPEG there, playing the camera.
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File shot = new File(Environment.getExternalStorageDirectory(), output.getLastPathSegment());
        jpeg(shot, 3000, 1500);
        shadowOf(page).receiveResult(camera, RESULT_OK, null);
        // The shot, scaled down to 2048 wide, goes to uCrop through the camera's FileProvider Uri
        assertEquals(2048, BitmapFactory.decodeFile(shot.getPath()).getWidth());
        crop(page);
        // The crop of the 2048-wide shot still ends at the target height of 100.
        assertEquals(100, BitmapFactory.decodeFile(cropPath).getHeight());
        page = start(0);
        // A cancelled gallery pick finishes the page and reports Cancelled.
        shadowOf(page).receiveResult(next(page), RESULT_CANCELED, null);
        assertTrue(page.isFinishing());
        page = start(0);
        // gone.jpg is never written, so uCrop cannot read it. The page shows the toast, reports
        // Cancelled and finishes.
        shadowOf(page).receiveResult(next(page), RESULT_OK, new Intent().setData(Uri.fromFile(new File(page.getFilesDir(), "gone.jpg"))));
        crop(page);
        assertEquals("Could not read the picture", ShadowToast.getTextOfLatestToast());
        assertTrue(page.isFinishing());
        assertEquals(List.of("NativeToolkit OnPickImage " + cropPath, "NativeToolkit OnPickImage Cancelled",
                "NativeToolkit OnPickImage Cancelled"), UnityMessages.all());
    }

    @Test
    public void unreadableShotEndsAsCancelledAndContactIsSent() throws Exception {
        install(MediaStore.ACTION_IMAGE_CAPTURE, null);
        PhotoCropActivity page = start(1);
        Intent camera = next(page);
        // The shot can't be compressed in place
        File shot = new File(Environment.getExternalStorageDirectory(), ((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getLastPathSegment());
        // delete() succeeding shows the page created the output file before the camera result.
        // Replacing it with a directory makes the shot unreadable.
        assertTrue(shot.delete() && shot.mkdir());
        // The unreadable shot ends as OnCameraFinished Cancelled, not as a crop.
        shadowOf(page).receiveResult(camera, RESULT_OK, null);
        assertTrue(page.isFinishing());
        // Registers the Contacts provider from PickPhotoActivityTest under the contacts authority
        // so the picked row can be queried.
        Robolectric.buildContentProvider(Contacts.class).create(ContactsContract.AUTHORITY);
        page = start(2);
        shadowOf(page).receiveResult(next(page), RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, "3")));
        assertTrue(page.isFinishing());
        assertEquals(List.of("NativeToolkit OnCameraFinished Cancelled",
                "NativeToolkit OnPickContactFinished {\"number\":\"555-0100\",\"name\":\"Ann\",\"email\":\"ann@example.com\"}"),
                UnityMessages.all());
    }
}
