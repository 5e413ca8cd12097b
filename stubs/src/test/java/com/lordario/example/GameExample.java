package com.lordario.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.provider.Settings;

import com.lordario.sdk.channel.dbs_domestic.Sdk;
import com.lordario.sdk.channel.dbs_domestic.wxapi.WXEntryActivity;
import com.lordario.sdk.framework.SdkManager;
import com.lordario.sdk.framework.listener.IAuthLoginListener;
import com.lordario.sdk.framework.listener.IGameDataRequestListener;
import com.lordario.sdk.framework.listener.IGameDataUploadListener;
import com.lordario.sdk.framework.listener.IGetCommonConfigsListener;
import com.lordario.sdk.framework.listener.IMailListListener;
import com.lordario.sdk.framework.listener.IPurchasePayListener;
import com.lordario.sdk.framework.listener.ISdkInitializeListener;
import com.lordario.sdk.framework.listener.IShareListener;
import com.lordario.sdk.framework.listener.ISocialListListener;
import com.lordario.sdk.framework.listener.IUseRedeemCodeListener;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.vellalia.sdk.core.login.LeyoWXLogin;
import com.vellalia.sdk.pay.R;
import com.vellalia.sdk.share.LeyoShare;
import com.vellalia.stub.server.LeyoServerStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;

/**
 * The project's start command: plays a game's part under Robolectric against the Leyo server stand-in and
 * prints each listener's answer as "job: answer". Not a test (its name is outside surefire's defaults);
 * run it with
 * mvn -B -ntp -q test -Dtest=GameExample -Dsurefire.failIfNoSpecifiedTests=false
 * (the test JVM needs --add-opens=java.base/java.io=ALL-UNNAMED, which Robolectric on Java 17 uses to close
 * file descriptors, here the shared picture's).
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {

    /** The game's Activity: forwards to the SDK what a host must forward. */
    public static class GameActivity extends Activity {
        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            LeyoShare.getInstance().onActivityResult(requestCode, resultCode, data);
        }

        @Override
        protected void onResume() {
            super.onResume();
            LeyoShare.getInstance().onResume();
        }

        @Override
        protected void onPause() {
            super.onPause();
            LeyoShare.getInstance().onPause();
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            Sdk.getInstance().handlePermissionResult(requestCode, permissions, grantResults);
        }
    }

    @Test
    public void run() {
        // What the game's operator has set up on the server.
        LeyoServerStub server = LeyoServerStub.start();
        // start keeps one instance per class loader, so reset clears the server state and logged
        // requests that an earlier run left there.
        server.reset();
        server.setParam("information", "Server maintenance at 02:00");
        server.addMail("Welcome", "Thanks for playing", "gold*100");
        server.addRedeemCode("HELLO2025", "gem*10");
        server.setSocialPlatforms("[{\"social_media\":4,\"copywriting_config\":\"Come and play\","
                + "\"blocked_version\":\"\",\"key\":\"wx_share_appid\",\"secret\":\"wx_share_secret\"}]");

        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        // The device's own id, which a phone has and Robolectric leaves empty.
        Settings.Secure.putString(game.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        SdkManager sdk = SdkManager.getInstance();

        AtomicReference<String> init = new AtomicReference<>();
        sdk.initSDK(game, true, new ISdkInitializeListener() {
            @Override public void onSuccess(int realNameType) { init.set("onSuccess(realNameType=" + realNameType + ")"); }
            @Override public void onFailed(String msg) { init.set("onFailed(" + msg + ")"); }
        });
        print("initSDK", await(init::get));

        print("getXmlConfigDataWithKey(leyo_app_id)", sdk.getXmlConfigDataWithKey("leyo_app_id"));

        AtomicReference<String> configs = new AtomicReference<>();
        sdk.getCommonConfigs(new IGetCommonConfigsListener() {
            @Override public void onSuccess(String jsonParam, String notice, String qq, String email, int realNameType) {
                configs.set("onSuccess(param=" + jsonParam + ", notice=" + notice + ", qq=" + qq + ", email=" + email
                        + ", realNameType=" + realNameType + ")");
            }
            @Override public void onFailed(String errMsg) { configs.set("onFailed(" + errMsg + ")"); }
        });
        print("getCommonConfigs", await(configs::get));

        AtomicReference<String> login = new AtomicReference<>();
        sdk.login(1, new IAuthLoginListener() {
            @Override
            public void onSuccess(int loginType, String userId, String uid, long cruTime, int status, int purchaseSwitch,
                                  long createTimestamp, String createDate) {
                login.set("onSuccess(loginType=" + loginType + ", userId=" + userId + ", uid=" + uid + ", status=" + status
                        + ", purchaseSwitch=" + purchaseSwitch + ", createDate=" + createDate + ")");
            }
            @Override public void onFailed(String errCode, String errMsg) { login.set("onFailed(" + errCode + ", " + errMsg + ")"); }
        });
        print("login(1)", await(login::get));

        AtomicReference<String> upload = new AtomicReference<>();
        sdk.uploadGameData("{\"level\":7,\"gold\":1200}", new IGameDataUploadListener() {
            @Override public void onSuccess(long lastTime, long curTime) { upload.set("onSuccess(lastTime=" + lastTime + ", curTime=" + curTime + ")"); }
            @Override public void onFailed(String errMsg) { upload.set("onFailed(" + errMsg + ")"); }
        });
        print("uploadGameData", await(upload::get));

        AtomicReference<String> save = new AtomicReference<>();
        sdk.requestGameData(new IGameDataRequestListener() {
            @Override public void onSuccess(String data, long lastUploadTime, String version, long curTime) {
                save.set("onSuccess(data=" + data + ", lastUploadTime=" + lastUploadTime + ", version=" + version + ")");
            }
            @Override public void onFailed(String errMsg) { save.set("onFailed(" + errMsg + ")"); }
        });
        print("requestGameData", await(save::get));

        AtomicReference<String> mail = new AtomicReference<>();
        sdk.getMailList(new IMailListListener() {
            @Override public void onSuccess(String data) { mail.set("onSuccess(" + data + ")"); }
            @Override public void onFailed(String errMsg) { mail.set("onFailed(" + errMsg + ")"); }
        });
        print("getMailList", await(mail::get));

        AtomicReference<String> redeem = new AtomicReference<>();
        sdk.useRedeemCode("HELLO2025", new IUseRedeemCodeListener() {
            @Override public void onSuccess(String data) { redeem.set("onSuccess(" + data + ")"); }
            @Override public void onFailed(String errCode, String errMsg) { redeem.set("onFailed(" + errCode + ", " + errMsg + ")"); }
        });
        print("useRedeemCode(HELLO2025)", await(redeem::get));

        AtomicReference<String> orders = new AtomicReference<>();
        sdk.queryOrder(data -> orders.set("onResult(" + data + ")"));
        print("queryOrder", await(orders::get));

        AtomicReference<String> social = new AtomicReference<>();
        sdk.getSocialList(new ISocialListListener() {
            @Override public void onSuccess(String json) { social.set("onSuccess(" + json + ")"); }
            @Override public void onFailed(String errCode, String errMsg) { social.set("onFailed(" + errCode + ", " + errMsg + ")"); }
        });
        print("getSocialList", await(social::get));

        // A purchase: the player picks Alipay and taps pay; Alipay's stand-in answers unpaid.
        AtomicReference<String> pay = new AtomicReference<>();
        sdk.purchase("gem_60", "60 gems", "600", new IPurchasePayListener() {
            @Override public void onSuccess(String productId, String orderId) { pay.set("onSuccess(" + productId + ", " + orderId + ")"); }
            @Override public void onFailed(String productId, String errCode, String errMsg) {
                pay.set("onFailed(" + productId + ", " + errCode + ", " + errMsg + ")");
            }
            @Override public void onCancel(String productId) { pay.set("onCancel(" + productId + ")"); }
        });
        Dialog payDialog = await(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && d.findViewById(R.id.btn_pay) != null ? d : null;
        });
        payDialog.findViewById(R.id.leyo_pay_alipay_item).performClick();
        payDialog.findViewById(R.id.btn_pay).performClick();
        print("purchase(gem_60, Alipay)", await(pay::get) + ", order " + server.lastOrderId()
                + " status " + server.order(server.lastOrderId()).optInt("status"));

        // A share to WeChat moments: WeChat is installed, gets the request and answers through WXEntryActivity.
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        weChat.applicationInfo = new ApplicationInfo();
        weChat.applicationInfo.packageName = weChat.packageName;
        shadowOf(game.getPackageManager()).installPackage(weChat);
        await(() -> LeyoWXLogin.getInstance().getWXAPI()); // set up from the social list fetched at login
        AtomicReference<String> share = new AtomicReference<>();
        sdk.share(screenshot(), 4, "https://game.example/invite", new IShareListener() {
            @Override public void onSuccess(int platform) { share.set("onSuccess(" + platform + ")"); }
            @Override public void onFailed(String errorCode, String errorMsg) { share.set("onFailed(" + errorCode + ", " + errorMsg + ")"); }
        });
        Intent request = await(() -> shadowOf(game).getNextStartedActivity());
        Intent answer = new Intent(game, WXEntryActivity.class)
                .putExtra(IWXAPI.EXTRA_TYPE, ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX)
                .putExtra(IWXAPI.EXTRA_ERR_CODE, 0);
        // Starting WXEntryActivity with this intent plays WeChat's reply: a send-message command
        // with error code 0.
        Robolectric.buildActivity(WXEntryActivity.class, answer).setup();
        print("share(WeChat 4)", await(share::get) + ", request went to " + request.getPackage());
    }

    private static void print(String job, String answer) {
        System.out.println(job + ": " + answer);
    }

    /** Runs the main looper until the value is there (network answers come on other threads). */
    private static <T> T await(Supplier<T> value) {
        // Polls for at most 15 s: each round runs the tasks queued on the main looper, then sleeps
        // 10 ms so network threads can answer; if the value is still null then, the run fails with
        // AssertionError.
        long end = System.currentTimeMillis() + 15000;
        T v = value.get();
        while (v == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            v = value.get();
        }
        if (v == null) {
            throw new AssertionError("no answer");
        }
        // A last idle runs callbacks posted along with the answer before the next step begins.
        shadowOf(Looper.getMainLooper()).idle();
        return v;
    }

    /** A small picture, as a game's screenshot. */
    private static byte[] screenshot() {
        Bitmap bitmap = Bitmap.createBitmap(200, 120, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(40, 120, 200));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }
}
