/*
 * Drives purchases end to end as a game would: log in, call SdkManager.purchase, tap through the
 * pay dialog, then decide on the server side whether the order was paid, and read the listener's
 * answer. Each listener answer is flattened into one string in an AtomicReference, such as
 * "success gem60 <orderId>", so a test compares a whole outcome with one assertEquals. Waiting
 * goes through runUntil, which moves the main looper's clock on, because the SDK's server checks
 * are delayed tasks that a plain idle never reaches. Listing, replenishing and history are checked
 * once a paid order exists, and the pay test screen is driven through its own buttons.
 */
package com.lordario.sdk.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.bytedance.ads.convert.event.ConvertReportHelper;
import com.lordario.sdk.framework.listener.IPurchasePayListener;
import com.lordario.sdk.framework.listener.IPurchaseQueryHistoryRecordsListener;
import com.lordario.sdk.framework.listener.IPurchaseQueryOrderListener;
import com.lordario.sdk.framework.listener.IPurchaseReplenishOrderListener;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.vellalia.sdk.core.login.LeyoGameServerLogin;
import com.vellalia.sdk.pay.LeyoPay;
import com.vellalia.sdk.pay.R;
import com.vellalia.sdk.pay.test.LeyoPayTestActivity;
import com.vellalia.sdk.pay.wchat.WChatPayResultActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/**
 * Purchase (pay dialog, Alipay, WeChat, server check), orders, and the pay test screen.
 * Success may only ever come from the server's checkOrder.
 */
public class PurchaseTest extends SdkTestBase {

    @Test
    public void alipayPurchasePaidOnServerSucceeds() throws Exception {
        // Every purchase here starts only after a login has answered.
        loginQuietly();
        AtomicReference<String> result = new AtomicReference<>();
        Dialog dialog = openPayDialog("gem60", "60 Gems", "600", result);
        assertEquals("60 Gems", ((TextView) dialog.findViewById(R.id.tv_product_name)).getText().toString());
        // The price goes in as fen: "600" is shown as "¥ 6.0", that is 600 / 100 yuan with one
        // decimal.
        assertEquals("¥ 6.0", ((TextView) dialog.findViewById(R.id.tv_product_price)).getText().toString());
        // Status 9000 with paidOnServer true means Alipay reports the payment and the order is
        // marked paid while the SDK waits, so its server check succeeds.
        payWithAlipay(dialog, "9000", true);
        // Read after payWithAlipay, which has already marked this same id paid, so it is the order
        // this purchase created.
        String orderId = server.lastOrderId();
        // The success answer carries the server's order id, which ties success to this exact
        // order.
        assertEquals("success gem60 " + orderId, awaitResult(result));
        JSONObject order = server.order(orderId);
        assertEquals("gem60", order.getString("product_id"));
        assertEquals(600, order.getInt("amount"));
        // The server kept what the purchase sent: the product, the amount in fen (600) and
        // pay_type 2 for the Alipay choice.
        assertEquals(2, order.getInt("pay_type"));
        List<String> events = ConvertReportHelper.getEvents();
        // The last conversion event carries the product name and id, count 1, the channel and the
        // price in yuan: 600 fen gives the trailing 6.
        assertEquals("purchase gift 60 Gems gem60 1 alipay ¥ true 6", events.get(events.size() - 1));
    }

    @Test
    public void unpaidAlipayOrderFails() throws Exception {
        loginQuietly();
        // The Alipay stand-in answers 6001: a failure, and the server is not even asked.
        AtomicReference<String> cancelled = new AtomicReference<>();
        // A null status leaves PayTask's next result unset.
        payWithAlipay(openPayDialog("gem60", "60 Gems", "600", cancelled), null, false);
        // The answer is errCode -1 with no message, which is why the expected text ends in a space
        // after "-1".
        assertEquals("failed gem60 -1 ", awaitResult(cancelled));
        assertTrue(server.received("/checkOrder").isEmpty());
        // Alipay says 9000 but the server never sees the money: the polls run out into a failure.
        AtomicReference<String> unpaid = new AtomicReference<>();
        // A fresh reference, so the first purchase's answer cannot satisfy this wait.
        payWithAlipay(openPayDialog("gem60", "60 Gems", "600", unpaid), "9000", false);
        // The failure's code 2 matches the order's status on the server, checked next; awaitResult
        // keeps moving the clock until the polls have run out.
        assertEquals("failed gem60 2 not paid yet", awaitResult(unpaid));
        assertEquals(2, server.order(server.lastOrderId()).getInt("status"));
    }

    @Test
    public void wechatPurchaseAsksServer() {
        loginQuietly();
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = IWXAPI.WECHAT_PACKAGE;
        // Registers WeChat's package so the device reports it installed before any WeChat purchase
        // starts.
        shadowOf(activity.getPackageManager()).installPackage(wechat);
        // The unpaid run comes first, then the paid one; each opens its own dialog and order.
        assertEquals("failed gem60 2 not paid yet", payWithWeChat(false));
        String paid = payWithWeChat(true);
        assertEquals("success gem60 " + server.lastOrderId(), paid);
        // optInt gives 0 when pay_type is absent, so a missing field fails this assertion instead
        // of throwing; 7 is what the WeChat order must carry.
        assertEquals(7, server.order(server.lastOrderId()).optInt("pay_type"));
    }

    @Test
    public void closingPayDialogCancels() {
        loginQuietly();
        AtomicReference<String> result = new AtomicReference<>();
        Dialog first = openPayDialog("gem60", "60 Gems", "600", result);
        // Releasing another key, volume for one, leaves the dialog open and reports nothing.
        first.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_DOWN));
        // idle runs whatever the key event posted, so a cancel sent through a posted task would
        // show up in the next check.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(result.get());
        assertTrue(first.isShowing());
        // Closing ends the purchase with a cancel, not a failure.
        first.findViewById(R.id.leyo_pay_btn_close).performClick();
        assertEquals("cancel gem60", awaitResult(result));
        // The server offers no pay method: no pay button, closing is the only way out.
        server.setParam("pay_way", -1);
        AtomicReference<String> none = new AtomicReference<>();
        Dialog dialog = openPayDialog("gem60", "60 Gems", "600", none);
        // With no pay method the row holding the pay choices is GONE.
        assertEquals(View.GONE, dialog.findViewById(R.id.leyo_pay_have_payway_item).getVisibility());
        dialog.findViewById(R.id.leyo_pay_btn_close).performClick();
        assertEquals("cancel gem60", awaitResult(none));
        // Neither dialog reached the pay button, so no order was created at any point in this
        // test.
        assertTrue(server.received("/createOrder").isEmpty());
    }

    @Test
    public void paidOrderIsListedUntilReplenished() throws Exception {
        // Before login the list is empty.
        LeyoGameServerLogin.getInstance().setLoginStatus(false);
        // Logged out, queryOrder still answers, with an empty data array.
        assertEquals(0, queryOrder().length());
        loginQuietly();
        AtomicReference<String> paid = new AtomicReference<>();
        payWithAlipay(openPayDialog("gem60", "60 Gems", "600", paid), "9000", true);
        String orderId = server.lastOrderId();
        assertEquals("success gem60 " + orderId, awaitResult(paid));

        // The paid order is listed while it has not been delivered.
        JSONArray list = queryOrder();
        assertEquals(1, list.length());
        assertEquals(orderId, list.getJSONObject(0).getString("order_id"));
        assertEquals("gem60", list.getJSONObject(0).getString("product_id"));
        // Replenishing answers with the product and the order id as serialId.
        assertEquals("ok gem60 " + orderId, replenishOrder(orderId, "gem60"));
        assertEquals(0, queryOrder().length());
        // A second replenish of the same order fails with the server's reason, so a delivery
        // cannot be repeated.
        assertEquals("failed gem60 " + orderId + " order already consumed", replenishOrder(orderId, "gem60"));

        AtomicReference<String> history = new AtomicReference<>();
        // History still holds the consumed order and must show consumed 1.
        SdkManager.getInstance().queryHistoryRecords(new IPurchaseQueryHistoryRecordsListener() {
            @Override
            public void onSuccess(String jsonArrayText) {
                history.set(jsonArrayText);
            }

            @Override
            public void onFailed(String errCode, String errMsg) {
                history.set("failed " + errCode);
            }
        });
        // A failure is stored as "failed <code>", which is not JSON, so new JSONArray throws and
        // the test errors instead of asserting.
        JSONObject record = new JSONArray(await(history)).getJSONObject(0);
        assertEquals(orderId, record.getString("order_id"));
        assertEquals(1, record.getInt("consumed"));
    }

    @Test
    public void payTestScreenButtons() throws Exception {
        // A fresh app: not logged in until the screen's own login has answered.
        LeyoGameServerLogin.getInstance().setLoginStatus(false);
        // setup() takes the screen through create, start and resume, which starts its own login.
        LeyoPayTestActivity screen = Robolectric.buildActivity(LeyoPayTestActivity.class).setup().get();
        // runUntil moves the clock, so the login's answer and any delayed work can land.
        runUntil(() -> LeyoGameServerLogin.getInstance().isLogin());
        View root = screen.getWindow().getDecorView();
        // Buttons are found by their label text, read from the screen's own strings.
        findByText(root, screen.getString(R.string.leyo_test_pay)).performClick();
        // Pay is tapped without picking a method first.
        payDialog().findViewById(R.id.btn_pay).performClick();
        // Alipay's stand-in answers unpaid; the screen only logs it.
        runUntil(() -> server.lastOrderId() != null && !LeyoPay.mLoadingDialog.isShowing());
        String orderId = server.lastOrderId();
        assertEquals("test001", server.order(orderId).getString("product_id"));
        // The screen buys test001 for 1 fen.
        assertEquals(1, server.order(orderId).getInt("amount"));
        // The payment reaches the server later; the query button delivers and consumes it.
        server.markOrderPaid(orderId);
        findByText(root, screen.getString(R.string.leyo_test_query)).performClick();
        // consumed becoming 1 shows that the query delivered the paid order.
        runUntil(() -> server.order(orderId).optInt("consumed") == 1);
    }

    // ---- helpers ----

    /** Starts a purchase as the game does and returns the pay dialog once it shows. */
    private Dialog openPayDialog(String productId, String productName, String priceFen, AtomicReference<String> result) {
        // Answers become "success <product> <order>", "failed <product> <code> <msg>" or "cancel
        // <product>".
        SdkManager.getInstance().purchase(productId, productName, priceFen, new IPurchasePayListener() {
            @Override
            public void onSuccess(String productId, String orderId) {
                result.set("success " + productId + " " + orderId);
            }

            @Override
            public void onFailed(String productId, String errCode, String errMsg) {
                result.set("failed " + productId + " " + errCode + " " + errMsg);
            }

            @Override
            public void onCancel(String productId) {
                result.set("cancel " + productId);
            }
        });
        // purchase only starts the flow; the dialog shows after later main-thread work, so
        // payDialog waits for it.
        return payDialog();
    }

    private static Dialog payDialog() {
        // A showing dialog that holds the close button is taken as the pay dialog; shownDialog is
        // asked again to return it.
        runUntil(() -> shownDialog(R.id.leyo_pay_btn_close) != null);
        return shownDialog(R.id.leyo_pay_btn_close);
    }

    /**
     * Picks Alipay and taps pay. alipayStatus is Alipay's answer (null: the stand-in's unpaid one); paidOnServer
     * marks the order paid once Alipay has answered, as the payment's notice to the server would.
     */
    private void payWithAlipay(Dialog dialog, String alipayStatus, boolean paidOnServer) {
        // Set before any tap, so the Alipay call made after btn_pay picks this status up.
        if (alipayStatus != null) {
            PayTask.setNextResult(Collections.singletonMap("resultStatus", alipayStatus));
        }
        // The method is picked before pay is tapped.
        dialog.findViewById(R.id.leyo_pay_alipay_item).performClick();
        dialog.findViewById(R.id.btn_pay).performClick();
        if (paidOnServer) {
            // After Alipay's answer the SDK shows its own waiting dialog and asks the server a second later.
            runUntil(() -> {
                Dialog latest = ShadowDialog.getLatestDialog();
                // Waits for a showing dialog that is neither the pay dialog nor the SDK's loading
                // dialog: the waiting dialog that follows Alipay's answer.
                return latest != dialog && latest != LeyoPay.mLoadingDialog && latest.isShowing();
            });
            // Marked paid only now, after Alipay has answered, so the delayed check runs against a
            // paid order.
            server.markOrderPaid(server.lastOrderId());
        }
    }

    /** One WeChat purchase: the player goes to WeChat (and pays there or not), comes back and confirms. */
    private String payWithWeChat(boolean paidInWeChat) {
        AtomicReference<String> result = new AtomicReference<>();
        Dialog dialog = openPayDialog("gem60", "60 Gems", "600", result);
        dialog.findViewById(R.id.leyo_pay_wchat_item).performClick();
        dialog.findViewById(R.id.btn_pay).performClick();
        AtomicReference<Intent> started = new AtomicReference<>();
        // getNextStartedActivity removes what it returns, so the Intent is kept in started, and
        // the loop ends once one has been seen.
        runUntil(() -> {
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                started.set(next);
            }
            return started.get() != null;
        });
        assertEquals(WChatPayResultActivity.class.getName(), started.get().getComponent().getClassName());
        // The SDK's WeChat screen is built by hand with the captured Intent, since Robolectric
        // only records started activities.
        ActivityController<WChatPayResultActivity> screen = Robolectric.buildActivity(WChatPayResultActivity.class, started.get()).setup();
        // On setup the screen sends the request to WeChat, with a prepay id made of "wx" plus the
        // order id.
        Intent request = shadowOf(screen.get()).getNextStartedActivity();
        String orderId = server.lastOrderId();
        assertEquals(IWXAPI.WECHAT_PACKAGE, request.getPackage());
        assertEquals("wx" + orderId, request.getStringExtra(IWXAPI.EXTRA_PAY_PREPAY_ID));
        // pause is the player leaving for WeChat; the order is marked paid, or not, while the
        // screen is paused.
        screen.pause();
        if (paidInWeChat) {
            server.markOrderPaid(orderId);
        }
        // One second of looper time passes while the player is away.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // resume is the player coming back, which starts the screen's handover to the game.
        screen.resume();
        // Back from WeChat, the SDK's screen hands over to the game, where its result dialog waits.
        runUntil(() -> screen.get().isFinishing());
        // The handover goes to the game's own Activity class.
        assertEquals(activity.getClass().getName(), shadowOf(screen.get()).getNextStartedActivity().getComponent().getClassName());
        // No answer yet: it comes only after the player confirms in the result dialog.
        assertTrue(result.get() == null);
        shownDialog(R.id.btn_wchat_pay_confirm).findViewById(R.id.btn_wchat_pay_confirm).performClick();
        return awaitResult(result);
    }

    private JSONArray queryOrder() throws Exception {
        AtomicReference<String> data = new AtomicReference<>();
        SdkManager.getInstance().queryOrder(new IPurchaseQueryOrderListener() {
            @Override
            public void onResult(String text) {
                data.set(text);
            }
        });
        // The answer is a JSON object whose "data" holds the orders.
        return new JSONObject(await(data)).getJSONArray("data");
    }

    private String replenishOrder(String orderId, String productId) {
        AtomicReference<String> r = new AtomicReference<>();
        SdkManager.getInstance().replenishOrder(orderId, productId, new IPurchaseReplenishOrderListener() {
            @Override
            public void onSuccess(String productId, String serialId) {
                r.set("ok " + productId + " " + serialId);
            }

            @Override
            public void onFailed(String productId, String serialId, String errMsg) {
                r.set("failed " + productId + " " + serialId + " " + errMsg);
            }
        });
        // await idles without moving the clock, which is enough for the replenish answer.
        return await(r);
    }

    /** The latest showing dialog that holds the view id, or null. */
    private static Dialog shownDialog(int viewId) {
        // getShownDialogs still holds dialogs that have since closed, so each one is checked with
        // isShowing; walking from the end finds the newest first.
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            Dialog d = dialogs.get(i);
            if (d.isShowing() && d.findViewById(viewId) != null) {
                return d;
            }
        }
        return null;
    }

    private static String awaitResult(AtomicReference<String> result) {
        // Unlike SdkTestBase.await, this moves the clock, so the SDK's once-a-second server polls
        // actually run.
        runUntil(() -> result.get() != null);
        return result.get();
    }

    /** Runs the main looper, moving its clock on in 100 ms steps (the SDK polls the server each second), until done. */
    private static void runUntil(BooleanSupplier done) {
        // A 15 s limit in real time; the looper's clock runs far ahead of it.
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            // Checked before each step, so a condition already true returns without touching the
            // looper, and a hang fails with "timed out".
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                // A short real sleep gives the network threads time to answer.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // Keeps the interrupt flag set; the loop carries on until done or timed out.
                Thread.currentThread().interrupt();
            }
        }
    }
}
