/*
 * Runs the phone-rebinding flow. It first asks LeyoAccountBinding whether the current account has
 * a bound phone, and opens a dialog only if it does. The dialog collects a code for the old
 * number, a new number, and a code for the new number. Two independent 120-second countdown timers
 * throttle the two send-code controls, and each send goes through LeyoMobileLogin.getCode.
 * Confirming submits all four values through LeyoAccountBinding.changePhone: success dismisses the
 * dialog and forwards the result, while a failure stays in the dialog as an error tip. All state
 * lives in fields of the shared instance, so changePhone must run before the dialog opens, and a
 * second call overwrites the activity, callback and numbers of the first.
 */
package com.vellalia.sdk.core.binding;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.vellalia.sdk.core.LeyoCore;
import com.vellalia.sdk.core.R;
import com.vellalia.sdk.core.binding.bean.LeyoAccountBindingResult;
import com.vellalia.sdk.core.binding.bean.LeyoChangePhoneParam;
import com.vellalia.sdk.core.binding.callback.LeyoAccountBindingCallback;
import com.vellalia.sdk.core.login.LeyoMobileLogin;
import com.vellalia.sdk.core.utils.MobileUtil;

/**
 * @Description: 换绑新号码
 */

public class LeyoMobileChangeView {
    /**
     * Shared instance returned by getInstance; every field below belongs to it, so all callers
     * work on the same dialog state.
     */
    private static LeyoMobileChangeView instance;

    /**
     * Taken from LeyoCore in changePhone and used to post all dialog work to the UI thread.
     */
    private Activity mActivity;
    /**
     * Read from the new-number field each time the send-code or confirm control is pressed; stays
     * empty until one of them is pressed.
     */
    private String mNewPhoneNumber = "";
    /**
     * Filled from the query result before the dialog opens; shown masked and used as the target of
     * the old-number code and of the change request.
     */
    private String mOldPhoneNumber = "";
    private String mNewCode = "";
    private String mOldCode = "";
    /**
     * Caller's callback: it receives the change result on success, or onFailed with code -1 when
     * the user closes the dialog.
     */
    private LeyoAccountBindingCallback mAccountBindingCallback;
    private TextView mTv_error_tip;
    private TextView mTv_get_old_code;
    private Button mBtn_get_new_code;
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                default:
                    break;
            }
        }
    };

    // 视图
    private AlertDialog mMobileChangeDialog = null;

    // 倒计时120秒，一次1秒,老号码验证码
    private final CountDownTimer mOldtimer = new CountDownTimer(120000, 1000) {

        // Called about once per second; integer division gives whole seconds, so 45300 ms left
        // shows as 45s后重发, and the control stays disabled so the code cannot be requested again
        // meanwhile.
        @Override
        public void onTick(long millisUntilFinished) {
            // 按钮效果
            mTv_get_old_code.setEnabled(false);
            mTv_get_old_code.setText(millisUntilFinished / 1000 + "s后重发");
        }

        // After the full 120 s the control is enabled again with its original label.
        @Override
        public void onFinish() {
            // 按钮回复
            mTv_get_old_code.setEnabled(true);
            mTv_get_old_code.setText("发送验证码");
        }
    };
    // 倒计时120秒，一次1秒,新号码验证码
    private final CountDownTimer mNewtimer = new CountDownTimer(120000, 1000) {

        // Same countdown as the old-number timer but drives the new-number button, so each control
        // is throttled on its own.
        @Override
        public void onTick(long millisUntilFinished) {
            // 按钮效果
            mBtn_get_new_code.setEnabled(false);
            mBtn_get_new_code.setText(millisUntilFinished / 1000 + "s后重发");
        }

        @Override
        public void onFinish() {
            // 按钮回复
            mBtn_get_new_code.setEnabled(true);
            mBtn_get_new_code.setText("发送验证码");
        }
    };

    /**
     * Creates the instance on the first call and returns that same object afterwards.
     */
    public static LeyoMobileChangeView getInstance() {
        if (instance == null) {
            synchronized (LeyoMobileChangeView.class) {
                instance = new LeyoMobileChangeView();
            }
        }
        return instance;
    }

    /**
     * 自主换绑:旧号码验证码+新号码+新号码验证
     */
    public void changePhone(LeyoAccountBindingCallback bindingCallback) {
        // The activity captured here is used by every later runOnUiThread call, so this must run
        // before showMobileChangeView or dismissChangeView.
        mActivity = LeyoCore.getInstance().getActivity();
        this.mAccountBindingCallback = bindingCallback;
        // Binding state is queried first: an unbound account ends the flow with code -1 and no
        // dialog.
        LeyoAccountBinding.getInstance().queryPhoneBind(new LeyoAccountBindingCallback() {
            @Override
            public void onSuccess(LeyoAccountBindingResult result) {
                if (result.isBind()) {
                    mOldPhoneNumber = result.getPhone_number();
                    showMobileChangeView();
                } else {
                    if (bindingCallback != null) {
                        bindingCallback.onFailed("-1", "该账号未绑定过手机号");
                    }
                }
            }

            @Override
            public void onFailed(String code, String message) {
                if (bindingCallback != null) {
                    // Query failures reach the caller with the same code and message.
                    bindingCallback.onFailed(code, message);
                }
            }
        });
    }

    private void showMobileChangeView() {
        // Posted to the UI thread so this can be called from the query callback, whatever thread
        // that callback runs on.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mMobileChangeDialog = new AlertDialog.Builder(mActivity, R.style.MyDialogStyle).create();
                mMobileChangeDialog.show();
                // Clearing FLAG_ALT_FOCUSABLE_IM lets the soft keyboard open for the EditText
                // fields of this AlertDialog.
                mMobileChangeDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                mMobileChangeDialog.getWindow().setGravity(Gravity.CENTER);
                mMobileChangeDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                        WindowManager.LayoutParams.WRAP_CONTENT);
                // Content is set after show(), so the findViewById calls below resolve views from
                // this layout.
                mMobileChangeDialog.getWindow().setContentView(R.layout.leyo_mobile_change_view);
                mMobileChangeDialog.setCanceledOnTouchOutside(false);
                mMobileChangeDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        // Returning true for the back key consumes it, so back never closes the
                        // dialog; with touch-outside cancel also off, it closes only through the
                        // close icon, a successful change, or dismissChangeView.
                        return keyCode == KeyEvent.KEYCODE_BACK;
                    }
                });

                mTv_error_tip = mMobileChangeDialog.findViewById(R.id.tv_error_tip);
                TextView tv_phone_info = mMobileChangeDialog.findViewById(R.id.tv_phone_info);
                // formatPhoneNumber throws IllegalArgumentException unless the stored old number
                // is exactly 11 digits, which would stop the dialog setup here.
                tv_phone_info.setText(String.format("请先验证原手机信息：%s", formatPhoneNumber(mOldPhoneNumber)));
                final EditText et_old_code = mMobileChangeDialog.findViewById(R.id.et_old_code);
                final EditText et_new_phone = mMobileChangeDialog.findViewById(R.id.et_new_phone);
                final EditText et_new_code = mMobileChangeDialog.findViewById(R.id.et_new_code);

                // 原手机号验证码倒计时
                mTv_get_old_code = mMobileChangeDialog.findViewById(R.id.tv_get_old_code);
                mTv_get_old_code.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The old number comes from the query result, not from input, so this
                        // check applies MobileUtil's rule to that stored value.
                        if (MobileUtil.isValidChinaPhoneNumber(mOldPhoneNumber)) {
                            LeyoMobileLogin.getInstance().getCode(mActivity, mOldPhoneNumber);
                            // The countdown starts as soon as getCode returns, disabling this
                            // control for 120 s.
                            mOldtimer.start();
                        } else {
                            showErrorTip("请输入正确的手机号!");
                        }
                    }
                });

                // 新手机号验证码倒计时
                mBtn_get_new_code = mMobileChangeDialog.findViewById(R.id.btn_get_new_code);
                mBtn_get_new_code.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mNewPhoneNumber = et_new_phone.getText().toString();
                        if (MobileUtil.isValidChinaPhoneNumber(mNewPhoneNumber)) {
                            // A new-number code can be requested only once the old-code field
                            // holds six characters; only its length is checked here, not its
                            // value.
                            if (et_old_code.getText().toString().length() == 6) {
                                LeyoMobileLogin.getInstance().getCode(mActivity, mNewPhoneNumber);
                                mNewtimer.start();
                            } else {
                                showErrorTip("请输入原手机正确的验证码!");
                            }
                        } else {
                            showErrorTip("请输入正确的手机号!");
                        }
                    }
                });

                // 换绑手机
                Button btn_mobile_change_confirm = mMobileChangeDialog.findViewById(R.id.btn_mobile_change_confirm);
                btn_mobile_change_confirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Re-read here because the field may have been edited after the send-code
                        // press.
                        mNewPhoneNumber = et_new_phone.getText().toString();
                        if (MobileUtil.isValidChinaPhoneNumber(mNewPhoneNumber)) {
                            String old_code = et_old_code.getText().toString();
                            String new_code = et_new_code.getText().toString();
                            // Both codes must be exactly 6 characters; for example, old 123456
                            // with new 12345 shows the generic code tip and sends nothing.
                            if (old_code.length() == 6 && new_code.length() == 6) {
                                changeMobile(old_code, new_code, mOldPhoneNumber, mNewPhoneNumber);
                            } else {
                                showErrorTip("请输入正确的验证码!");
                            }
                        } else {
                            showErrorTip("请输入正确的手机号!");
                        }
                    }
                });

                ImageView tv_close = mMobileChangeDialog.findViewById(R.id.tv_close);
                tv_close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Closing counts as a failure: the caller receives onFailed with code -1
                        // and this message.
                        dismissChangeView("用户取消换绑");
                    }
                });
            }
        });
    }

    /**
     * Builds the request from both codes and both numbers; the old number comes from the earlier
     * query, not from input.
     */
    private void changeMobile(String oldCode, String newCode, String oldPhoneNumber, String newPhoneNumber) {
        LeyoChangePhoneParam param =
                new LeyoChangePhoneParam.Builder().setOldCode(oldCode).setNewCode(newCode).setOldPhoneNumber(oldPhoneNumber).setNewPhoneNumber(newPhoneNumber).build();
        LeyoAccountBinding.getInstance().changePhone(param, new LeyoAccountBindingCallback() {
            @Override
            public void onSuccess(LeyoAccountBindingResult bindingResult) {
                // Switches to the UI thread, dismisses the dialog, then hands the result to the
                // stored callback.
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mMobileChangeDialog != null) {
                            mMobileChangeDialog.dismiss();
                        }
                        if (mAccountBindingCallback != null) {
                            mAccountBindingCallback.onSuccess(bindingResult);
                        }
                    }
                });
            }

            @Override
            public void onFailed(String code, String message) {
                // Keeps the dialog open and shows the returned message so the user can retry; the
                // caller is not notified.
                showErrorTip(message);
            }
        });
    }

    /**
     * Public way to close the dialog; reports onFailed with code -1 and the given message to the
     * stored callback, if there is one.
     */
    public void dismissChangeView(String errMsg) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mMobileChangeDialog != null) {
                    mMobileChangeDialog.dismiss();
                }

                if (mAccountBindingCallback != null) {
                    mAccountBindingCallback.onFailed("-1", errMsg);
                }
            }
        });
    }

    /**
     * Writes to the single error line of the dialog; once shown, the tip stays visible and a later
     * error replaces its text.
     */
    private void showErrorTip(String tip) {
        mTv_error_tip.setVisibility(View.VISIBLE);
        mTv_error_tip.setText(tip);
    }

    /**
     * Returns the last number read from the field, even if the change has not succeeded.
     */
    public String getNewPhoneNumber() {
        return mNewPhoneNumber;
    }

    public String getNewCode() {
        return mNewCode;
    }

    /**
     * Masks the middle four digits: 12345678901 becomes 123****8901, from substring(0,3) plus
     * substring(7); null, a length other than 11, or any non-digit throws
     * IllegalArgumentException.
     */
    public String formatPhoneNumber(String phoneNumber) {
        if (phoneNumber == null || phoneNumber.length() != 11 || !phoneNumber.matches("\\d{11}")) {
            throw new IllegalArgumentException("手机号必须为11位数字字符串");
        }
        return phoneNumber.substring(0, 3) + "****" + phoneNumber.substring(7);
    }
}
