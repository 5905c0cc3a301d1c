/*
 * Bridges JavaScript actions from the mail web app to native Android work: opening or previewing
 * local files, picking a file, saving pictures to the gallery, checking downloaded attachments and
 * making picture thumbnails for attachments. execute dispatches each action by name. Actions that
 * need a runtime permission park their CallbackContext, and sometimes a path, in fields;
 * onRequestPermissionResult and onActivityResult later pick them up and finish the work under the
 * same request code. Because those fields hold only one pending request, a second permission-bound
 * action started before the first one returns replaces the stored callback. initialize must run
 * first, since it builds the file-picker intent and the FileProvider authority that later actions
 * use.
 */
package org.apache.cordova.sohumail;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.MailTo;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.sohu.mail.client.cordova.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Locale;

import org.apache.cordova.BuildHelper;
import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.LOG;
import org.apache.cordova.camera.ExifHelper;
import org.apache.cordova.camera.FileHelper;
import org.apache.cordova.engine.SystemWebView;
import org.apache.cordova.sohumail.util.OSProperties;
import org.apache.cordova.sohumail.util.StatusBarUtil;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SohuMailPlugin extends CordovaPlugin {
    private static final String TAG = SohuMailPlugin.class.getName();
    /**
     * Set each time an image popup opens, so it points at the view of the most recent popup only.
     */
    private ImageView imagePopup;
    /**
     * Built once in initialize and reused both by getFile and when the read permission for
     * GET_FILE is granted.
     */
    private Intent intentChooseFile;
    /**
     * These request codes are passed to both permission requests and activity results; GET_FILE
     * appears in both paths, so the two callbacks tell the cases apart by method rather than by
     * code.
     */
    private static final int READ_EXT = 102;
    private static final int VIEW_FILE = 103;
    private static final int GET_FILE = 105;
    private static final int COPY_TO_ALBUM_SEC = 0;
    /**
     * The single callback for the action waiting on a permission or picker result; every action
     * that stores here overwrites whatever was there before.
     */
    private CallbackContext callbackContext;
    /**
     * The URL from viewFile, kept until the VIEW_FILE permission answer arrives so the view can be
     * replayed.
     */
    private String fileUrl;
    private String applicationId;
    /**
     * The source picture for copyPictureToAlbum(), set in execute before any permission request,
     * so it is already in place when the grant arrives.
     */
    private File copyPictureToAlbumFrom;
    /**
     * Side length in pixels of the square thumbnail made by compressPicture.
     */
    private static final int MAX_THUMBNAIL_SIZE = 240;

    @Override
    public boolean onOverrideUrlLoading(String url) {
        LOG.d(TAG, "onOverrideUrlLoading: " + url);
        // mailto links are not loaded by the WebView; the recipient part is passed to the page as
        // a window event instead.
        if (url.startsWith("mailto:")) {
            MailTo mt = MailTo.parse(url);
            // 地址作为 JSON 字符串字面量传入脚本
            webView.loadUrl("javascript:cordova.fireWindowEvent('sohumail.mailto', [" + JSONObject.quote(mt.getTo()) + "]);");
            // Returning true tells Cordova the URL is handled, so the WebView does not navigate to
            // it.
            return true;
        }
        return super.onOverrideUrlLoading(url);
    }

    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        LOG.v(TAG, "SohuMailPlugin: initialization");
        super.initialize(cordova, webView);

        View view = webView.getView();
        if (view instanceof SystemWebView) {
            ((SystemWebView) view).getSettings().setTextZoom(100);
        }

        // The package name from BuildConfig is the default; a non-empty "applicationId" preference
        // overrides it. The value becomes the FileProvider authority prefix in openFile.
        applicationId = (String) BuildHelper.getBuildConfigValue(cordova.getActivity(), "APPLICATION_ID");
        applicationId = preferences.getString("applicationId", applicationId);

        //设置状态栏背景颜色
        this.cordova.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final Window window = cordova.getActivity().getWindow();
                window.clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                StatusBarUtil.setStatusBarBackgroundColor(preferences.getString("StatusBarBackgroundColor", "#000000"), window);
            }
        });

        // The document picker is limited to openable, local-only content.
        intentChooseFile = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intentChooseFile.addCategory(Intent.CATEGORY_OPENABLE);
        intentChooseFile.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
        intentChooseFile.setType("application/octet-stream");

        // Resolution uses the octet-stream type; when any activity matches, the intent is pinned
        // to the first one so no chooser appears.
        List<ResolveInfo> resInfoList = cordova.getActivity().getPackageManager().queryIntentActivities(intentChooseFile, PackageManager.MATCH_DEFAULT_ONLY);
        if(resInfoList.size() > 0){
            ActivityInfo activityInfo = resInfoList.get(0).activityInfo;
            if(activityInfo != null) {
                intentChooseFile.setComponent(new ComponentName(activityInfo.packageName, activityInfo.name));
            }
        }

        // The type is widened to every MIME type only after the component is fixed, so the pinned
        // picker still lists all files.
        intentChooseFile.setType("*/*");
    }


    @Override
    public boolean execute(String action, JSONArray args, final CallbackContext callbackContext)
            throws JSONException {

        //获取ROM版本
        if (action.equals("getRomVersion")) {
            callbackContext.success(OSProperties.getRomVersion());
            return true;
        //文件查看
        } else if (action.equals("viewFile")) {
            final String fileUrl = args.getString(0);

            // The outcome of viewFile is shown to the user through a popup, a chooser or a toast
            // rather than through callbackContext.
            if (cordova.hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                viewFile(fileUrl);
            } else {
                this.callbackContext = callbackContext;
                this.fileUrl = fileUrl;
                cordova.requestPermission(this, VIEW_FILE,
                        Manifest.permission.READ_EXTERNAL_STORAGE);
            }
            return true;
        //打开文件
        } else if (action.equals("openFile")) {
            final Uri file = Uri.parse(args.getString(0));
            // Only file: URLs are opened; a file that is missing or is a directory gets a toast
            // and the action still returns true.
            if ("file".equals(file.getScheme().toLowerCase())) {
                String filePath = file.getPath();
                if (!new File(filePath).isFile()) {
                    Toast.makeText(cordova.getActivity(), "读取文件失败", Toast.LENGTH_SHORT).show();
                    return true;
                }
                openFile(filePath);
            } else {
                Toast.makeText(cordova.getActivity(), "文件错误", Toast.LENGTH_SHORT).show();
            }

            return true;
        //读写权限
        } else if (action.equals("checkReadExtPermission")) {
            // Both read and write must be granted for success; otherwise both are requested
            // together under READ_EXT.
            if (cordova.hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                    && cordova.hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                callbackContext.success("Read_ext permission granted");
            } else {
                this.callbackContext = callbackContext;
                cordova.requestPermissions(this, READ_EXT, new String[]{
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                });
            }
            return true;
        //选择文件
        } else if (action.equals("getFile")) {
            // Stored before the branch because the result arrives later either way: through
            // onActivityResult, or first through onRequestPermissionResult.
            this.callbackContext = callbackContext;
            if (cordova.hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                cordova.startActivityForResult(this, intentChooseFile, GET_FILE);
            } else {
                cordova.requestPermission(this, GET_FILE, Manifest.permission.READ_EXTERNAL_STORAGE);
            }
            return true;
        //发送邮件前处理图片
        } else if (action.equals("preparePictureForAttachment")) {
            final String url = args.getString(0);
            // Decoding and re-encoding the picture runs on Cordova's thread pool so the WebView
            // thread is not held up.
            cordova.getThreadPool().execute(new Runnable() {
                @Override
                public void run() {
                    // Resolves the incoming URL to a file system path; when that fails the
                    // callback gets an error naming the URL.
                    String path = FileHelper.getRealPath(url, cordova);
                    if (path == null) {
                        callbackContext.error("Bad file: " + url);
                        return;
                    }
                    LOG.d(TAG, "preparePictureForAttachment url=" + url + ", path=" + path);
                    // The success value is an array holding one object with fileName, fileSize,
                    // original and thumbnail, as built by compressPicture.
                    JSONArray result = new JSONArray();
                    JSONObject picData = null;
                    try {
                        picData = compressPicture(path);
                    } catch (IOException e) {
                        callbackContext.error("get picture error");
                        return;
                    }
                    result.put(picData);
                    callbackContext.success(result);
                }
            });
            return true;
        //保存到相册
        } else if (action.equals("copyPictureToAlbum")) {
            Uri uri = Uri.parse(args.getString(0));
            // The file: scheme and readability are checked before any permission request, so a bad
            // picture fails at once with no prompt.
            if (!"file".equals(uri.getScheme().toLowerCase())) {
                callbackContext.error("Invalid Picture");
                return true;
            }
            copyPictureToAlbumFrom = new File(uri.getPath());
            if (!copyPictureToAlbumFrom.canRead()) {
                callbackContext.error("Invalid Picture");
                return true;
            }
            this.callbackContext = callbackContext;
            // With write permission the copy runs now; otherwise it runs from
            // onRequestPermissionResult using the stored file.
            if (cordova.hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                copyPictureToAlbum();
            } else {
                cordova.requestPermission(this, COPY_TO_ALBUM_SEC, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            return true;
        //检查是否需要下载附件
        } else if (action.equals("checkFileExists")) {
            // Downloaded attachments live in a sohuMail folder at the root of external storage; it
            // is created on demand.
            File attachmentDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "sohuMail");
            JSONArray attachmentList = args.getJSONArray(0);
            if (!attachmentDir.exists() && !attachmentDir.mkdirs()) {
                callbackContext.error("attachmentDir does not exist and cannot be created");
            } else {
                for (int i = 0; i < attachmentList.length(); i++) {
                    JSONObject attachment = attachmentList.getJSONObject(i);
                    String fileName = attachment.getString("fileName");
                    long fileSize = attachment.getLong("fileSize");
                    File file = new File(attachmentDir + "/" + fileName);
                    if (file.exists() && file.length() == fileSize) {
                        attachment.put("filePath", Uri.fromFile(file));
                    } else {
                        attachment.put("filePath", "");
                    }
                    LOG.d(TAG, "execute: checkFileExists | " + attachment);
                }
                callbackContext.success(attachmentList);
            }

            return true;
        }
        return false;
    }

    /**
     * Images go to the native popup, which must be built on the UI thread; every other readable
     * file goes to the system chooser in openFile.
     */
    private void viewFile(String url) {
        Uri file = Uri.parse(url);
        if ("file".equals(file.getScheme().toLowerCase())) {
            final String filePath = file.getPath();
            if (!new File(filePath).isFile()) {
                Toast.makeText(cordova.getActivity(), "读取文件失败", Toast.LENGTH_SHORT).show();
                return;
            }
            if (isImage(filePath)) {
                cordova.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        initPopupWindow(filePath);
                    }
                });
            } else {
                openFile(filePath);
            }
        } else {
            Toast.makeText(cordova.getActivity(), "文件错误", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 根据文件路径判断文件是否为图片格式
     */
    private boolean isImage(String filePath){
        // The suffix is the text after the last dot; with no dot the whole path is used, which
        // only matters for the gif test.
        String postfix = filePath.substring(filePath.lastIndexOf('.') + 1).toLowerCase(Locale.US);
        //gif采用android系统弹窗显示
        if("gif".equals(postfix)) {
            return false;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A bounds-only decode reads the header without allocating pixels; outWidth and outHeight
        // stay at -1 when the file is not a decodable image.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        boolean noImage = options.outWidth == -1 || options.outHeight == -1;
        return !noImage;
    }

    /**
     * android系统文件打开
     */
    private void openFile(String filePath) {
        File file = new File(filePath);
        if (file.canRead()) {
            String filePostFix = filePath.substring(filePath.lastIndexOf('.') + 1).toLowerCase(Locale.US);

            try {
                // The file is wrapped in a content URI under the authority built from
                // applicationId; any exception from here on, including a path outside the
                // provider's configured roots, ends in the "no app found" toast.
                Uri useUri = FileProvider.getUriForFile(cordova.getActivity(), applicationId + ".cordova.plugin.camera.provider", file);
                // The MIME type comes from the lowercased suffix and may be null for an unknown
                // extension.
                String typeMIME = MimeTypeMap.getSingleton().getMimeTypeFromExtension(filePostFix);
                Intent openIntent = new Intent();
                openIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                openIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                openIntent.setAction(Intent.ACTION_VIEW);

                openIntent.setDataAndType(useUri, typeMIME);
                List<ResolveInfo> resInfoList = cordova.getActivity().getPackageManager().queryIntentActivities(openIntent, PackageManager.MATCH_DEFAULT_ONLY);
                // Read access is granted to each package that can handle the intent, since the
                // user may pick any of them from the chooser.
                for (ResolveInfo resolveInfo : resInfoList) {
                    cordova.getActivity().grantUriPermission(resolveInfo.activityInfo.packageName, useUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
                // The chooser is started with the new-task and read-grant flags carried on the
                // inner intent.
                cordova.getActivity().startActivity(Intent.createChooser(openIntent, "Open with..."));
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(cordova.getActivity(), "未找到打开此文件的应用", Toast.LENGTH_SHORT).show();

            }
        } else {
            Toast.makeText(cordova.getActivity(), "文件路径错误", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * native 图片弹窗
     */
    private void initPopupWindow(String filePath) {
        // The popup fills the screen and is focusable so that the back key reaches the key
        // listener set up below.
        View popView = LayoutInflater.from(cordova.getActivity()).inflate(R.layout.img_view_popup, null, true);
        final PopupWindow popWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popWindow.setAnimationStyle(R.anim.anim_pop);
        popWindow.setFocusable(true);
        popWindow.setOutsideTouchable(true);
        popWindow.setBackgroundDrawable(new BitmapDrawable());
        // The popup is anchored to the view that currently has focus, centred with no offset.
        popWindow.showAtLocation(cordova.getActivity().getCurrentFocus(), Gravity.CENTER, 0, 0);
        // The shown image is loaded straight from the file URI, not decoded into a resized bitmap
        // first.
        imagePopup = popView.findViewById(R.id.image_popup);
        ImageButton btnCancel = popView.findViewById(R.id.btn_pop_back);
        ImageButton btnSave = popView.findViewById(R.id.btn_pop_save);
        Uri picUri = Uri.fromFile(new File(filePath));
        imagePopup.setImageURI(picUri);
        btnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popWindow.dismiss();
            }
        });
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The save button uses the path-based overload, which reports only by toast
                // because there is no JavaScript callback here.
                copyPictureToAlbum(filePath);
            }
        });
        popView.setFocusable(true);
        popView.setFocusableInTouchMode(true);
        popView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the back key is consumed, by dismissing the popup; other keys return false
                // and pass on.
                if (keyCode != KeyEvent.KEYCODE_BACK || popWindow == null) {
                    return false;
                }
                popWindow.dismiss();
                return true;
            }
        });
    }

    /**
     * 保存到相册
     */
    private void copyPictureToAlbum(String sourcePath) {
        // A readable file is inserted into the media store under its own file name.
        File srcFile = new File(sourcePath);
        if (srcFile.canRead()) {
            try {
                MediaStore.Images.Media.insertImage(cordova.getActivity().getContentResolver(), srcFile.getAbsolutePath(), srcFile.getName(), null);
            } catch (FileNotFoundException e) {
            }
            Toast.makeText(cordova.getActivity(), "图片已保存到系统相册", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 保存到相册
     */
    private void copyPictureToAlbum() {
        // Used by the copyPictureToAlbum action: on success the callback gets the string returned
        // by insertImage; an unreadable file or a FileNotFoundException ends in the "Invalid
        // Picture" error.
        if (copyPictureToAlbumFrom.canRead()) {
            try {
                String ret = MediaStore.Images.Media.insertImage(cordova.getActivity().getContentResolver(), copyPictureToAlbumFrom.getAbsolutePath(), copyPictureToAlbumFrom.getName(), null);
                callbackContext.success(ret);
                return;
            } catch (FileNotFoundException e) {
            }
        }
        callbackContext.error("Invalid Picture");
    }

    @Override
    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) throws JSONException {
        // One denied permission fails the whole request; an empty result array passes this loop
        // and goes on to the dispatch below.
        for (int r : grantResults) {
            if (r == PackageManager.PERMISSION_DENIED) {
                this.callbackContext.error("Permission denied");
                return;
            }
        }
        // Each request code replays the work that was waiting on the permission, using the fields
        // saved in execute.
        if (requestCode == COPY_TO_ALBUM_SEC) {
            copyPictureToAlbum();
        } else if (requestCode == GET_FILE) {
            cordova.startActivityForResult(this, intentChooseFile, GET_FILE);
        } else if (requestCode == READ_EXT) {
            callbackContext.success("Read_ext permission granted");
        } else if (requestCode == VIEW_FILE) {
            viewFile(fileUrl);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == GET_FILE) {
            if (resultCode == Activity.RESULT_OK && intent != null) {
                callbackContext.success("file://" + FileHelper.getRealPath(intent.getDataString(), cordova));
            } else {
                callbackContext.error("No file selected");
            }
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * Returns null when the path is not a file or cannot be decoded; otherwise a JSON object
     * describing the original and a square JPEG thumbnail written to a cache directory.
     */
    private JSONObject compressPicture(String filePath) throws IOException {
        File file = new File(filePath);
        if (file.exists() && file.isFile()) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(filePath, options);
            if(options.outHeight == -1){
                LOG.w(TAG, "compressPicture: Decode fail " + filePath );
                return null;
            }
            // The EXIF orientation, in degrees, is read from the original so the thumbnail can be
            // turned upright after drawing.
            ExifHelper exifHelper = new ExifHelper();
            exifHelper.createInFile(filePath);
            exifHelper.readExifData();
            int rotation = exifHelper.getOrientation();
            LOG.d(TAG, "compressPicture: " + filePath + " rotation: " + rotation);
            // The sample size is the larger of width/240 and height/240 in integer division. For a
            // 3000x2000 picture that is max(12, 8) = 12; the decoder rounds this down to a power
            // of two, 8, giving 375x250. A picture under 240 pixels on both sides gives 0, which
            // the decoder treats as 1.
            int scale = options.outWidth / MAX_THUMBNAIL_SIZE > options.outHeight / MAX_THUMBNAIL_SIZE ? options.outWidth / MAX_THUMBNAIL_SIZE : options.outHeight / MAX_THUMBNAIL_SIZE;
            options.inJustDecodeBounds = false;
            options.inSampleSize = scale;
            Bitmap bm = BitmapFactory.decodeFile(filePath, options);
            // The thumbnail is a fixed 240x240 canvas painted white, so any area the picture does
            // not cover stays white.
            Bitmap thumbnailBitmap = Bitmap.createBitmap(MAX_THUMBNAIL_SIZE, MAX_THUMBNAIL_SIZE, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(thumbnailBitmap);
            Paint p = new Paint();
            p.setColor(Color.WHITE);
            canvas.drawRect(new Rect(0, 0, MAX_THUMBNAIL_SIZE, MAX_THUMBNAIL_SIZE), p);
            // After the full decode outWidth and outHeight hold the sampled size, so these offsets
            // centre it; with the 375x250 example they are -67.5 and -5, and the overflowing edges
            // are cropped.
            canvas.drawBitmap(bm, (MAX_THUMBNAIL_SIZE - options.outWidth) / 2f, (MAX_THUMBNAIL_SIZE - options.outHeight) / 2f, null);
            // Rotating a square by the EXIF angle keeps it 240x240.
            if(rotation != 0) {
                thumbnailBitmap = rotateImage(thumbnailBitmap, rotation);
            }
            File cacheDir;
            // External cache is used when external storage is mounted, otherwise internal cache.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                cacheDir = cordova.getActivity().getExternalCacheDir();
            } else {
                cacheDir = cordova.getActivity().getCacheDir();
            }
            if (!cacheDir.exists()) {
                cacheDir.mkdirs();
            }
            File thumbnail = null;
            try {
                // The thumbnail is a uniquely named thumb*.jpg written at JPEG quality 80.
                thumbnail = File.createTempFile("thumb", ".jpg", cacheDir);
                FileOutputStream out = new FileOutputStream(thumbnail);
                thumbnailBitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
                out.close();
            } catch (Exception e) {
                // 临时文件未能创建时使用原图
                if (thumbnail == null) {
                    thumbnail = file;
                }
                LOG.e(TAG, "compressPicture: Create thumbnail fail: " + filePath);
            }
            LOG.d(TAG, "compressPicture: orginal file + " + file + "; thumbnail file " + thumbnail);
            // A JSONException while filling the object is only logged, and whatever fields were
            // set are still returned.
            JSONObject result = new JSONObject();
            try {
                result.put("fileName", file.getName());
                result.put("fileSize", file.length());
                result.put("original", Uri.fromFile(file));
                result.put("thumbnail", Uri.fromFile(thumbnail));
            } catch (JSONException e) {
                LOG.e(TAG, "compressPicture: JSON encode fail: " + file);
            }
            return result;
        } else {
            LOG.w(TAG, "compressPicture: bad file" + filePath);
            return null;
        }
    }


    /**
     * A readable name for an SslError primary error.
     */
    static String getSslErrorString(int primaryError) {
        // Any code not listed here, such as SSL_INVALID, gets the generic message.
        switch (primaryError) {
            case SslError.SSL_NOTYETVALID:
                return "The certificate is not yet valid";
            case SslError.SSL_EXPIRED:
                return "The certificate has expired";
            case SslError.SSL_IDMISMATCH:
                return "The host name does not match the certificate";
            case SslError.SSL_UNTRUSTED:
                return "The certificate authority is not trusted";
            case SslError.SSL_DATE_INVALID:
                return "The date of the certificate is invalid";
            default:
                return "The certificate is invalid";
        }
    }

    /**
     * Rotates around the origin through a matrix; createBitmap recomputes the bounds, and the last
     * argument turns on filtering while the pixels are transformed.
     */
    private Bitmap rotateImage(Bitmap bitmap, float rotateDegree) {
        Matrix matrix = new Matrix();
        matrix.postRotate(rotateDegree);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
