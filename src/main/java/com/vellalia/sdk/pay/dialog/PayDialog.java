/*
 * Builds and shows a payment-method picker on the caller's UI thread. It reports the user's choice
 * as an integer through PayDialogCallback.onPayOperation. All the work happens inside one
 * Runnable: it shows the dialog, swaps in a portrait or landscape layout, sizes the content panel,
 * then wires the close button, the back key, two channel rows and the pay button. The rows only
 * change the static payType; that value reaches the callback when pay, close or back fires, and
 * close and back force it to 0. ZfDialog and payType are static and shared by every showing, so a
 * later call replaces the dialog reference, and payType carries over unless payWay resets it.
 */
package com.vellalia.sdk.pay.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.vellalia.sdk.core.utils.DensityUtil;
import com.vellalia.sdk.core.utils.ResourceUtil;
import com.vellalia.sdk.pay.R;
import com.vellalia.sdk.pay.callback.PayDialogCallback;

public class PayDialog {

    private static final String TAG = "LeyoGameSDK";
    /**
     * Holds the most recently shown dialog. It is set at the start of each showing and set to null
     * by the close, back and pay paths, so a second showView call before the first closes
     * overwrites it.
     */
    private static AlertDialog ZfDialog;
    /**
     * Last selection reported through onPayOperation: 0 when closed or back is released, 2 for
     * the alipay row, 7 for the wchat row. It keeps its value between showings.
     */
    public static int payType = 2;
    /**
     * Safe to call from any thread, because everything runs through runOnUiThread. payWay picks
     * the rows: -1 shows the no-payment view, 0 shows both rows, 1 shows only wchat and 2 shows
     * only alipay. productPrice must parse as a double, or the price line throws.
     */
    public static void showView(final Activity mContext, final String productName, final String productPrice, int payWay, PayDialogCallback callback) {
        mContext.runOnUiThread(new Runnable() {
            public void run() {
                // The final local is what the close and pay listeners dismiss, because the static
                // ZfDialog can be set to null or replaced by another showing before they fire.
                final AlertDialog zfDialog = new AlertDialog.Builder(mContext, R.style.leyo_pay_dialog).create();
                ZfDialog = zfDialog;
                // show() runs first, so the dialog's window already exists when it is given its
                // gravity, size and the layout that replaces its content below.
                ZfDialog.show();
                ZfDialog.getWindow().setGravity(Gravity.CENTER);
                ZfDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // The portrait and landscape layouts are both expected to contain the same view
                // IDs that are looked up below.
                if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    ZfDialog.getWindow().setContentView(R.layout.leyo_pay_dialog);
                } else {
                    ZfDialog.getWindow().setContentView(R.layout.leyo_pay_dialog_land);

                }
                // Touches outside the dialog do nothing, but the back key may still cancel it, and
                // that path goes through the key listener.
                ZfDialog.setCanceledOnTouchOutside(false);
                ZfDialog.setCancelable(true);
                ZfDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        // Fires on release of back only; other keys leave the dialog open. Returning
                        // false lets default handling, such as cancel on back, still run.
                        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                            Log.i(TAG, "------->>>>>>>>onKey...........action: " + event.getAction());
                            ZfDialog = null;
                            payType = 0;
                            callback.onPayOperation(payType);
                        }
                        return false;
                    }
                });
                LinearLayout contentLayout = ZfDialog.findViewById(R.id.ll_pay_dialog_content);
                DisplayMetrics displayMetrics = mContext.getApplicationContext().getResources().getDisplayMetrics();
                int screenWidth = displayMetrics.widthPixels; //屏幕宽(像素)
                int screenHeight = displayMetrics.heightPixels; //屏幕高(像素)
                // This cast assumes the content panel sits in a FrameLayout in both layouts; any
                // other parent would throw ClassCastException here.
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) contentLayout.getLayoutParams();
                if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    // In portrait the panel spans the screen width minus 30dp, converted to pixels
                    // by DensityUtil.
                    params.width = screenWidth - DensityUtil.dip2px(mContext, 30);
                } else {
                    // In landscape the panel gets the larger half of the width: 2340px gives 2340
                    // - 1170 = 1170, and 2341px gives 2341 - 1170 = 1171.
                    params.width = screenWidth - screenWidth / 2;
                }
                contentLayout.setLayoutParams(params);
                Button payDialogClose = ZfDialog.findViewById(R.id.leyo_pay_btn_close);
                payDialogClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The close button reports 0 whatever row was selected, so the caller can
                        // tell a close from a payment choice.
                        zfDialog.dismiss();
                        ZfDialog = null;
                        payType = 0;
                        callback.onPayOperation(payType);
                    }
                });
                TextView title = ZfDialog.findViewById(R.id.tv_pay_dialog_title);
                Typeface semiboldFont = ResourcesCompat.getFont(mContext, R.raw.microsoft_yahei_semibold);
                title.setTypeface(semiboldFont);

                LinearLayout mllnopay = ZfDialog.findViewById(R.id.leyo_pay_no_payway_item);
                LinearLayout mllayway = ZfDialog.findViewById(R.id.leyo_pay_have_payway_item);

                // With -1 the method returns here, before the product info, the rows and the pay
                // button are wired. Only close and back can report, and payType keeps the value
                // from the previous showing.
                if (payWay == -1) {
                    mllnopay.setVisibility(View.VISIBLE);
                    mllayway.setVisibility(View.GONE);
                    return;
                }
                TextView payProductInfoName = ZfDialog.findViewById(R.id.tv_product_name);
                payProductInfoName.setTypeface(semiboldFont);
                payProductInfoName.setText(productName);
                TextView payProductInfoPrice = ZfDialog.findViewById(R.id.tv_product_price);
                Typeface priceFont = ResourcesCompat.getFont(mContext, R.raw.microsoft_yahei_bold);
                payProductInfoPrice.setTypeface(priceFont);
                // The price string is divided by 100 before display: "1" shows "¥ 0.01" and "150"
                // shows "¥ 1.5".
                payProductInfoPrice.setText(String.format("¥ %s", Double.parseDouble(productPrice) / 100));
                TextView alipayTitle = ZfDialog.findViewById(R.id.tv_alipay_title);
                alipayTitle.setTypeface(semiboldFont);
                TextView wchatTitle = ZfDialog.findViewById(R.id.tv_wchat_title);
                wchatTitle.setTypeface(semiboldFont);
                RelativeLayout payAlipayLayout = ZfDialog.findViewById(R.id.leyo_pay_alipay_item);
                RelativeLayout payWchatLayout = ZfDialog.findViewById(R.id.leyo_pay_wchat_item);
                ImageView img_alipay_select = ZfDialog.findViewById(R.id.iv_alipay_select);
                ImageView img_wchat_select = ZfDialog.findViewById(R.id.iv_wchat_select);
                // The pay button is looked up by name through ResourceUtil, while the other views
                // use R.id constants.
                Button mBtnPay = ZfDialog.findViewById(ResourceUtil.getId(mContext, "btn_pay"));
                Typeface payButtonFont = ResourcesCompat.getFont(mContext, R.raw.microsoft_yahei_bold);
                mBtnPay.setTypeface(payButtonFont);
                // Each branch sets the starting selection to match the visible rows. A payWay
                // outside -1..2 leaves row visibility as the layout defines it and payType
                // unchanged.
                if (payWay == 0) {
                    payAlipayLayout.setVisibility(View.VISIBLE);
                    payWchatLayout.setVisibility(View.VISIBLE);
                    img_alipay_select.setImageResource(R.drawable.leyo_pay_channel_select);
                    img_wchat_select.setImageResource(R.drawable.leyo_pay_channel_unselect);
                    payType = 2;
                } else if (payWay == 1) {
                    payAlipayLayout.setVisibility(View.GONE);
                    payWchatLayout.setVisibility(View.VISIBLE);
                    img_wchat_select.setImageResource(R.drawable.leyo_pay_channel_select);
                    payType = 7;
                } else if (payWay == 2) {
                    payAlipayLayout.setVisibility(View.VISIBLE);
                    img_alipay_select.setImageResource(R.drawable.leyo_pay_channel_select);
                    payWchatLayout.setVisibility(View.GONE);
                    payType = 2;
                }
                // Tapping a row only swaps the two selection icons and updates payType; nothing is
                // reported until pay, close or back.
                payAlipayLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        img_alipay_select.setImageResource(R.drawable.leyo_pay_channel_select);
                        img_wchat_select.setImageResource(R.drawable.leyo_pay_channel_unselect);
                        payType = 2;
                    }
                });
                payWchatLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        img_alipay_select.setImageResource(R.drawable.leyo_pay_channel_unselect);
                        img_wchat_select.setImageResource(R.drawable.leyo_pay_channel_select);
                        payType = 7;
                    }
                });
                mBtnPay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dismissal and report go through runOnUiThread again. The reported
                        // payType is whatever the preset or the last row tap left, 2 or 7 when
                        // payWay is 0, 1 or 2.
                        mContext.runOnUiThread(new Runnable() {
                            public void run() {
                                zfDialog.dismiss();
                                ZfDialog = null;
                                callback.onPayOperation(payType);
                            }
                        });
                    }
                });
            }
        });
    }
}
