/*
 * Shows a modal dialog that collects a phone number and a six-digit verification code, then binds
 * the phone through LeyoAccountBinding. bindingPhone stores LeyoCore's Activity and the caller's
 * callback in this singleton, and the dialog's buttons work on that shared state. The code button
 * requests a verification code through LeyoMobileLogin and starts a two-minute countdown. The
 * confirm button stores mCode, which LeyoAccountBinding reads back through getCode. A successful
 * bind dismisses the dialog and forwards the result. A failed bind only shows the message in the
 * dialog, so the user can retry. Cancel dismisses the dialog and reports "-1".
 */
package com.vellalia.sdk.core.binding;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.vellalia.sdk.core.LeyoCore;
import com.vellalia.sdk.core.R;
import com.vellalia.sdk.core.binding.bean.LeyoAccountBindingResult;
import com.vellalia.sdk.core.binding.callback.LeyoAccountBindingCallback;
import com.vellalia.sdk.core.login.LeyoMobileLogin;
import com.vellalia.sdk.core.utils.MobileUtil;

public class LeyoMobileBindingView {

    private static LeyoMobileBindingView instance;
    /**
     * Returns the shared instance and creates it on first use. All dialog state lives in this one
     * object.
     */
    public static LeyoMobileBindingView getInstance() {
        if (instance == null) {
            synchronized (LeyoMobileBindingView.class) {
                instance = new LeyoMobileBindingView();
            }
        }
        return instance;
    }

    public LeyoMobileBindingView() {}
    private final int JUMP_PRIVACY_WEBVIEW = 0x01;
    private final int JUMP_USER_WEBVIEW = 0x02;
    private Button mBtn_get_code;
    private Activity mActivity;
    /**
     * These hold the last number read from the input and the last code accepted by confirm.
     * bindingPhone does not reset them, so they carry over into the next dialog.
     */
    private String mPhoneNumber = "";
    private String mCode = "";
    private LeyoAccountBindingCallback mAccountBindingCallback;

    private TextView mTv_error_tip;


    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            int code = msg.what;
        }
    };

    /**
     * Holds the dialog currently shown. It is replaced each time showMobilebindingView runs.
     */
    private AlertDialog mMobileBindingDialog = null;
    /**
     * LeyoCore must already hold an Activity. A repeat call overwrites the stored callback, so
     * only the latest caller hears the result.
     */
    public void bindingPhone(LeyoAccountBindingCallback callback) {
        mActivity = LeyoCore.getInstance().getActivity();
        this.mAccountBindingCallback = callback;
        showMobilebindingView();
    }



    private void showMobilebindingView() {
        //绑定视图显示
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mMobileBindingDialog = new AlertDialog.Builder(mActivity, R.style.MyDialogStyle).create();
                mMobileBindingDialog.show();
                // Clearing FLAG_ALT_FOCUSABLE_IM lets the text fields bring up the soft keyboard.
                // The window is configured after show() so that the layout and content view apply
                // to the displayed dialog.
                mMobileBindingDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

                mMobileBindingDialog.getWindow().setGravity(Gravity.CENTER);
                mMobileBindingDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                mMobileBindingDialog.getWindow().setContentView(R.layout.leyo_mobile_binding_view);
                // Outside taps are ignored, and the key listener consumes Back, so the dialog's
                // own ways to close are cancel and a successful bind.
                mMobileBindingDialog.setCanceledOnTouchOutside(false);
                mMobileBindingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            return true;
                        }
                        return false;
                    }
                });
                //手机号输入框
                EditText et_phone = mMobileBindingDialog.findViewById(R.id.et_phone);
                //验证码输入框
                EditText et_code = mMobileBindingDialog.findViewById(R.id.et_code);
                //获取验证码按钮
                mBtn_get_code = mMobileBindingDialog.findViewById(R.id.btn_get_code);
                //确认按钮
                Button btnConfirm = mMobileBindingDialog.findViewById(R.id.btn_mobile_binding_confirm);
                //取消按钮
                Button btnCancel = mMobileBindingDialog.findViewById(R.id.btn_mobile_binding_cancel);
                //错误提示
                mTv_error_tip = mMobileBindingDialog.findViewById(R.id.tv_error_tip);

                //获取验证码按钮点击
                mBtn_get_code.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mPhoneNumber= et_phone.getText().toString();
                        // The countdown starts only for a number that passes MobileUtil's check,
                        // and its first tick disables the button.
                        if(MobileUtil.isValidChinaPhoneNumber(mPhoneNumber)){
                            //获取验证码
                            LeyoMobileLogin.getInstance().getCode(mActivity, mPhoneNumber);
                            //获取验证码倒计时
                            timer.start();
                        }else{
                            showErrorTip("请输入正确的手机号!");
                        }
                    }
                });
                //确认按钮点击
                btnConfirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mPhoneNumber = et_phone.getText().toString();
                        if(MobileUtil.isValidChinaPhoneNumber(mPhoneNumber)){
                            String code = et_code.getText().toString();
                            // The number is checked first. With a valid number, any code that is
                            // not exactly six characters shows the code error instead.
                            if(!TextUtils.isEmpty(code) && code.length() == 6){
                                // mCode is set before binding because LeyoAccountBinding.bindPhone
                                // reads it back through getCode instead of receiving it as an
                                // argument.
                                mCode = code;
                                //绑定
                                bindingMobile(mPhoneNumber);

                            }else{
                                showErrorTip("请输入正确的验证码!");
                            }
                        }else{
                            showErrorTip("请输入正确的手机号!");
                        }
                    }
                });
                //取消按钮
                btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismissBindingView("用户取消绑定");
                    }
                });
            }
        });


    }

    /**
     * 获取验证码倒计时
     */
    private final CountDownTimer timer = new CountDownTimer(120000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            mBtn_get_code.setEnabled(false);
            mBtn_get_code.setText(millisUntilFinished / 1000 +"s后重发");
        }

        @Override
        public void onFinish() {
            mBtn_get_code.setEnabled(true);
            mBtn_get_code.setText("发送验证码");
        }
    };


    /**
     * 手机号绑定
     *
     * */
    private void bindingMobile(String phone) {

        // The phone is passed explicitly, while the code travels through mCode.
        LeyoAccountBinding.getInstance().bindPhone(phone, new LeyoAccountBindingCallback() {
            @Override
            public void onSuccess(final LeyoAccountBindingResult bindingResult) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The dialog is dismissed before the caller's callback runs, and both
                        // happen on the UI thread.
                        if (mMobileBindingDialog != null) {
                            mMobileBindingDialog.dismiss();
                        }
                        mAccountBindingCallback.onSuccess(bindingResult);
                    }
                });
            }

            @Override
            public void onFailed(String code, String message) {
                // A failure leaves the dialog open and shows the server or local message. The
                // caller's callback hears nothing until a bind succeeds or the user cancels.
                showErrorTip(message);
            }
        });
    }



    /**
     * Closes the dialog and reports "-1" with errMsg. The cancel button uses this with a fixed
     * message, and it can also be called from outside.
     */
    public void dismissBindingView(final String errMsg) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mMobileBindingDialog != null) {
                    mMobileBindingDialog.dismiss();
                }
                if (mAccountBindingCallback != null) {
                    mAccountBindingCallback.onFailed("-1", errMsg);
                }
            }
        });
    }

    /**
     * Shows the error line and replaces any earlier tip. The tip stays visible until the dialog is
     * built again.
     */
    private void showErrorTip(String tip){
        mTv_error_tip.setVisibility(View.VISIBLE);
        mTv_error_tip.setText(tip);
    }


    public String getPhoneNumber(){
        return mPhoneNumber;
    }

    /**
     * Returns the last code accepted by confirm, or the empty initial value before any confirm.
     */
    public String getCode(){
        return mCode;
    }

}
