/*
 * Covers sharing an image to each social platform the server lists, and saving images to the
 * album. Each test gives the server a platform list, logs in so the SDK sets the platforms up,
 * then shares through SdkManager.share, LeyoShare or a share dialog. Outgoing requests are read
 * back as started Intents, and each platform's answer is played back through its entry activity,
 * through onActivityResult, or through the host's pauses and resumes. A ContentProvider registered
 * for the media store keeps what saving writes, so rows and bytes can be checked.
 */
package com.lordario.sdk.framework;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;

import androidx.core.content.FileProvider;

import com.bytedance.sdk.open.douyin.api.DouYinOpenApi;
import com.lordario.sdk.channel.dbs_domestic.wxapi.WXEntryActivity;
import com.lordario.sdk.framework.listener.ISaveToAlbumListener;
import com.lordario.sdk.framework.listener.IShareListener;
import com.lordario.sdk.framework.listener.ISocialListListener;
import com.sina.weibo.sdk.openapi.IWBAPI;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.vellalia.sdk.core.login.LeyoWXLogin;
import com.vellalia.sdk.core.share.view.SdkShareDialog;
import com.vellalia.sdk.share.LeyoShare;
import com.vellalia.sdk.share.bean.LeyoShareParam;
import com.vellalia.sdk.share.callback.LeyoShareCallback;
import com.vellalia.sdk.share.douyinapi.DouYinEntryActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

public class ShareTest extends SdkTestBase {

    /**
     * Six platforms, social_media 1 to 6 in this order, and getSocialList's JSON must equal this
     * text exactly. Entries 2 and 6 have no key; 4 and 5 share wx_appid.
     */
    private static final String PLATFORMS = "[" + platform(1, "wb_key") + "," + platform(2, "") + "," + platform(3, "dy_key")
            + "," + platform(4, "wx_appid") + "," + platform(5, "wx_appid") + "," + platform(6, "") + "]";

    private static String platform(int socialMedia, String key) {
        // For example platform(3, "dy_key") gives social_media 3, key "dy_key" and secret "s3";
        // the copy text is the same for all.
        return "{\"social_media\":" + socialMedia + ",\"copywriting_config\":\"Come and play\",\"blocked_version\":\"\",\"key\":\"" + key + "\",\"secret\":\"s" + socialMedia + "\"}";
    }

    /**
     * As in a new process: the share entry and WeChat's API (singletons) are made again from this test's
     * Activity and FileProvider forgets the last test's folders.
     */
    @Before
    public void freshShare() throws Exception {
        // Both singletons are private static fields named instance; a rename makes
        // getDeclaredField throw NoSuchFieldException.
        field(LeyoShare.class, "instance").set(null, null);
        field(LeyoWXLogin.class, "instance").set(null, null);
        ((Map<?, ?>) field(FileProvider.class, "sCache").get(null)).clear();
    }

    @Test
    public void saveToAlbum() throws Exception {
        // Registers DeviceMediaStore under MediaStore's authority, so inserts into the media store
        // land in it.
        DeviceMediaStore media = Robolectric.setupContentProvider(DeviceMediaStore.class, MediaStore.AUTHORITY);
        byte[] img = png();
        AtomicReference<String> r = new AtomicReference<>();
        SdkManager.getInstance().saveToAlbum(img, new ISaveToAlbumListener() {
            @Override public void onSuccess() { r.set("ok"); }
            @Override public void onFailed(String msg) { r.set("failed " + msg); }
        });
        assertEquals("ok", await(r));
        assertEquals(1, media.rows.size());
        // The row is typed image/jpeg and goes to Pictures, while the byte check below shows the
        // PNG bytes stored unchanged.
        assertEquals("image/jpeg", media.rows.get(0).getAsString(MediaStore.Images.Media.MIME_TYPE));
        assertEquals("Pictures", media.rows.get(0).getAsString(MediaStore.Images.Media.RELATIVE_PATH));
        assertArrayEquals(img, media.bytes(0));
    }

    /** The list as JSON; Weibo gets the image and text, its answer comes back through the host's onActivityResult. */
    @Test
    public void socialListAndWeibo() throws Exception {
        // The first call also checks that the list is passed on exactly as the server gave it.
        assertEquals(PLATFORMS, loginWithPlatforms());
        // Weibo's package is registered so the device reports it installed.
        install(IWBAPI.WEIBO_PACKAGE);
        AtomicReference<String> r = share(1, "Come and play");
        Intent request = started(IWBAPI.WEIBO_PACKAGE);
        assertEquals(IWBAPI.ACTION_SHARE, request.getAction());
        assertEquals("Come and play", request.getStringExtra(IWBAPI.EXTRA_TEXT));
        assertNotNull(request.getByteArrayExtra(IWBAPI.EXTRA_IMAGE_DATA));
        // The host's onActivityResult forwards Weibo's answer; ERR_CODE_SUCCESS gives "ok 1".
        LeyoShare.getInstance().onActivityResult(IWBAPI.REQUEST_SHARE, Activity.RESULT_OK, new Intent().putExtra(IWBAPI.EXTRA_ERR_CODE, IWBAPI.ERR_CODE_SUCCESS));
        assertEquals("ok 1", await(r));

        r = share(1, "again");
        started(IWBAPI.WEIBO_PACKAGE);
        // A cancel is reported as code -1, not as Weibo's own code.
        LeyoShare.getInstance().onActivityResult(IWBAPI.REQUEST_SHARE, Activity.RESULT_OK, new Intent().putExtra(IWBAPI.EXTRA_ERR_CODE, IWBAPI.ERR_CODE_CANCEL));
        assertEquals("failed -1", await(r));

        // An image whose file is gone still gets an answer: -1.
        assertEquals("failed -1", shareMissingImage(1));
    }

    /** Friends (5) go to a chat, moments (4) to the timeline; WeChat answers through WXEntryActivity. */
    @Test
    public void weChatFriendsAndMoments() throws Exception {
        loginWithPlatforms();
        // Before WeChat is installed, the share fails with -1.
        assertEquals("failed -1", await(share(5, "t")));

        install(IWXAPI.WECHAT_PACKAGE);
        AtomicReference<String> r = share(5, "t");
        Intent request = started(IWXAPI.WECHAT_PACKAGE);
        assertEquals(ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX, request.getIntExtra(IWXAPI.EXTRA_TYPE, 0));
        // Platform 5 goes to a chat session.
        assertEquals(SendMessageToWX.Req.WXSceneSession, request.getIntExtra(IWXAPI.EXTRA_SCENE, -1));
        assertNotNull(request.getByteArrayExtra(IWXAPI.EXTRA_IMAGE_DATA));
        // WeChat's answer arrives by starting WXEntryActivity, here with errCode 0.
        answerWeChat(0);
        assertEquals("ok 5", await(r));

        r = share(4, "t");
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, started(IWXAPI.WECHAT_PACKAGE).getIntExtra(IWXAPI.EXTRA_SCENE, -1));
        // errCode -2 comes back as it is, as the failure code.
        answerWeChat(-2);
        assertEquals("failed -2", await(r));

        assertEquals("failed -1", shareMissingImage(5));
    }

    /** Douyin gets a copy of the image and the text as title; a failure reports Douyin's sub error code. */
    @Test
    public void douyin() throws Exception {
        loginWithPlatforms();
        install(DouYinOpenApi.DOUYIN_PACKAGE);
        AtomicReference<String> r = share(3, "Come and play");
        Intent request = started(DouYinOpenApi.DOUYIN_PACKAGE);
        assertEquals("Come and play", request.getStringExtra(DouYinOpenApi.EXTRA_TITLE));
        ArrayList<String> paths = request.getStringArrayListExtra(DouYinOpenApi.EXTRA_IMAGE_PATHS);
        assertEquals(1, paths.size());
        // The image goes out as a FileProvider content URI under this app's authority, the same
        // one uriOf uses.
        assertTrue(paths.get(0), paths.get(0).startsWith("content://" + activity.getPackageName() + ".fileProvider/"));
        // Error code 0 with sub code 0 is a success.
        answerDouyin(0, 0);
        assertEquals("ok 3", await(r));

        r = share(3, "t");
        started(DouYinOpenApi.DOUYIN_PACKAGE);
        // The failure reports the sub code 20050, not the error code -2.
        answerDouyin(-2, 20050);
        assertEquals("failed 20050", await(r));

        assertEquals("failed -1", shareMissingImage(3));
    }

    /** XHS gets ACTION_SEND with the image; success comes when the host is back after two pause/resume rounds. */
    @Test
    public void xiaohongshu() throws Exception {
        loginWithPlatforms();
        // No XHS package is installed, yet the Intent is still started.
        AtomicReference<String> r = share(2, "t");
        Intent request = started("com.xingin.xhs");
        assertEquals(Intent.ACTION_SEND, request.getAction());
        assertNotNull(request.getParcelableExtra(Intent.EXTRA_STREAM));
        // No answer comes from XHS; the result follows two leave-and-return rounds.
        hostLeavesAndReturns(2);
        assertEquals("ok 2", await(r));
    }

    /** Platform 6 saves the image to the album and tells the player with a toast. */
    @Test
    public void shareSavesToAlbum() throws Exception {
        DeviceMediaStore media = Robolectric.setupContentProvider(DeviceMediaStore.class, MediaStore.AUTHORITY);
        loginWithPlatforms();
        share(6, "t");
        // idle runs the posted save and its toast.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        assertEquals(1, media.rows.size());
        // Only that bytes were written is checked; they are not compared with the PNG.
        assertTrue(media.bytes(0).length > 0);
    }

    /** LeyoShare.showShareDialog and the two SdkShareDialogs: open each, tap one platform. */
    @Test
    public void shareDialogs() throws Exception {
        loginWithPlatforms();
        install(DouYinOpenApi.DOUYIN_PACKAGE);
        // The PNG is written where ShareManager writes shared images, so the URI below points at a
        // real file.
        try (FileOutputStream out = new FileOutputStream(shareFile())) {
            out.write(png());
        }
        Uri uri = uriOf(shareFile());
        AtomicReference<String> r = new AtomicReference<>();
        // showShareDialog takes a URI rather than bytes, with the content used as the share text.
        LeyoShare.getInstance().showShareDialog(new LeyoShareParam.Builder().setUri(uri).setContent("from dialog").build(), callback(r));
        ((View) findByText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "抖音").getParent()).performClick();
        // The label's parent is the clickable item; tapping it shares to Douyin with the dialog's
        // text as title.
        assertEquals("from dialog", started(DouYinOpenApi.DOUYIN_PACKAGE).getStringExtra(DouYinOpenApi.EXTRA_TITLE));
        answerDouyin(0, 0);
        assertEquals("ok 3", await(r));

        AtomicReference<String> r2 = new AtomicReference<>();
        // Fully qualified: the share module's SdkShareDialog, which takes a callback, unlike the
        // imported core one.
        com.vellalia.sdk.share.view.SdkShareDialog.show(activity, uri, callback(r2));
        ShadowDialog.getLatestDialog().findViewById(com.vellalia.sdk.core.R.id.btn_xiaohongshu).performClick();
        // XHS again answers only through pause and resume rounds.
        assertEquals(Intent.ACTION_SEND, started("com.xingin.xhs").getAction());
        hostLeavesAndReturns(2);
        assertEquals("ok 2", await(r2));

        // The core dialog takes no callback, so only the started Intent is checked.
        SdkShareDialog.show(activity, uri);
        ShadowDialog.getLatestDialog().findViewById(com.vellalia.sdk.core.R.id.btn_wechat_friend).performClick();
        Intent request = started(IWXAPI.WECHAT_PACKAGE);
        // For friends the core dialog targets WeChat's image share screen by component, which
        // started matches through the component's package.
        assertEquals("com.tencent.mm.ui.tools.ShareImgUI", request.getComponent().getClassName());
        assertNotNull(request.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    /** Sets the server's platform list, logs in (which sets the platforms up) and returns getSocialList's JSON. */
    private String loginWithPlatforms() throws Exception {
        // Set before login, because login's own list request reads it.
        server.setSocialPlatforms(PLATFORMS);
        loginQuietly();
        // Login's own list request (ShareManager.init) sets the platforms up when its answer arrives.
        long end = System.currentTimeMillis() + 15000;
        // Polls the private list field through reflection until the list request's answer has been
        // handled.
        while (field(LeyoShare.class, "mPlatformItemList").get(LeyoShare.getInstance()) == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Fails here, rather than later in a share, if the list never arrived.
        assertNotNull("platforms not set up", field(LeyoShare.class, "mPlatformItemList").get(LeyoShare.getInstance()));
        AtomicReference<String> json = new AtomicReference<>();
        SdkManager.getInstance().getSocialList(new ISocialListListener() {
            @Override public void onSuccess(String list) { json.set(list); }
            @Override public void onFailed(String errCode, String errMsg) { json.set("failed " + errCode); }
        });
        return await(json);
    }

    private AtomicReference<String> share(int platform, String text) {
        AtomicReference<String> r = new AtomicReference<>();
        // Every share through SdkManager uses the same PNG bytes.
        SdkManager.getInstance().share(png(), platform, text, new IShareListener() {
            @Override public void onSuccess(int p) { r.set("ok " + p); }
            @Override public void onFailed(String code, String msg) { r.set("failed " + code); }
        });
        // idle runs the posted share work, so the started Intent is there for started(...).
        shadowOf(Looper.getMainLooper()).idle();
        return r;
    }

    /** Shares, through LeyoShare, an image whose file is gone; returns the answer, which must come. */
    private String shareMissingImage(int platform) {
        AtomicReference<String> r = new AtomicReference<>();
        // gone.png sits in the share folder but is never written.
        Uri missing = uriOf(new File(shareFile().getParentFile(), "gone.png"));
        LeyoShare.getInstance().share(new LeyoShareParam.Builder().setUri(missing).setContent("t").setPlatform(platform).build(), callback(r));
        return await(r);
    }

    private static Field field(Class<?> type, String name) throws NoSuchFieldException {
        Field field = type.getDeclaredField(name);
        // The fields are private, so access has to be opened first.
        field.setAccessible(true);
        return field;
    }

    private static LeyoShareCallback callback(AtomicReference<String> r) {
        return new LeyoShareCallback() {
            // LeyoShareCallback calls success onSucceed.
            @Override public void onSucceed(int platform) { r.set("ok " + platform); }
            @Override public void onFailed(String code, String msg) { r.set("failed " + code); }
        };
    }

    private void install(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        // applicationInfo is filled in too, for code that reads it from the PackageInfo.
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        shadowOf(activity.getPackageManager()).installPackage(info);
    }

    /** The next Intent started towards the package (earlier ones are skipped). */
    private Intent started(String pkg) {
        Intent intent;
        // getNextStartedActivity removes each Intent it returns, so Intents for other packages are
        // dropped on the way.
        while ((intent = shadowOf(activity).getNextStartedActivity()) != null) {
            // Matches on the Intent's package or on its component's package.
            if (pkg.equals(intent.getPackage()) || (intent.getComponent() != null && pkg.equals(intent.getComponent().getPackageName()))) {
                return intent;
            }
        }
        // fail throws, so the return below is never reached.
        fail("nothing started for " + pkg);
        return null;
    }

    /** The host forwards its pauses and resumes to LeyoShare while the player is in the other app. */
    private static void hostLeavesAndReturns(int rounds) {
        for (int i = 0; i < rounds; i++) {
            // Each round is one pause followed by one resume.
            LeyoShare.getInstance().onPause();
            LeyoShare.getInstance().onResume();
        }
    }

    private void answerWeChat(int errCode) {
        // Setting up WXEntryActivity with this Intent delivers WeChat's send-message response
        // carrying errCode.
        Robolectric.buildActivity(WXEntryActivity.class, new Intent(activity, WXEntryActivity.class)
                .putExtra(IWXAPI.EXTRA_TYPE, ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX)
                .putExtra(IWXAPI.EXTRA_ERR_CODE, errCode)).setup();
    }

    private void answerDouyin(int errorCode, int subErrorCode) {
        // Delivers Douyin's share response with both codes.
        Robolectric.buildActivity(DouYinEntryActivity.class, new Intent(activity, DouYinEntryActivity.class)
                .putExtra(DouYinOpenApi.EXTRA_TYPE, DouYinOpenApi.TYPE_SHARE_RESPONSE)
                .putExtra(DouYinOpenApi.EXTRA_ERROR_CODE, errorCode)
                .putExtra(DouYinOpenApi.EXTRA_SUB_ERROR_CODE, subErrorCode)).setup();
    }

    private static byte[] png() {
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        // One solid fill; only the pixels need to exist.
        bitmap.eraseColor(0xff3366cc);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality of 100 has no effect on it.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** Where ShareManager writes the image it shares. */
    private File shareFile() {
        return new File(activity.getExternalFilesDir("shareData"), "share_image.png");
    }

    private Uri uriOf(File file) {
        // The authority is the package name plus ".fileProvider", the prefix the Douyin test
        // expects.
        return FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileProvider", file);
    }

    /** The device's media store (Robolectric has none): keeps each inserted row's values and the bytes written to it. */
    public static class DeviceMediaStore extends ContentProvider {
        /**
         * One ContentValues copy per insert, in insert order, with the matching buffer in images.
         */
        final List<ContentValues> rows = new ArrayList<>();
        final List<ByteArrayOutputStream> images = new ArrayList<>();

        @Override public boolean onCreate() { return true; }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Copied, so later changes by the caller leave the stored row as it was.
            rows.add(new ContentValues(values));
            images.add(new ByteArrayOutputStream());
            // The id is the row count after adding, so the first item gets id 1 and bytes(0) reads
            // it.
            Uri item = ContentUris.withAppendedId(uri, rows.size());
            // Output streams the resolver opens on this URI write into the row's buffer.
            shadowOf(getContext().getContentResolver()).registerOutputStream(item, images.get(images.size() - 1));
            return item;
        }

        byte[] bytes(int row) {
            // row is 0-based, unlike the 1-based ids in the URIs.
            return images.get(row).toByteArray();
        }

        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }
}
