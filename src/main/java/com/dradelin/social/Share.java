/*
 * Static share helpers driven by plain strings or JSON strings. Some hand content to the Android
 * system chooser or to one app's intent; others go through the Facebook SDK share and message
 * dialogs. Those dialogs, their request codes and one CallbackManager are static fields filled by
 * InitFacebookShare. fecebookVideoShare, facebookTextShare, facebookMessageUrlShare and postFB
 * call it lazily whenever dialog is null. Results reach Common.SendToUnity under the method
 * FacebookShareCalllback with stateCode 0, 1 or -1. Remote images are either downloaded on the
 * calling thread into a temp PNG for the system chooser, or fetched on an AsyncTask and then
 * posted to the share dialog.
 */
package com.dradelin.social;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.ShareMessengerGenericTemplateContent;
import com.facebook.share.model.ShareMessengerGenericTemplateElement;
import com.facebook.share.model.ShareMessengerURLActionButton;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.model.ShareVideo;
import com.facebook.share.model.ShareVideoContent;
import com.facebook.share.widget.MessageDialog;
import com.facebook.share.widget.ShareDialog;
import com.dradelin.Common.Common;
import com.dradelin.down.ApkUtil;
import com.dradelin.util.Debug;
import com.garrenia.nativetoolkit.MainActivity;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Share {
    /**
     * Set by InitFacebookShare; a null value is how the lazy-init checks tell that the Facebook
     * dialogs are not built yet.
     */
    public static ShareDialog dialog;
    /**
     * Messenger dialog, built together with dialog and registered to the same callback.
     */
    public static MessageDialog mDialog;

    /**
     * Request codes read from the two dialogs so activity results can be matched to them; both
     * stay 0 until InitFacebookShare succeeds.
     */
    public static int FacebookShareCode;
    public static int FacebookMessageShareCode;
    /**
     * Shared by both dialogs; rCallback fires only once activity results are passed to this
     * manager's onActivityResult.
     */
    public static CallbackManager callbackManager;

    /**
     * Returns false without touching any field when the Facebook SDK is not initialized, so a
     * later call can retry. Otherwise each call builds new dialogs and a new callback manager,
     * replacing the old ones.
     */
    public static boolean InitFacebookShare() {
        if (!FacebookSdk.isInitialized())
            return false;

        dialog =  new ShareDialog(MainActivity.getUnityActivity());
        mDialog = new MessageDialog(MainActivity.getUnityActivity());
        FacebookShareCode = dialog.getRequestCode();
        FacebookMessageShareCode = mDialog.getRequestCode();

        callbackManager = CallbackManager.Factory.create();
        // One callback object serves both dialogs, so the message sent to Unity does not say which
        // dialog finished.
        FacebookCallback<Sharer.Result> rCallback = new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                try {
                    JSONObject info = new JSONObject();
                    info.put("Method", "FacebookShareCalllback");
                    // stateCode 0 marks success, 1 marks a cancel, and -1, sent by
                    // shareFaildCallBack, marks an SDK error or a failed init.
                    info.put("stateCode", "0");
                    Common.SendToUnity(info);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onCancel() {
                try {
                    JSONObject info = new JSONObject();
                    info.put("Method", "FacebookShareCalllback");
                    info.put("stateCode", "1");
                    Common.SendToUnity(info);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(FacebookException error) {
                shareFaildCallBack(error.toString());
            }
        };

        dialog.registerCallback(callbackManager, rCallback);
        mDialog.registerCallback(callbackManager, rCallback);
        return true;
    }

    /**
     * Sends the text as ACTION_SEND plain text, always through a chooser titled share to, so the
     * user picks the receiving app.
     */
    public static void ShareText(String text) {
        Intent sIntent = new Intent();
        sIntent.setAction(Intent.ACTION_SEND);
        sIntent.setType("text/plain");
        // The text sent can be a plain text or an HTML link.
        sIntent.putExtra(Intent.EXTRA_TEXT, text);
        String shareTitle = "share to：";
        Intent chooser = Intent.createChooser(sIntent, shareTitle);
        MainActivity.getUnityActivity().startActivity(chooser);
    }

    /**
     * Reads the optional content, imagePath, url and title keys and picks one share type by
     * precedence: content first, then the image, then url alone. For example, content hi with url
     * u sends the text u, a blank line, then hi; imagePath alone sends an image stream. With none
     * of the three, a warning is logged and nothing is shown.
     */
    public static void ShareBySystem(String jsonParam) {
        String content = "";
        String imagePath = "";
        String url = "";
        String title = "share";
        try {
            JSONObject json = new JSONObject(jsonParam);
            if (json.has("content")) {
                content = json.getString("content");
            }
            if (json.has("imagePath")) {
                imagePath = json.getString("imagePath");
            }
            if (json.has("url")) {
                url = json.getString("url");
            }
            if (json.has("title")) {
                title = json.getString("title");
            }
            Intent sIntent = new Intent();
            sIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            sIntent.setAction(Intent.ACTION_SEND);

            if (content != null && content.length() > 0) {
                if (url != null && url.length() > 0) {
                    sIntent.putExtra(Intent.EXTRA_TEXT, url + "\n\n" + content);
                } else {
                    sIntent.putExtra(Intent.EXTRA_TEXT, content);
                }
                sIntent.setType("text/plain");
            } else if (imagePath != null && imagePath.length() > 0) {
                    // getImageURI may download a remote image on this thread before the URI is
                    // ready.
                    sIntent.putExtra(Intent.EXTRA_STREAM, getImageURI(imagePath));
                    sIntent.setType("image/*");
                    // Read permission is granted so the receiving app can open the stream URI.
                    sIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else if (url != null && url.length() > 0) {
                sIntent.putExtra(Intent.EXTRA_TEXT, url);
                sIntent.setType("text/plain");
            } else {
                Debug.Warning("找不到对应的分享类型, 分享失败！" + jsonParam.toString());
                return;
            }
            // The text sent can be a plain text or an HTML link.
            String shareTitle = title;
            // The chooser title is share unless the JSON gives a title.
            Intent chooser = Intent.createChooser(sIntent, shareTitle);
            MainActivity.getUnityActivity().startActivity(chooser);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Routes by exact packageName match to one of four helpers; any other name, or no packageName
     * key, does nothing. The messenger package goes to facebookMessageUrlShare, the only route
     * that also uses imageUrl.
     */
    public static void ShareToApp(String jsonParam) {
        String packageName = "";
        String content = "";
        String url = "";
        String imageUrl = "";
        try {
            JSONObject json = new JSONObject(jsonParam);
            if (json.has("packageName")) {
                packageName = json.getString("packageName");
            }

            if (json.has("content")) {
                content = json.getString("content");
            }
            if (json.has("url")) {
                url = json.getString("url");
            }
            if (json.has("imageUrl")) {
                imageUrl = json.getString("imageUrl");
            }
            if (packageName.equals("com.facebook.katana")) {
                facebookTextShare(content, url);
            }else if (packageName.equals("com.twitter")) {
                ShareTwitter(content, url);
            }else if (packageName.equals("com.whatsapp")) {
                ShareWhatsapp(content, url);
            }else if (packageName.equals("com.facebook.orca")) {
                facebookMessageUrlShare(content, url, imageUrl);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 判断apk是否安装
     * @param appPackageName
     * @return true:安装   false:未安装
     */
    public static boolean IsInstalled(String appPackageName) {
        // Delegates to ApkUtil, using the current activity as context.
        boolean isInstalledApk = ApkUtil.isInstalledApk(MainActivity.getUnityActivity(), appPackageName);
        return isInstalledApk;
    }
    //==========================================================================================================

    public static void ShareFacebook(String content, String url) {
        Activity activity = MainActivity.getUnityActivity();
        // A fresh dialog with no registered callback, so results from this path never reach
        // FacebookShareCalllback.
        ShareDialog shareDialog = new ShareDialog(activity);
        ShareLinkContent shareContent = new ShareLinkContent.Builder()
                .setContentUrl(Uri.parse(url))
                .build();
        shareDialog.show(shareContent);
    }


    /**
     * Builds a web intent URL in which an empty message becomes a single space, so the text
     * parameter always has a value. The url parameter is added only when url is non-empty.
     * Example: message a b and url x give the query text=a+b&url=x.
     */
    public static void ShareTwitter(String message, String url) {
        Activity activity = MainActivity.getUnityActivity();

        final StringBuilder tweetUrl = new StringBuilder();
        tweetUrl.append("https://twitter.com/intent/tweet?text=");
        tweetUrl.append(urlEncode(TextUtils.isEmpty(message) ? " " : message));
        if(!TextUtils.isEmpty(url)) {
            tweetUrl.append("&");
            tweetUrl.append("url=");
            tweetUrl.append(urlEncode(url));
        }

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(tweetUrl.toString()));

        // When an installed activity whose package starts with com.twitter can handle the URL, the
        // intent is pinned to it; with several such matches the last one wins. With none, the
        // system resolves the intent to any other app that can view it.
        List<ResolveInfo> matches = activity.getPackageManager().queryIntentActivities(intent, 0);
        for (ResolveInfo info : matches)
            if (info.activityInfo.packageName.toLowerCase().startsWith("com.twitter"))
                intent.setPackage(info.activityInfo.packageName);

        activity.startActivity(intent);
    }

    /**
     * getPackageInfo is called only for its exception: NameNotFoundException means the app is
     * absent, and a toast replaces the share.
     */
    public static void ShareWhatsapp(String message, String url) {
        Activity activity = MainActivity.getUnityActivity();
        PackageManager pm = activity.getPackageManager();
        try {
            Intent waIntent = new Intent(Intent.ACTION_SEND);
            waIntent.setType("text/plain");

            pm.getPackageInfo("com.whatsapp", PackageManager.GET_META_DATA);
            //Check if package exists or not. If not then code
            //in catch block will be called
            waIntent.setPackage("com.whatsapp");

            // Message and url are joined by one space; a null argument shows up as the text null.
            waIntent.putExtra(Intent.EXTRA_TEXT, message + " " + url);
            waIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(Intent.createChooser(waIntent, "Share"));

        } catch (PackageManager.NameNotFoundException e) {
            Toast.makeText(activity, "Whatsapp have not been installed.", Toast.LENGTH_SHORT)
                    .show();
        }
    }

    /**
     * Shows a link share on the static Messenger dialog without calling InitFacebookShare, so
     * mDialog must already be built.
     */
    public static void ShareMessager(String content, String url, String imageUrl) {
        Activity activity = MainActivity.getUnityActivity();
        PackageManager pm = activity.getPackageManager();
        ShareLinkContent.Builder builder = new ShareLinkContent.Builder()
                .setContentTitle(content)
                .setContentDescription(content)
                .setContentUrl(Uri.parse(url));
        builder.setImageUrl(Uri.parse(imageUrl));
        mDialog.show(builder.build());
    }




    // Get rid of funky characters in URL
    public static String urlEncode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            Log.wtf("wtf", "UTF-8 should always be supported", e);
            throw new RuntimeException("URLEncoder.encode() failed for " + s);
        }
    }


    //调用系统分享时会使用这个
    public static Uri getImageURI(String path) {
        Uri uri;
        if (path.startsWith("http")) {
            uri = Uri.fromFile(DownLoadNetPic(path));
        } else {
            uri = Uri.fromFile(new File(path));
        }
        return uri;
    }

    /**
     * Returns text/plain when filePath is null or the retriever cannot read it; otherwise it
     * returns the MIME metadata, which can itself be null.
     */
    public static String getMimeType(String filePath) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        String suffix = "text/plain";
        if (filePath != null) {
            try {
                retriever.setDataSource(filePath);
                suffix = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE);
            } catch (final RuntimeException e) {
                // no-op, keeps the default type
            }
        }
        // release runs on every path so the retriever's native resources are freed; its
        // IOException is ignored.
        try {
            retriever.release();
        } catch (IOException e) {
            // no-op, the type is already read
        }
        return suffix;
    }

    /**
     * Always writes to the same shareTemp.png in the app's external share directory, so each
     * download overwrites the one before. Failures are printed and the File is still returned,
     * whether or not anything was written.
     */
    public static File DownLoadNetPic(String imageUrl) {
        File file = new File(MainActivity.getUnityActivity().getExternalFilesDir("share"), "shareTemp.png");
        try {
            Bitmap bitmap = GetNetBitmap(imageUrl);
            try (FileOutputStream out = new FileOutputStream(file)) {
                // PNG is lossless, so the quality argument 100 has no effect on the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.flush();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return file;
    }

    /**
     * Reads the whole response into memory in 1024-byte chunks and then decodes it. Returns null
     * on an IO error or when the bytes are not a decodable image.
     */
    public static Bitmap GetNetBitmap(String imageUri) {
        Bitmap bitmap = null;
        // 加载fileUrl地址图片
        try (InputStream is = new BufferedInputStream(new URL(imageUri).openStream(), 1024)) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            BufferedOutputStream bos = new BufferedOutputStream(baos, 1024);
            byte[] data = new byte[1024];
            int len = 0;
            while ((len = is.read(data)) != -1) {
                bos.write(data, 0, len);
            }
            // Flushing moves the last buffered bytes into baos; without it up to 1024 trailing
            // bytes would be missing from the array that gets decoded.
            bos.flush();
            byte[] imageBytes = baos.toByteArray();
            bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        return bitmap;
    }

    // ----------------- Picture -----------------
    public static void facebookImageShareUrl(String iconUrl) {
        // The download runs on the AsyncTask's background thread; postFB then runs on the UI
        // thread with the decoded bitmap, or with null.
        new DownloadImgTask().execute(iconUrl);
    }

    public static void  facebookImageShareLocal(String filePath) {
        // Decoding happens on the calling thread; a missing or unreadable file yields null, which
        // postFB ignores.
        postFB(LoadLocalImg(filePath));
    }

    /**
     * Shares a local video by file URI. When the dialog cannot show video content,
     * FacebookVideoShareFail is sent to Unity instead of any share.
     */
    public static void fecebookVideoShare(String path) {
        // Lazy init: if it fails, stateCode -1 is reported and the share stops.
        if (dialog == null) {
            if (! InitFacebookShare()) {
                shareFaildCallBack("Facebook Init faild!");
                return;
            }
        }
        File file = new File(path);
        //獲取文件路径来构建Uri
        Uri uri = Uri.fromFile(file);
        ShareVideo shareVideo = new ShareVideo.Builder()
                .setLocalUrl(uri)
                .build();
        ShareVideoContent content = new ShareVideoContent.Builder()
                .setVideo(shareVideo)
                .build();
        if (ShareDialog.canShow(ShareVideoContent.class)) {
            dialog.show(content);
        } else {
            Log.e("Unity", "you cannot share photos :(");
            try {
                JSONObject info = new JSONObject();
                info.put("Method", "FacebookVideoShareFail");
                Common.SendToUnity(info);
            } catch (Exception e) {
                Debug.Error(e.toString());
            }
        }
    }

    /**
     * content goes in as the quote; the content URL is set only when url is non-null and not
     * empty.
     */
    public static void facebookTextShare(String content, String url) {
        if (dialog == null) {
            if (! InitFacebookShare()) {
                shareFaildCallBack("Facebook Init faild!");
                return;
            }
        }

        ShareLinkContent linkContent;
        if (url != null && !url.equals("")) {
            linkContent = new ShareLinkContent
                    .Builder()
                    .setContentUrl(Uri.parse(url))
                    .setQuote(content)
                    .build();
        } else {
            linkContent = new ShareLinkContent
                    .Builder()
                    .setQuote(content)
                    .build();
        }
        // When this check fails, only a debug log is written and Unity receives no callback.
        if (ShareDialog.canShow(SharePhotoContent.class)) {
            dialog.show(linkContent);
        } else {
            Log.d("Unity", "you cannot share photos :(");
        }
    }

    /**
     * Builds a Messenger generic template with one URL button and content as its title. An empty
     * imageUrl skips the image.
     */
    public static void facebookMessageUrlShare(String content, String url, String imageUrl) {
        if (dialog == null) {
            if (! InitFacebookShare()) {
                shareFaildCallBack("Facebook Init faild!");
                return;
            }
        }
        ShareMessengerURLActionButton joinGameButton = new ShareMessengerURLActionButton.Builder()
                .setUrl(Uri.parse(url))
                .setTitle("[Click to join the table directly]")
                .build();

        ShareMessengerGenericTemplateElement.Builder genericTemplateElementBuilder = new ShareMessengerGenericTemplateElement.Builder();
        genericTemplateElementBuilder.setTitle(content);
        if (!imageUrl.equals("")) {
            genericTemplateElementBuilder.setImageUrl(Uri.parse(imageUrl));
        }
        genericTemplateElementBuilder.setButton(joinGameButton);
        ShareMessengerGenericTemplateElement genericTemplateElement = genericTemplateElementBuilder.build();

        ShareMessengerGenericTemplateContent content1 = new ShareMessengerGenericTemplateContent.Builder()
                .setPageId("1")
                .setGenericTemplateElement(genericTemplateElement).build();
        // If Messenger cannot show this content, a toast appears instead and nothing is sent to
        // Unity.
        if (MessageDialog.canShow(ShareMessengerGenericTemplateContent.class)) {
            mDialog.show(content1);
        } else {
            Toast.makeText(MainActivity.getUnityActivity(), "Messager have not been installed.", Toast.LENGTH_SHORT)
                    .show();
        }
    }


    /**
     * Only the first argument is used, and any error gives a null bitmap.
     */
    private static class DownloadImgTask extends AsyncTask<String , Void, Bitmap> {
        @Override
        protected void onPostExecute(Bitmap thumbImg) {
            postFB(thumbImg);
        }
        @Override
        protected Bitmap doInBackground(String... str) {
            String thumbUrl = str[0];
            Bitmap mIcon = null;
            try (InputStream in = new java.net.URL(thumbUrl).openStream()) {
                mIcon = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return mIcon;
        }
    }

    /**
     * Any exception, including a missing file, becomes null.
     */
    private static Bitmap LoadLocalImg(String filePath) {
        try (FileInputStream in = new FileInputStream(filePath)) {
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Once init has succeeded, a null bitmap is dropped silently, so a failed image load gives
     * Unity no callback.
     */
    private static void postFB(Bitmap bitmap) {
        if (dialog == null) {
            if (! InitFacebookShare()) {
                shareFaildCallBack("Facebook Init faild!");
                return;
            }
        }
        if (null != bitmap) {
            SharePhoto photo = new SharePhoto.Builder()
                    .setBitmap(bitmap)
                    .build();

            SharePhotoContent content = new SharePhotoContent.Builder()
                    .addPhoto(photo)
                    .build();

            if (ShareDialog.canShow(SharePhotoContent.class)) {
                dialog.show(content);
            } else {
                Log.d("Unity", "you cannot share photos :(");
            }
        }
    }

    /**
     * Uses the same method name as the dialog callbacks, with stateCode -1 and the error text in
     * info, so Unity handles init failures and SDK errors alike.
     */
    private static void shareFaildCallBack(String err) {
        try {
            JSONObject info = new JSONObject();
            info.put("Method", "FacebookShareCalllback");
            info.put("stateCode", "-1");
            info.put("info", err);
            Common.SendToUnity(info);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
