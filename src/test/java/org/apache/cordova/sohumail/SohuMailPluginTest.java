/*
 * Tests the SohuMail plugin and the page hooks it adds to the main screen, each test calling
 * through Page. Files live in one real folder under target that serves as external storage, and
 * runtime permission prompts are answered by hand through answerPermission. The Screen and Album
 * shadows record what would go to an ImageView or to the media store. Answers are compared as
 * status-and-payload strings, such as "S01 s" followed by the text.
 */
package org.apache.cordova.sohumail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.sohu.mail.client.cordova.Page;
import com.sohu.mail.client.cordova.PushMainActivity;
import com.sohu.mail.client.cordova.R;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowView;

@RunWith(RobolectricTestRunner.class)
public class SohuMailPluginTest {

    private Page page;
    private ShadowActivity activity;

    @Before
    public void setUp() {
        // one external storage for all tests, as on a device: FileProvider keeps its roots for the process
        File external = new File("target/external-storage").getAbsoluteFile();
        // The folder is created before it becomes the storage root, so that the files the tests
        // write into it can be saved.
        external.mkdirs();
        ShadowEnvironment.setExternalStorageDirectory(external.toPath());
        // The page opens after the storage root is set, so the plugin sees the same folder that
        // the tests write into.
        page = Page.open(PushMainActivity.class);
        activity = shadowOf(page.activity);
    }

    private static File file(String name, byte[] content) throws Exception {
        // Files go straight into the storage root, which the chooser tests expect to reach apps as
        // external_files/ plus the name.
        File file = new File(Environment.getExternalStorageDirectory(), name);
        Files.write(file.toPath(), content);
        return file;
    }

    private static File picture(int width, int height) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A blank ARGB bitmap of the given size is written as PNG; the name is fixed, so each
            // call overwrites the last picture.
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private void answerPermission(boolean granted) throws Exception {
        ShadowActivity.PermissionsRequest request = activity.getLastRequestedPermission();
        // Each requested permission gets a result: 0 is PERMISSION_GRANTED and -1 is
        // PERMISSION_DENIED.
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, granted ? 0 : -1);
        if (granted) {
            ShadowApplication app = shadowOf(page.activity.getApplication());
            // Granting also records the permission with the application, so later permission
            // checks pass and the plugin answers without asking again.
            app.grantPermissions(request.requestedPermissions);
        }
        // The result goes through the activity's own callback, by which Cordova routes it back to
        // the plugin that asked.
        page.activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    @Test
    public void mailtoBecomesAWindowEvent() {
        // Returning true keeps the web view from loading mailto:, and the plugin instead fires the
        // window event sohumail.mailto with the address as its only argument, through a
        // javascript: URL.
        assertTrue(shadowOf(page.view).getWebViewClient().shouldOverrideUrlLoading(page.view, "mailto:someone@sohu.com"));
        assertEquals("javascript:cordova.fireWindowEvent('sohumail.mailto', [\"someone@sohu.com\"]);",
                shadowOf(page.view).getLastLoadedUrl());
    }

    @Test
    public void startSetsTextZoomAndStatusBarColour() {
        // The plugin sets text zoom to 100 and paints the status bar #1E88E5 when the page starts.
        assertEquals(100, page.view.getSettings().getTextZoom());
        assertEquals(Color.parseColor("#1E88E5"), page.activity.getWindow().getStatusBarColor());
    }

    @Test
    public void romVersion() throws Exception {
        // With no property overridden the answer is other; with the display id and build user
        // overridden it is the display id; once ro.miui.ui.version.name is set, that value wins,
        // with a prefix added.
        assertEquals("S01 sother", page.result(page.exec("SohuMail", "getRomVersion")));
        ShadowSystemProperties.override("ro.build.display.id", "Flyme 8.0");
        ShadowSystemProperties.override("ro.build.user", "flyme");
        assertEquals("S01 sFlyme 8.0", page.result(page.exec("SohuMail", "getRomVersion")));
        ShadowSystemProperties.override("ro.miui.ui.version.name", "V12");
        assertEquals("S01 sMIUI V12", page.result(page.exec("SohuMail", "getRomVersion")));
    }

    /**
     * The device's screen: Robolectric's bitmaps cannot decode a picture file for an ImageView.
     */
    @Implements(ImageView.class)
    public static class Screen extends ShadowView {
        /**
         * The last URI given to any ImageView; it is static so the test can read it after the
         * popup has shown the picture.
         */
        static Uri shown;

        @Implementation
        protected void setImageURI(Uri uri) {
            shown = uri;
        }
    }

    @Test
    @Config(shadows = {Album.class, Screen.class})
    public void viewFileAsksPermissionThenShowsAPictureInThePopup() throws Exception {
        File photo = picture(64, 48);
        activity.setCurrentFocus(page.view); // the popup anchors on the focused page
        // Without the read permission the call only asks for it, and nothing is shown until the
        // answer arrives.
        page.exec("SohuMail", "viewFile", Uri.fromFile(photo).toString());
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, activity.getLastRequestedPermission().requestedPermissions[0]);
        answerPermission(true);
        // Polling an id no call used still idles the main looper and drains the bridge, which lets
        // the popup appear.
        page.poll("none");
        PopupWindow popup = shadowOf(page.activity.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        assertEquals(Uri.fromFile(photo), Screen.shown);
        // saved is static and shared by the tests that install the Album shadow, so it is cleared
        // before the save is counted.
        Album.saved.clear();
        // Save passes the picture's file path to insertImage and confirms with a toast; back then
        // dismisses the popup.
        popup.getContentView().findViewById(R.id.btn_pop_save).performClick();
        assertEquals(Collections.singletonList(photo.getAbsolutePath()), Album.saved);
        assertEquals("图片已保存到系统相册", ShadowToast.getTextOfLatestToast());
        popup.getContentView().findViewById(R.id.btn_pop_back).performClick();
        assertFalse(popup.isShowing());
    }

    @Test
    public void viewFileOpensOtherFilesWithTheChooser() throws Exception {
        // The permission is granted in advance, so the call goes straight to opening the file.
        shadowOf(page.activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // Robolectric's bitmaps take any other file for a picture; a GIF is never shown in the popup
        File gif = file("anim.gif", "GIF89a".getBytes());
        page.exec("SohuMail", "viewFile", Uri.fromFile(gif).toString());
        Intent chooser = activity.getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The file URI is rewritten into a content URI under the camera plugin's FileProvider
        // authority, and the MIME type comes from the gif extension; the chooser carries the view
        // intent in EXTRA_INTENT.
        assertEquals("content://com.sohu.mail.client.cordova.cordova.plugin.camera.provider/external_files/anim.gif",
                view.getData().toString());
        assertEquals("image/gif", view.getType());

        // A missing file gives the read-failure toast and no new intent.
        page.exec("SohuMail", "viewFile", Uri.fromFile(new File(gif.getParent(), "gone.txt")).toString());
        assertEquals("读取文件失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void openFile() throws Exception {
        File text = file("notes.txt", "hello".getBytes());
        page.exec("SohuMail", "openFile", Uri.fromFile(text).toString());
        Intent view = activity.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("content://com.sohu.mail.client.cordova.cordova.plugin.camera.provider/external_files/notes.txt",
                view.getData().toString());
        // A name without an extension is still opened through the provider.
        File plain = file("notes", "hello".getBytes());
        page.exec("SohuMail", "openFile", Uri.fromFile(plain).toString());
        view = activity.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("content://com.sohu.mail.client.cordova.cordova.plugin.camera.provider/external_files/notes",
                view.getData().toString());
        page.exec("SohuMail", "openFile", "file:///sdcard/gone.txt");
        assertEquals("读取文件失败", ShadowToast.getTextOfLatestToast());
        // A file that does not exist and an http URL give two different toasts, and neither starts
        // an activity; getNextStartedActivity has already taken the earlier intents, so null
        // proves it.
        page.exec("SohuMail", "openFile", "http://mail.sohu.com/a.txt");
        assertEquals("文件错误", ShadowToast.getTextOfLatestToast());
        assertNull(activity.getNextStartedActivity());
    }

    @Test
    public void checkReadExtPermission() throws Exception {
        String asked = page.exec("SohuMail", "checkReadExtPermission");
        // A denied prompt answers an error, and a granted one answers success.
        answerPermission(false);
        assertEquals("F09 sPermission denied", page.result(asked));
        asked = page.exec("SohuMail", "checkReadExtPermission");
        answerPermission(true);
        assertEquals("S01 sRead_ext permission granted", page.result(asked));
        // Once granted, the check answers at once with no new prompt.
        assertEquals("S01 sRead_ext permission granted", page.result(page.exec("SohuMail", "checkReadExtPermission")));
    }

    @Test
    public void getFileAnswersThePickedPath() throws Exception {
        String picked = page.exec("SohuMail", "getFile");
        // The document picker is started only after the permission is granted, as OPEN_DOCUMENT
        // for any MIME type.
        answerPermission(true);
        ShadowActivity.IntentForResult picker = activity.getNextStartedActivityForResult();
        assertEquals("android.intent.action.OPEN_DOCUMENT", picker.intent.getAction());
        assertEquals("*/*", picker.intent.getType());
        // The picked URI is answered as its string, unchanged.
        activity.receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("file:///sdcard/a.txt")));
        assertEquals("S01 sfile:///sdcard/a.txt", page.result(picked));

        String cancelled = page.exec("SohuMail", "getFile");
        // The permission is already held, so the second call goes straight to the picker, and a
        // cancel answers an error.
        activity.receiveResult(activity.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals("F09 sNo file selected", page.result(cancelled));
    }

    @Test
    public void preparePictureForAttachmentMakesA240Thumbnail() throws Exception {
        // A 960 by 480 picture yields a 240 by 240 thumbnail, so the thumbnail is square whatever
        // the aspect ratio.
        File photo = picture(960, 480);
        String answer = page.result(page.exec("SohuMail", "preparePictureForAttachment", Uri.fromFile(photo).toString()));
        // The answer is a JSON array with one object per picture, holding the name, the byte size,
        // the original URI and the thumbnail URI.
        JSONObject picture = new JSONArray(answer.substring(4)).getJSONObject(0);
        assertEquals("photo.png", picture.getString("fileName"));
        assertEquals(photo.length(), picture.getLong("fileSize"));
        assertEquals(Uri.fromFile(photo).toString(), picture.getString("original"));
        BitmapFactory.Options options = new BitmapFactory.Options();
        // inJustDecodeBounds reads only the size of the thumbnail file without decoding its
        // pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(Uri.parse(picture.getString("thumbnail")).getPath(), options);
        assertEquals(240, options.outWidth);
        assertEquals(240, options.outHeight);
    }

    /**
     * The device's album: Robolectric's bitmaps cannot decode a picture file for MediaStore.
     */
    @Implements(MediaStore.Images.Media.class)
    public static class Album {
        /**
         * Paths passed to insertImage in order; the returned URI ends with the count, so the first
         * save after a clear answers media/1.
         */
        static final List<String> saved = new ArrayList<>();

        @Implementation
        protected static String insertImage(ContentResolver resolver, String path, String name, String description) {
            saved.add(path);
            return "content://media/external/images/media/" + saved.size();
        }
    }

    @Test
    @Config(shadows = Album.class)
    public void copyPictureToAlbum() throws Exception {
        // The write permission is granted in advance, so the copy runs without a prompt.
        shadowOf(page.activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File photo = picture(32, 32);
        Album.saved.clear();
        assertEquals("S01 scontent://media/external/images/media/1",
                page.result(page.exec("SohuMail", "copyPictureToAlbum", Uri.fromFile(photo).toString())));
        assertEquals(Collections.singletonList(photo.getAbsolutePath()), Album.saved);
        // A content: URI and a missing file both answer Invalid Picture, and neither reaches the
        // album.
        assertEquals("F09 sInvalid Picture", page.result(page.exec("SohuMail", "copyPictureToAlbum", "content://media/1")));
        assertEquals("F09 sInvalid Picture", page.result(page.exec("SohuMail", "copyPictureToAlbum", "file:///sdcard/gone.png")));
    }

    @Test
    public void checkFileExistsMatchesNameAndSize() throws Exception {
        // Saved attachments are looked up in the sohuMail folder of the storage root.
        File dir = new File(Environment.getExternalStorageDirectory(), "sohuMail");
        dir.mkdirs();
        File saved = new File(dir, "report.pdf");
        Files.write(saved.toPath(), new byte[3]);
        // org.json accepts the unquoted keys and single quotes. The first entry matches by name
        // and size, the second has the right name but the wrong size, and the third names no file.
        JSONArray attachments = new JSONArray("[{fileName:'report.pdf',fileSize:3},{fileName:'report.pdf',fileSize:4},{fileName:'x.doc',fileSize:1}]");
        JSONArray answer = new JSONArray(page.result(page.exec("SohuMail", "checkFileExists", attachments)).substring(4));
        assertEquals(Uri.fromFile(saved).toString(), answer.getJSONObject(0).getString("filePath"));
        // Only a match on both name and size gives a file URI; any other entry gets an empty path,
        // and the answer keeps the input order.
        assertEquals("", answer.getJSONObject(1).getString("filePath"));
        assertEquals("", answer.getJSONObject(2).getString("filePath"));
    }
}
