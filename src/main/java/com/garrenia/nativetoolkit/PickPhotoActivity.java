/*
 * Acts as a short-lived bridge that a Unity caller starts with an action code and optional width
 * and height extras; it launches the matching system activity and reports results to the Unity
 * object NativeToolkit through UnitySendMessage before finishing. Album and camera results both go
 * to startPhotoZoom, which prefers the system crop activity and falls back to PageImageCrop. The
 * crop result comes back to onActivityResult and is sent to OnPickImage as a file path. A contact
 * pick becomes a JSON object sent to OnPickContactFinished. The request codes, cropFile and
 * PicWidth/PicHeight are the state shared between launching a request and handling its result.
 */
package com.garrenia.nativetoolkit;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.dradelin.util.BitmapUtil;
import com.dradelin.util.Debug;
import com.dradelin.util.FileCopyUtil;
import com.dradelin.util.Util;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * @desc 执行Intent操作并提供结果给Unity
 */

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
public class PickPhotoActivity extends Activity{
    /**
     * Request codes that onActivityResult dispatches on, so every request started here needs a
     * value distinct from the others.
     */
    private static int CAPTURE_PHOTO = 1; //调用相机
    private static int PICK_CONTACT = 2;
    /**
     * With no initializer its value is 0, which startAlbum passes as the album request code.
     */
    private static int PICK_IMAGE;// 调用系统图库
    private static final int REQUEST_CUT_PHOTO = 3;// 调用自带裁剪页面
    private static final int REQUEST_RESULT_PHOTO = 4;
    private static final int REQUEST_CODE_CROP_SYSTEM = 5;//调用系统裁剪
    /**
     * Name of the app-private copy of a camera shot, resolved through getFileStreamPath in the
     * files directory.
     */
    private static final String PHOTO_NAME = "temp_photo.jpg"; //拍摄保存的图片名称

    /**
     * Replaced by a timestamped path each time the camera is launched, and read back when the
     * camera result arrives; being static, it outlives a recreated activity as long as the process
     * lives.
     */
    private static String photoPath = Environment.getExternalStorageDirectory() + File.separator + "image.jpg"; //拍摄图片保存地址

    /**
     * The picked album URI, the only value carried through onSaveInstanceState.
     */
    private Uri imageUri;
    /**
     * Content URI from FileProvider that the camera writes its photo to.
     */
    private Uri mPhotoUri;
    /**
     * Target crop size in pixels, defaulting to 256 unless the width and height extras override
     * it; their ratio also sets the crop aspect.
     */
    public int PicWidth = 256;
    public int PicHeight = 256;

    /**
     * Output file of the system crop, set in startPhotoZoom before the crop is launched and
     * checked once its result arrives.
     */
    private File cropFile = null;

    /**
     * @brief 保存图片的方式
     */
    public static final int MEDIA_TYPE_IMAGE = 1;
    /**
     * The only type values getOutputMediaFile accepts; any other value makes it return null.
     */
    public static final int MEDIA_TYPE_VIDEO = 2;

    /**
     *@brief ONCREATE 0.相册 1.相机 2.联系人
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extra = getIntent().getExtras();
        // Bundle.getInt returns 0 for a missing key, so an intent without an action opens the
        // album.
        int action = extra.getInt("action");
        PicWidth = extra.getInt("width", PicWidth);
        PicHeight = extra.getInt("height", PicHeight);

        // An action value other than 0, 1 or 2 starts nothing and does not finish the activity.
        switch (action)
        {
            case 0:
                startAlbum();
                break;
            case 1:
                startPhotoFromCamear();
                break;
            case 2:
                Intent pickContact = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                // setType clears the data URI set in the constructor, so the picker is selected by
                // the phone-number MIME type alone, which is why the result is read with Phone
                // columns.
                pickContact.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
                startActivityForResult(pickContact, PICK_CONTACT);  // Activity is started with requestCode 2
                break;
        }
    }

    /**
     * @brief 处理相册、相机、联系人及裁剪的返回结果
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On cancel, album and camera report "Cancelled" as plain text, while contacts report the
        // JSON object {"cancelled":"true"}. A cancelled crop reports "Cancelled" to OnPickImage.
        if(resultCode != RESULT_OK)
        {
            if(requestCode == PICK_IMAGE)
                UnityPlayer.UnitySendMessage("NativeToolkit", "OnPickImage", "Cancelled");
            else if(requestCode == CAPTURE_PHOTO)
                UnityPlayer.UnitySendMessage("NativeToolkit", "OnCameraFinished", "Cancelled");
            else if(requestCode == PICK_CONTACT)
            {
                Map<String, String> res = new HashMap<String, String>();
                res.put("cancelled","true");
                UnityPlayer.UnitySendMessage("NativeToolkit", "OnPickContactFinished", new JSONObject(res).toString());
                finish();
            }
            else if(requestCode == REQUEST_CUT_PHOTO || requestCode == REQUEST_CODE_CROP_SYSTEM)
                UnityPlayer.UnitySendMessage("NativeToolkit", "OnPickImage", "Cancelled");

            // Every non-OK result ends here, including a request code that matches none of the
            // branches above.
            finish();
            return;
        }

        //接收相册返回结果
        if(requestCode == PICK_IMAGE)
        {
            // An OK result with no data closes the activity without any message to Unity.
            if(data != null)
            {
                // The picked URI goes straight to cropping; imageUri is stored afterwards, and the
                // logged path is only for diagnostics.
                startPhotoZoom(data.getData());
                imageUri = data.getData();
                Log.w("Native Toolkit", "Image picked at location : " + FileUtils.getPath(this, imageUri));
            }
            else
                finish();
        }
        //接收相机返回结果
        else if(requestCode == CAPTURE_PHOTO){
            // The photo is copied into app-private storage. The public file is deleted only when
            // the copy wrote at least one byte, and cropping then works on the private copy. A shot
            // that can't be had ends as a cancelled one.
            try {
                File imgFile  = new File(photoPath);
                if(imgFile.exists())
                {
                    File tempImg = getFileStreamPath(PHOTO_NAME);
                    long count = FileCopyUtil.copy(imgFile, tempImg);
                    if(count > 0)
                    {
                        imgFile.delete();
                        // The crop works on the private copy through a file URI, which
                        // startPhotoZoom turns back into a File.
                        startPhotoZoom(Uri.fromFile(tempImg));
                    }
                    else
                    {
                        UnityPlayer.UnitySendMessage("NativeToolkit", "OnCameraFinished", "Cancelled");
                        finish();
                    }
                }
                else
                {
                    UnityPlayer.UnitySendMessage("NativeToolkit", "OnCameraFinished", "Cancelled");
                    // This is the only branch that sets a result before finishing.
                    setResult(RESULT_OK);
                    finish();
                }
            }
            catch (Exception e)
            {
                Debug.Error(e.toString());
                UnityPlayer.UnitySendMessage("NativeToolkit", "OnCameraFinished", "Cancelled");
                finish();
            }
        }
        else if(requestCode == PICK_CONTACT)
        {
            if(data != null)
            {
                Uri contactData = data.getData();

                Map<String, String> res = new HashMap<String, String>();

                // Name and number come from the first row only. If the query returns no rows,
                // those keys are absent from the JSON, and contact id 0 finds no email.
                String[] projection1 = new String[]{
                        ContactsContract.Data.CONTACT_ID,
                        ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                        ContactsContract.CommonDataKinds.Phone.NUMBER
                };

                Cursor cursor = getContentResolver().query(contactData, projection1, null, null, null);
                String contact_id = "0";
                if(cursor.moveToFirst())
                {
                    // getColumnIndex looks the columns up by name, so their order in projection1
                    // does not matter.
                    res.put("name",  cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME)) );
                    res.put("number",  cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)));
                    contact_id = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
                }
                cursor.close();

                //检索email信息
                Cursor cursor1 = getContentResolver().query(
                        ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                        null,
                        ContactsContract.CommonDataKinds.Email.CONTACT_ID + "=" + Integer.parseInt(contact_id),
                        null,
                        null);
                // Only the first email row is used when the contact has several.
                if (cursor1.moveToFirst()) {
                    //邮箱
                    String email = cursor1.getString(cursor1.getColumnIndex(
                            ContactsContract.CommonDataKinds.Email.DATA));
                    res.put("email", email);
                }
                cursor1.close();

                // Keys that were never put are simply absent, so a contact with a number but no
                // email gives an object holding only name and number.
                JSONObject resJson =  new JSONObject(res);
                UnityPlayer.UnitySendMessage("NativeToolkit", "OnPickContactFinished", resJson.toString());
                finish();
            }
        }
        else if(requestCode == REQUEST_CUT_PHOTO)
        {
            if(data != null)
            {
                // The crop page returns only a name; the full path is rebuilt as BitmapUtil.SDPATH
                // plus that name plus BitmapUtil.SUFFIX.
                UnityPlayer.UnitySendMessage("NativeToolkit", "OnPickImage", BitmapUtil.SDPATH + data.getStringExtra("save_pic_name") + BitmapUtil.SUFFIX);
                finish();
            }
        }
        else if(requestCode == REQUEST_CODE_CROP_SYSTEM)
        {
            // The system crop reports through the file it wrote, not the intent; when cropFile is
            // missing or empty nothing is sent to Unity, but the activity still finishes.
            if(cropFile != null && cropFile.exists() && cropFile.length() > 0) {
                UnityPlayer.UnitySendMessage("NativeToolkit", "OnPickImage", cropFile.getAbsolutePath());
            }
            finish();
        }
    }

    /**
     * 获得媒体文件的Uri
     */
    private static Uri getOutputMediaFileUri(int type)
    {
        // Wraps the file from getOutputMediaFile in a file URI.
        return Uri.fromFile(getOutputMediaFile(type));
    }

    /**
     * @brief 在相册Camera目录下生成带时间戳的图片或视频文件
     */
    private static File getOutputMediaFile(int type)
    {
        //create a storage directory
        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Camera");

        //create the storage directory if it does not exist
        if(!mediaStorageDir.exists())
            if (!mediaStorageDir.mkdirs()){
                // A directory that can't be created yields null instead of a file.
                Log.d("Native Toolkit", "Failed to create directory");
                return null;
            }
        //create a media file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", java.util.Locale.getDefault()).format(new Date());

        File mediaFile;
        if(type == MEDIA_TYPE_IMAGE)
        {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator + "IMG_" + timeStamp + ".jpg");
        }else if(type == MEDIA_TYPE_VIDEO){
            mediaFile = new File(mediaStorageDir.getPath() + File.separator + "VID_" + timeStamp + ".mp4");
        }else{
            return null;
        }

        return mediaFile;
    }

    /**
     * @brief 保存Activity状态
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if(imageUri != null)
        {
            // Stored as a string and parsed back in onRestoreInstanceState.
            outState.putString("imageUri", imageUri.toString());
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        if(savedInstanceState.containsKey("imageUri"))
        {
            imageUri = Uri.parse(savedInstanceState.getString("imageUri"));
        }
    }

    /**
     * @brief 进入相册intent
     * */
    private void startAlbum()
    {
        Intent intent = new Intent();
        intent.setType("image/*");
        //打开相册操作
        intent.setAction(Intent.ACTION_GET_CONTENT);
        // Uses PICK_IMAGE, whose value is 0.
        startActivityForResult(intent, PICK_IMAGE);
    }

    /**
     * @brief 进入相机intent
     * */
    private void startPhotoFromCamear()
    {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if(intent.resolveActivity(getPackageManager()) != null) {

            //返回大图
            photoPath = Environment.getExternalStorageDirectory() + File.separator + String.format("pic%s.jpg", System.currentTimeMillis());
            // MediaStore refuses a _data path from Android 11 on, so the camera writes to photoPath,
            // where onActivityResult looks for it, through the app's FileProvider.
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            // getUriForFile throws IllegalArgumentException when photoPath lies outside the paths
            // configured for this provider.
            mPhotoUri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", new File(photoPath));
        }
        else
        {
            // No camera app: reported as a cancelled shot
            UnityPlayer.UnitySendMessage("NativeToolkit", "OnCameraFinished", "Cancelled");
            finish();
            return;
        }
        // With EXTRA_OUTPUT set, the camera writes the full-size photo to that URI instead of
        // returning a thumbnail in the result intent.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mPhotoUri);
        startActivityForResult(intent, CAPTURE_PHOTO);
    }

    /**
     * @brief 图片进入系统裁剪，无系统裁剪时使用自带裁剪页面
     * */
    public void startPhotoZoom(Uri uri)
    {
        try {
            // Any failure from here to the launch is caught below and finishes the activity
            // without a message to Unity.
            File input = BitmapUtil.convertImageUriToFile(uri, this);

            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", java.util.Locale.getDefault());
            String timeSpan = dateFormat.format(new Date());
            String FileName = timeSpan + "-1-" + System.currentTimeMillis() + ".jpg";
            // The output name joins a date-time string, "-1-" and the current milliseconds, and
            // lives in the app's external cache directory.
            cropFile = new File(this.getExternalCacheDir(), FileName);

            Intent intent = new Intent("com.android.camera.action.CROP");


            Uri outputFileUri;
            // From Android N on, a file URI passed to another app raises FileUriExposedException,
            // so the input is given as a MediaStore content URI.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                outputFileUri = BitmapUtil.getImageContentUri(this, input);
            else
                outputFileUri = Uri.fromFile(input);

            // The aspect ratio is scaled so its height is 100: 256 by 256 gives 100:100, 300 by
            // 200 gives 1.5 times 100, so 150:100, and 200 by 300 gives 66.67, truncated to 66.
            int w = (int)((float) PicWidth / PicHeight * 100.0f);

            intent.setDataAndType(outputFileUri, "image/*");
            intent.putExtra("crop", "true");
            intent.putExtra("aspectX", w);
            intent.putExtra("aspectY", 100);
            intent.putExtra("scale", true);
            intent.putExtra("outputX", PicWidth);
            intent.putExtra("outputY", PicHeight);
            // With return-data false the crop writes to the EXTRA_OUTPUT file rather than
            // returning a bitmap, which is why the result is read from cropFile.
            intent.putExtra("return-data", false);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cropFile));
            intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
            intent.putExtra("noFaceDetection", true);

            // resolveActivity returns null when no app handles the crop action, which is the cue
            // to use the built-in crop page.
            if(intent.resolveActivity(this.getPackageManager()) != null)
                startActivityForResult(intent, REQUEST_CODE_CROP_SYSTEM);
            else {
                //没有系统裁剪时，图片格式支持则使用自带裁剪页面
                if(Util.isImgFormatSupported(this, uri))
                {
                    Intent intent1 = new Intent(this, PageImageCrop.class);
                    // The built-in page gets the original URI, not the converted file, together
                    // with the target size.
                    intent1.putExtra("data", uri);
                    intent1.putExtra("bimap_output_x", PicWidth);
                    intent1.putExtra("bimap_output_y", PicHeight);
                    startActivityForResult(intent1, REQUEST_CUT_PHOTO);
                }
                else {
                    // An unsupported image format ends the activity without any message to Unity.
                    finish();
                }
            }

        }catch (Exception e)
        {
            e.printStackTrace();
            this.finish();
        }

    }
}
