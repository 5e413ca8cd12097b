/*
 * Runs the SDK's login screen. login() either repeats the last saved login method without any UI
 * or, when that method is not marked active, builds a dialog that offers phone-code, WeChat, QQ
 * and guest login. Every button, and the silent path too, goes through toLogin, which passes a
 * numeric type to LeyoLogin and closes the dialog before passing a success on to the caller. The
 * phone number and code typed here are kept in fields that LeyoMobileLogin reads back through
 * getPhoneNumber and getCode, so they must be set before a type 2 login runs. The agreement links
 * open web-view activities through a main-thread handler.
 */
package com.vellalia.sdk.core.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vellalia.sdk.core.LeyoCore;
import com.vellalia.sdk.core.R;
import com.vellalia.sdk.core.login.activity.PrivacyWebViewActivity;
import com.vellalia.sdk.core.login.activity.UserWebViewActivity;
import com.vellalia.sdk.core.login.bean.LeyoLoginResult;
import com.vellalia.sdk.core.login.callback.LeyoLoginCallback;
import com.vellalia.sdk.core.utils.MobileUtil;
import com.vellalia.sdk.core.utils.NoLineClickSpan;
import com.vellalia.sdk.core.utils.SPUtil;
import com.vellalia.sdk.core.utils.ToastUtils;

public class LeyoLoginView {

    /**
     * The one shared view. The dialog, timer and callbacks below stay on it across login() calls.
     */
    private static LeyoLoginView instance;
    /**
     * Intent extra keys under which the agreement URLs are passed to the two web-view activities.
     */
    public static final String PRIVACY_URL = "privacy_url";
    public static final String USER_URL = "user_url";
    private Activity mActivity;
    private LeyoLoginParam mLeyoLoginParam;
    private LeyoLoginCallback mLeyoLoginCallback;
    /**
     * Checkbox image whose selected state records consent to the agreements. isPrivacyUnchecked
     * reads it, so showLoginDialog must bind it before any login button can be pressed.
     */
    private ImageView mIv_login_privacy_select;
    /**
     * Copied from the login param just before the handler message is sent, so the handler opens
     * the URL of the link that was tapped.
     */
    private String mPrivacyUrl;
    private String mUserUrl;
    /**
     * Message codes for mHandler. Each code picks which web-view activity to start.
     */
    private final int JUMP_PRIVACY_WEBVIEW = 1;
    private final int JUMP_USER_WEBVIEW = 2;
    /**
     * Last phone number and code accepted by the dialog. Both start empty, and LeyoMobileLogin
     * reads them through the getters.
     */
    private String mPhoneNumber = "";
    private String mCode = "";
    /**
     * Bound to the main looper, so activities are started on the UI thread. The span callbacks
     * only post a message to it.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case JUMP_PRIVACY_WEBVIEW: {
                    Intent intent = new Intent(mActivity, PrivacyWebViewActivity.class);
                    intent.putExtra(PRIVACY_URL, mPrivacyUrl);
                    mActivity.startActivity(intent);
                    break;
                }
                case JUMP_USER_WEBVIEW: {
                    Intent intent = new Intent(mActivity, UserWebViewActivity.class);
                    intent.putExtra(USER_URL, mUserUrl);
                    mActivity.startActivity(intent);
                    break;
                }
            }
        }
    };
    /**
     * Stays null until the dialog is first built. toLogin's failure path checks for null or
     * not-showing to decide whether to open the dialog.
     */
    private AlertDialog mLoginDialog = null;
    private Button mBtn_get_code;
    /**
     * Counts 120 s in 1 s steps after a code is requested. For example, a tick with 119000 ms left
     * shows 119 on the button, which stays disabled until onFinish enables it again. The timer
     * writes mBtn_get_code, so it can only start after showLoginDialog has bound that button.
     */
    private final CountDownTimer timer = new CountDownTimer(120000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            mBtn_get_code.setEnabled(false);
            mBtn_get_code.setText(millisUntilFinished / 1000 + "s后重发");
        }

        @Override
        public void onFinish() {
            mBtn_get_code.setEnabled(true);
            mBtn_get_code.setText("获取验证码");
        }
    };

    public LeyoLoginView() {
    }

    /**
     * Creates the shared instance on the first call and returns that same instance afterwards.
     */
    public static LeyoLoginView getInstance() {
        if (instance == null) {
            synchronized (LeyoLoginView.class) {
                instance = new LeyoLoginView();
            }
        }
        return instance;
    }

    /**
     * Entry point. It stores the param and callback, takes the activity from LeyoCore, and starts
     * the WeChat SDK only when a WeChat app id is given. It then reads the saved login type and
     * the status flag stored under LOGIN_STATUS followed by that type; for example, type 4 checks
     * the key that ends in 4. A true flag logs in again with that type and shows no UI; otherwise
     * the dialog opens.
     */
    public void login(LeyoLoginParam leyoLoginParam, LeyoLoginCallback leyoLoginCallback) {
        this.mLeyoLoginParam = leyoLoginParam;
        this.mActivity = LeyoCore.getInstance().getActivity();
        this.mLeyoLoginCallback = leyoLoginCallback;
        if (!TextUtils.isEmpty(leyoLoginParam.mWxAppid)) {
            LeyoWXLogin.getInstance().initSDK(mActivity, leyoLoginParam.mWxAppid);
        }
        int loginType = SPUtil.getIntSP(mActivity, LeyoLogin.LOGIN_TYPE);
        boolean status = SPUtil.getBooleanSP(mActivity, LeyoLogin.LOGIN_STATUS + loginType);
        if (status) {
            toLogin(loginType);
        } else {
            showLoginDialog();
        }
    }

    /**
     * Builds the dialog inside runOnUiThread, because login() and the failure callback may run on
     * another thread.
     */
    private void showLoginDialog() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mLoginDialog = new AlertDialog.Builder(mActivity, R.style.MyDialogStyle).create();
                // show() comes before the window calls, since the content view is set only after
                // showing, and the findViewById calls below depend on that layout.
                mLoginDialog.show();
                // Clearing FLAG_ALT_FOCUSABLE_IM lets the soft keyboard appear for the phone and
                // code fields inside the dialog.
                mLoginDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                mLoginDialog.getWindow().setGravity(Gravity.CENTER);
                mLoginDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                mLoginDialog.getWindow().setContentView(R.layout.leyo_login_view);
                // Outside touches are ignored and Back is consumed below, so no code path here
                // closes the dialog except a successful login.
                mLoginDialog.setCanceledOnTouchOutside(false);
                mLoginDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            return true;
                        }
                        return false;
                    }
                });
                LinearLayout ll_check_privacy = mLoginDialog.findViewById(R.id.ll_check_privacy);
                mIv_login_privacy_select = mLoginDialog.findViewById(R.id.iv_login_privacy_select);
                // The row and the icon both flip the same selected state, so tapping either one
                // toggles consent.
                ll_check_privacy.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mIv_login_privacy_select.setSelected(!mIv_login_privacy_select.isSelected());
                    }
                });
                mIv_login_privacy_select.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mIv_login_privacy_select.setSelected(!mIv_login_privacy_select.isSelected());
                    }
                });

                TextView tv_privacy_desc = mLoginDialog.findViewById(R.id.tv_privacy_desc);
                SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
                // In this 15-character text, indices 2 to 8 cover the first bracketed title
                // including both brackets, and 9 to 15 cover the second. Index 8 is the joining
                // character and is left unstyled.
                spannableStringBuilder.append("同意《用户协议》和《隐私政策》");
                ClickableSpan userSpan = new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        mUserUrl = mLeyoLoginParam.mUserUrl;
                        mHandler.sendEmptyMessage(JUMP_USER_WEBVIEW);
                    }
                };
                ClickableSpan privacySpan = new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        mPrivacyUrl = mLeyoLoginParam.mPrivacyUrl;
                        mHandler.sendEmptyMessage(JUMP_PRIVACY_WEBVIEW);
                    }
                };
                spannableStringBuilder.setSpan(userSpan, 2, 8, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableStringBuilder.setSpan(privacySpan, 9, 15, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableStringBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#3880EF")), 2, 8, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableStringBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#3880EF")), 9, 15, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // NoLineClickSpan is laid over the same ranges as the click and colour spans. Its
                // own code decides how the link text is drawn.
                spannableStringBuilder.setSpan(new NoLineClickSpan(""), 2, 8, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableStringBuilder.setSpan(new NoLineClickSpan(""), 9, 15, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // A fully transparent highlight hides the pressed background that
                // LinkMovementMethod draws on a tapped span.
                tv_privacy_desc.setHighlightColor(Color.parseColor("#00000000"));
                // Without LinkMovementMethod, the ClickableSpans would never receive taps.
                tv_privacy_desc.setMovementMethod(LinkMovementMethod.getInstance());
                tv_privacy_desc.setText(spannableStringBuilder);
                EditText et_phone = mLoginDialog.findViewById(R.id.et_phone);
                EditText et_code = mLoginDialog.findViewById(R.id.et_code);
                mBtn_get_code = mLoginDialog.findViewById(R.id.btn_get_code);
                Button btn_mobile_login = mLoginDialog.findViewById(R.id.btn_mobile_login);
                Button btn_wx_login = mLoginDialog.findViewById(R.id.btn_wx_login);
                // The WeChat button is shown only when an app id was supplied, which matches the
                // SDK start-up in login().
                btn_wx_login.setVisibility(TextUtils.isEmpty(mLeyoLoginParam.mWxAppid) ? View.GONE : View.VISIBLE);
                Button btn_qq_login = mLoginDialog.findViewById(R.id.btn_qq_login);
                Button btn_tourist_login = mLoginDialog.findViewById(R.id.btn_tourist_login);
                // Requests a code only for a number that passes MobileUtil's check, then starts
                // the countdown. The request's result is not awaited, so the timer runs even if
                // the send later fails.
                mBtn_get_code.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mPhoneNumber = et_phone.getText().toString();
                        if (MobileUtil.isValidChinaPhoneNumber(mPhoneNumber)) {
                            LeyoMobileLogin.getInstance().getCode(mActivity, mPhoneNumber);
                            timer.start();
                        } else {
                            ToastUtils.getInstance().toast(mActivity, "请输入正确的手机号!");
                        }
                    }
                });
                // Checks consent first, then the number, then that the code is exactly six
                // characters. Only then are both values saved for LeyoMobileLogin and login type 2
                // started.
                btn_mobile_login.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isPrivacyUnchecked()) {
                            return;
                        }
                        mPhoneNumber = et_phone.getText().toString();
                        if (MobileUtil.isValidChinaPhoneNumber(mPhoneNumber)) {
                            String code = et_code.getText().toString();
                            if (!TextUtils.isEmpty(code) && code.length() == 6) {
                                mCode = code;
                                // phone login
                                toLogin(2);
                            } else {
                                ToastUtils.getInstance().toast(mActivity, "请输入正确的验证码!");
                            }
                        } else {
                            ToastUtils.getInstance().toast(mActivity, "请输入正确的手机号!");
                        }
                    }
                });
                btn_wx_login.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isPrivacyUnchecked()) {
                            return;
                        }
                        // WeChat login
                        toLogin(3);
                    }
                });
                btn_qq_login.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isPrivacyUnchecked()) {
                            return;
                        }
                        // QQ login
                        toLogin(4);
                    }
                });
                btn_tourist_login.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isPrivacyUnchecked()) {
                            return;
                        }
                        // tourist login
                        toLogin(1);
                    }
                });
            }
        });
    }

    /**
     * Passes the type to LeyoLogin with a wrapping callback. On success it moves to the UI thread,
     * closes the dialog and then notifies the caller. On failure it shows errMsg as a toast and
     * does not forward it, so the user stays at the dialog or is brought back to it.
     */
    private void toLogin(int type) {
        LeyoLogin.getInstance().login(type, new LeyoLoginCallback() {

            @Override
            public void onLoginSuccess(LeyoLoginResult result) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoginView();
                        mLeyoLoginCallback.onLoginSuccess(result);
                    }
                });
            }

            @Override
            public void onLoginFailed(String errCode, String errMsg) {
                ToastUtils.getInstance().toast(mActivity, errMsg);
                // A failed login with the saved status shows the login screen, so the player can log in.
                if (mLoginDialog == null || !mLoginDialog.isShowing()) {
                    showLoginDialog();
                }
            }
        });
    }

    /**
     * Does nothing if the dialog was never built.
     */
    public void dismissLoginView() {
        if (mLoginDialog != null) {
            mLoginDialog.dismiss();
        }
    }

    /**
     * Returns true and shows a toast when consent is not ticked. Every login button returns early
     * on true.
     */
    private boolean isPrivacyUnchecked() {
        if (!mIv_login_privacy_select.isSelected()) {
            ToastUtils.getInstance().toast(mActivity, "请先勾选同意《用户协议》和《隐私政策》");
            return true;
        }
        return false;
    }

    /**
     * Both values come from the last accepted submission and are empty strings until then.
     */
    public String getPhoneNumber() {
        return mPhoneNumber;
    }

    public String getCode() {
        return mCode;
    }
}
