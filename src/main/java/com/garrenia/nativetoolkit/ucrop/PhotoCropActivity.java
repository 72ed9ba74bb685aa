/*
 * A Unity-facing activity that gets an image or a contact and reports back to the "NativeToolkit"
 * object through UnitySendMessage. onCreate reads the "action" extra and starts a gallery pick, a
 * camera capture or a contact pick. onActivityResult routes each reply by request code. Gallery
 * and camera images go to uCrop, which writes cropPath, and that path is sent to "OnPickImage".
 * Contacts go out as JSON to "OnPickContactFinished". Cancels and failures send "Cancelled" or a
 * cancelled flag, then finish.
 */
package com.garrenia.nativetoolkit.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;

import com.dradelin.util.Debug;
import com.dradelin.util.ImageUtils;
import com.dradelin.util.Util;
import com.unity3d.player.UnityPlayer;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PhotoCropActivity extends Activity {

    private static final String TAG = "PhotoCropActivity";

    /**
     * These request codes go to startActivityForResult and are matched in onActivityResult. The
     * onCreate action numbers 0 to 2 use the same values.
     */
    private static int PICK_IMAGE = 0;
    private static int CAPTURE_PHOTO = 1;
    private static int PICK_CONTACT = 2;
    /**
     * The camera writes here through EXTRA_OUTPUT. The file is decoded again once the capture
     * returns.
     */
    private static String photoPath = Environment.getExternalStorageDirectory() + File.separator + "image.jpg";
    /**
     * The crop result file. Its plain path, not a URI, is the success message sent to Unity.
     */
    private String cropPath = Environment.getExternalStorageDirectory() + File.separator + "TEMP_CROP.jpg";
    /**
     * The default of 256 can be replaced by the "width" and "height" extras. The pair is used both
     * as the crop aspect ratio and as the maximum result size, so 512 by 256 gives a 2:1 crop of
     * at most 512x256 pixels.
     */
    public int PicWidth = 256;
    public int PicHeight = 256;

    //拍照的图片路径
    private Uri mPhotoUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        // The launching intent must carry extras, because getExtras would return null. A missing
        // "action" reads as 0, which means the gallery. Any value outside 0 to 2 launches nothing
        // and leaves the activity open.
        int action = extras.getInt("action");
        PicWidth = extras.getInt("width", PicWidth);
        PicHeight = extras.getInt("height", PicHeight);

        switch (action){
            case 0:
                pickFromGallery();
                break;
            case 1:
                startPhotoFromCamera();
                break;
            case 2:
                Intent intentPickContact = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                // setType clears the data URI set by the constructor, so the picker is chosen by
                // the phone MIME type. It returns a phone row, whose NUMBER column is read later.
                intentPickContact.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
                startActivityForResult(intentPickContact, PICK_CONTACT);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent result) {
        super.onActivityResult(requestCode, resultCode, result);
        //取消
        if (resultCode != RESULT_OK) {
            if (requestCode == PICK_IMAGE)
            {
                UnityPlayer.UnitySendMessage( "NativeToolkit", "OnPickImage", "Cancelled");
            }
            else if (requestCode == CAPTURE_PHOTO) {
                UnityPlayer.UnitySendMessage( "NativeToolkit", "OnCameraFinished", "Cancelled");
            }
            else if (requestCode == PICK_CONTACT)
            {
                Map<String, Object> result_dict = new HashMap<>();
                result_dict.put("cancelled","true");
                JSONObject result_json = new JSONObject(result_dict);
                UnityPlayer.UnitySendMessage( "NativeToolkit", "OnPickContactFinished", result_json.toString());
                finish();
            }
            else if (resultCode == UCrop.RESULT_ERROR) {
                Log.e(TAG, "onActivityResult: requestCode RESULT_ERROR " + UCrop.getError(result).getMessage());
                deleteTempPhotoFile();
                Toast.makeText(this, Util.getId(this, "string", "pic_get_img_failed"), Toast.LENGTH_SHORT).show();
            }
            // A cancelled or failed crop ends the pick as cancelled
            if (requestCode == UCrop.REQUEST_CROP) {
                UnityPlayer.UnitySendMessage( "NativeToolkit", "OnPickImage", "Cancelled");
            }

            // Every non-OK result ends here, so the success branches below only see RESULT_OK.
            finish();
            return;
        }

        if (resultCode == RESULT_OK) {
            //相册获取的图片
            if (requestCode == PICK_IMAGE) {
                Uri originalUri = result.getData();
                if (originalUri != null) {
                    startCrop(originalUri);
                } else {
                    Toast.makeText(this, Util.getId(this, "string", "take_photo_get_picture_failure_format"), Toast.LENGTH_SHORT).show();
                    finish();
                }
            }
            //拍照获取的图片
            else if (requestCode == CAPTURE_PHOTO) {
                try {
                    BitmapFactory.Options opt = new BitmapFactory.Options();
                    // Decodes the full-size shot so compressImage can limit it to 2048 by 2048.
                    // The returned file is then what gets cropped.
                    Bitmap bitmap = BitmapFactory.decodeFile(photoPath, opt);


                    File file = ImageUtils.compressImage(bitmap, photoPath, 2048, 2048);
                    // From Android N on, the file is handed over as a FileProvider content URI
                    // with the authority packageName + ".fileprovider". Earlier versions use a
                    // plain file URI.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        mPhotoUri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file);
                    } else {
                        mPhotoUri = Uri.fromFile(file);
                    }
                    startCrop(mPhotoUri);
                } catch (Exception e) {
                    // A shot that can't be read ends as a cancelled one.
                    Debug.Error(e.toString());
                    UnityPlayer.UnitySendMessage( "NativeToolkit", "OnCameraFinished", "Cancelled");
                    finish();
                }
            }
            //剪切图片返回
            else if (requestCode == UCrop.REQUEST_CROP) {

                UnityPlayer.UnitySendMessage( "NativeToolkit", "OnPickImage", this.cropPath);
                finish();
            }
            //联系人
            else if (requestCode == PICK_CONTACT) {
                // The same JSON as PickPhotoActivity's: name and number of the first row, and the
                // contact's first email
                Map<String, Object> result_dict = new HashMap<>();
                // Reads the contact ID, display name and number from the picked phone row.
                Cursor cursor = getContentResolver().query(result.getData(), new String[]{
                        ContactsContract.Data.CONTACT_ID,
                        ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                        ContactsContract.CommonDataKinds.Phone.NUMBER}, null, null, null);
                // If the cursor has no row, an empty JSON object "{}" is sent.
                if (cursor.moveToFirst()) {
                    result_dict.put("name", cursor.getString(1));
                    result_dict.put("number", cursor.getString(2));
                    // Looks up emails by the contact ID from column 0. Only the first email found
                    // is reported.
                    Cursor emails = getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                            new String[]{ContactsContract.CommonDataKinds.Email.DATA},
                            ContactsContract.CommonDataKinds.Email.CONTACT_ID + "=?", new String[]{cursor.getString(0)}, null);
                    if (emails.moveToFirst()) {
                        result_dict.put("email", emails.getString(emails.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA)));
                    }
                    emails.close();
                }
                cursor.close();
                UnityPlayer.UnitySendMessage( "NativeToolkit", "OnPickContactFinished", new JSONObject(result_dict).toString());
                finish();
            }
        }
    }

    private void pickFromGallery() {
        // Create an Intent with action as ACTION_GET_CONTENT
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        // CATEGORY_OPENABLE limits the results to URIs that can be opened as streams, which uCrop
        // reads from.
        intent.setType("image/*").addCategory(Intent.CATEGORY_OPENABLE);
        // Restrict the chooser to common image formats
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/jpeg", "image/png", "image/bmp", "image/gif"});
        }
        // The chooser title is looked up by name through Util.getId rather than through an R
        // constant.
        startActivityForResult(Intent.createChooser(intent, getString(Util.getId(this, "string", "phoneGallery"))), PICK_IMAGE);
    }

    private void startPhotoFromCamera() {
        // 调用系统相机应用程序
        Intent mIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        // resolveActivity returns null when no installed app handles image capture.
        if (mIntent.resolveActivity(getPackageManager()) != null) {
                //给拍照设置的图片路径
                File photo = new File(photoPath);
                try {
                    // The old file is replaced with an empty one so that a previous shot is not
                    // reused. A failure here is only printed, and the capture still starts.
                    if (photo.exists()) {
                        photo.delete();
                    }
                    photo.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // These grant flags let the camera app write through the content URI built
                    // below.
                    mIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    mIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    mPhotoUri = FileProvider.getUriForFile(this,getPackageName() + ".fileprovider",photo);
                } else {
                    mPhotoUri = Uri.fromFile(photo);
                }
                mIntent.putExtra(MediaStore.EXTRA_OUTPUT, mPhotoUri);
                startActivityForResult(mIntent, CAPTURE_PHOTO);
        } else {
            // No camera app: reported as a cancelled shot
            UnityPlayer.UnitySendMessage( "NativeToolkit", "OnCameraFinished", "Cancelled");
            finish();
        }
    }

    /**
     * 图片剪切方法
     *
     * @param sourceUri 待剪切图片的uri
     */
    private void startCrop(@NonNull Uri sourceUri) {
        UCrop.Options options = new UCrop.Options();
        File cropFile = new File(this.cropPath);
        try {
            // The crop file is emptied before each crop. An IOException is only logged, and the
            // crop still starts.
            if (cropFile.exists())
                cropFile.delete();
            cropFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
            Debug.Error("onActivityResult "+e.toString());
        }

        Uri cropUri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // On N and later, the destination URI is built from the path string and not through
            // FileProvider.
            cropUri = Uri.parse("file://" + this.cropPath);
        } else {
            cropUri = Uri.fromFile(cropFile);
        }
        UCrop uCrop = UCrop.of(sourceUri, cropUri);
        uCrop = uCrop.withAspectRatio(PicWidth,PicHeight);//设置裁剪比例
        //设置裁剪图片可操作的手势
        options.setAllowedGestures(UCropActivity.ALL, UCropActivity.NONE, UCropActivity.ALL);
        options.setToolbarTitle("");
        options.setCropFrameStrokeWidth(10);
        options.setMaxScaleMultiplier(5);
        options.setHideBottomControls(true);
        options.setShowCropGrid(false);//是否显示裁剪区域的网格
        options.setCircleDimmedLayer(false);
        options.setShowCropFrame(false);//裁剪边框
        options.setToolbarWidgetColor(Color.parseColor("#ffffff"));//工具栏的文字颜色
        options.setDimmedLayerColor(Color.parseColor("#AA000000"));//裁剪框之外的背景颜色
        options.setToolbarColor(Color.parseColor("#000000"));//toolBar的背景颜色
        options.setStatusBarColor(Color.parseColor("#000000"));//状态栏颜色
        options.setCropFrameColor(Color.parseColor("#ffffff"));//裁剪框边框颜色
        // This caps the output at PicWidth by PicHeight pixels, matching the aspect ratio set
        // above.
        options.withMaxResultSize(this.PicWidth,this.PicHeight);
        // uCrop.start, on the next line, then sends the crop result back with request code
        // UCrop.REQUEST_CROP.
        uCrop.withOptions(options);
        //start(Activity activity)内部调用了startActivityForResult，结果回到onActivityResult方法
        uCrop.start(this);
    }

    /**
     * 删除照片拍照后生成的临时文件
     */
    private void deleteTempPhotoFile() {
        // Removes the shot at photoPath and the crop file at cropPath.
        File tempFile = new File(photoPath);
        // Deletes the shot only when it exists as a regular file.
        if (tempFile.exists() && tempFile.isFile()) {
            tempFile.delete();
        }
        // The crop file is deleted without a check. File.delete just returns false when the file
        // is missing.
        new File(cropPath).delete();
    }

    @Override
    public void onDestroy() {
        // Only calls the superclass, and leaves the temp files on disk.
        super.onDestroy();
    }

}
