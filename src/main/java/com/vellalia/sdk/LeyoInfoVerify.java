/*
 * Runs a real-name check and a user agreement dialog, both built in code on the UI thread.
 * checkRealName answers from SPUtil when an earlier check passed. Otherwise showRealNameDialog
 * collects a name and an ID number, and requestRealName posts them as a signed form and stores
 * them on success. Every failure goes through onRealNameFailed, which closes the dialog and
 * reports on the UI thread. mRealNameViewCallback stays set between calls and receives dialog
 * events for every later check.
 */
package com.vellalia.sdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vellalia.sdk.auth.LeyoRealNameInfoBean;
import com.vellalia.sdk.callback.LeyoProtocolCallback;
import com.vellalia.sdk.callback.LeyoRealNameCheckCallback;
import com.vellalia.sdk.callback.LeyoRealNameViewCallback;
import com.vellalia.sdk.core.http.NetManager;
import com.vellalia.sdk.core.login.LeyoLoginView;
import com.vellalia.sdk.core.login.activity.PrivacyWebViewActivity;
import com.vellalia.sdk.core.login.activity.UserWebViewActivity;
import com.vellalia.sdk.core.utils.DensityUtil;
import com.vellalia.sdk.core.utils.IDUtil;
import com.vellalia.sdk.core.utils.LeyoLogUtil;
import com.vellalia.sdk.core.utils.Md5Util;
import com.vellalia.sdk.core.utils.SPUtil;
import com.vellalia.sdk.core.utils.ToastUtils;
import com.vellalia.sdk.protocol.ProtocolParam;

import org.json.JSONObject;

import java.util.Calendar;
import java.util.HashMap;

/**
 * Real-name check (anti-addiction) and the protocol dialog. Both dialogs are built in code.
 * A passed real-name check is kept in SPUtil, so later checks answer at once without the dialog.
 */
public class LeyoInfoVerify {

    /**
     * Created in getInstance and kept for the life of the process. It carries
     * mRealNameViewCallback from one call to the next.
     */
    private static LeyoInfoVerify instance;
    private static final String REAL_NAME_URL = "https://au.3yoqu.com/Home/GameAuth/check";
    // The same placeholder salt as Sdk.realNameApi, which signs the same form.
    private static final String SIGN_SALT = "YOUR_SIGN_SALT";
    /**
     * These are the SPUtil keys for the passed flag and the stored name and ID number.
     * checkRealName reads exactly what the success path writes, so renaming any one of them breaks
     * the stored answer.
     */
    private static final String LEYO_REAL_NAME_PASSED = "leyo_real_name_passed";
    private static final String LEYO_REAL_NAME_NAME = "leyo_real_name_name";
    private static final String LEYO_REAL_NAME_IDCARD = "leyo_real_name_idcard";
    /**
     * An optional listener. Every use checks it for null, so the game need not set one.
     */
    private LeyoRealNameViewCallback mRealNameViewCallback;

    public static LeyoInfoVerify getInstance() {
        if (instance == null) {
            synchronized (LeyoInfoVerify.class) {
                instance = new LeyoInfoVerify();
            }
        }
        return instance;
    }

    /**
     * 监听实名弹窗弹出、按钮点击和实名失败事件
     */
    public void setRealNameViewCallback(LeyoRealNameViewCallback callback) {
        // Replaces any earlier listener. Each event reads the field when it fires, so the change
        // also applies to a dialog that is already open.
        this.mRealNameViewCallback = callback;
    }

    /**
     * 实名认证。已通过时直接返回成功，否则弹出实名弹窗。
     *
     * @param antiAdditionId 防沉迷appid，作为表单字段appid
     */
    public void checkRealName(Activity activity, String antiAdditionId, LeyoRealNameCheckCallback callback) {
        // Without an Activity there is no thread to post to and no dialog to show. Failure is
        // reported at once on the caller's thread with code -101.
        if (activity == null) {
            LeyoLogUtil.logE("LeyoInfoVerify checkRealName: activity is null");
            if (callback != null) {
                callback.onFailed("-101", "activity is null");
            }
            return;
        }
        // The stored-pass check and the dialog both run on the UI thread. In the stored case the
        // callback also fires there.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A stored pass skips the network. The name and ID number saved at the first
                // success are returned, and the age is recomputed against today, so it can grow
                // between checks.
                if (SPUtil.getBooleanSP(activity, LEYO_REAL_NAME_PASSED)) {
                    String name = SPUtil.getStringSP(activity, LEYO_REAL_NAME_NAME);
                    String idcard = SPUtil.getStringSP(activity, LEYO_REAL_NAME_IDCARD);
                    LeyoLogUtil.logI("LeyoInfoVerify checkRealName: already passed");
                    if (callback != null) {
                        callback.onSuccess(new LeyoRealNameInfoBean(name, idcard, getAge(idcard)));
                    }
                    return;
                }
                showRealNameDialog(activity, antiAdditionId, callback);
            }
        });
    }

    /**
     * Must run on the UI thread; checkRealName posts here. The click listener captures this dialog
     * and its two fields, so each dialog keeps its own inputs.
     */
    private void showRealNameDialog(Activity activity, String antiAdditionId, LeyoRealNameCheckCallback callback) {
        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout layout = createDialogLayout(activity);

        TextView tvTitle = createTitle(activity, "实名认证");
        layout.addView(tvTitle);
        TextView tvDesc = new TextView(activity);
        tvDesc.setText("根据国家相关规定，游戏用户需进行实名认证，请填写真实姓名和身份证号");
        tvDesc.setTextColor(Color.parseColor("#666666"));
        layout.addView(tvDesc);

        EditText etName = new EditText(activity);
        etName.setHint("请输入真实姓名");
        // Tags give the views stable names for lookup by tag. Nothing in this class reads them.
        etName.setTag("leyo_real_name_name");
        etName.setSingleLine(true);
        layout.addView(etName);
        EditText etIdcard = new EditText(activity);
        etIdcard.setHint("请输入身份证号");
        etIdcard.setTag("leyo_real_name_idcard");
        etIdcard.setSingleLine(true);
        // Plain text input lets letters through; the click handler uppercases them.
        etIdcard.setInputType(InputType.TYPE_CLASS_TEXT);
        layout.addView(etIdcard);

        Button btnConfirm = new Button(activity);
        btnConfirm.setText("确定");
        btnConfirm.setTag("leyo_real_name_confirm");
        layout.addView(btnConfirm);
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click is reported before validation, so even a press with empty fields
                // reaches the view callback.
                if (mRealNameViewCallback != null) {
                    mRealNameViewCallback.onRealNameDialogButtonClicked();
                }
                String name = etName.getText().toString().trim();
                // Uppercasing makes a trailing lowercase x arrive as X, both in the request and in
                // the stored value.
                String idcard = etIdcard.getText().toString().trim().toUpperCase();
                // Empty input keeps the dialog open and the button enabled, shows a toast and
                // sends no request.
                if (TextUtils.isEmpty(name) || TextUtils.isEmpty(idcard)) {
                    ToastUtils.getInstance().toast(activity, "请输入真实姓名和身份证号");
                    return;
                }
                // One request at a time; the dialog closes when the answer comes.
                v.setEnabled(false);
                // The button is never re-enabled, because every outcome closes the dialog. A retry
                // needs a new checkRealName call.
                requestRealName(activity, dialog, antiAdditionId, name, idcard, callback);
            }
        });

        dialog.setContentView(layout);
        // With back and outside taps blocked, the dialog closes only when a request finishes.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        // Reported after show(), so the listener hears of the dialog once it is on screen.
        if (mRealNameViewCallback != null) {
            mRealNameViewCallback.onRealNameDialogDisplayed();
        }
    }

    /**
     * Posts the same form as Sdk.realNameApi. Reply: errcode 0 and data.result.status 0 means
     * verified; any other answer, a bad reply or no reply is a failure and closes the dialog.
     */
    private void requestRealName(Activity activity, Dialog dialog, String antiAdditionId, String name, String idcard, LeyoRealNameCheckCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        // The uid comes from IDUtil and goes into both the form and the signature.
        String uid = IDUtil.getUserId(activity);
        long time = System.currentTimeMillis();
        // The signature is the MD5 of uid, millisecond time and the salt joined with no separator.
        // For example, uid u1 at time 1234 signs "u11234" followed by the salt. Name, idcard and
        // appid are not covered.
        String sign = Md5Util.md5(uid + time + SIGN_SALT);
        params.put("uid", uid);
        // A null appid is sent as an empty field rather than left out.
        params.put("appid", antiAdditionId == null ? "" : antiAdditionId);
        params.put("package", activity.getPackageName());
        params.put("idcard", idcard);
        params.put("name", name);
        // The time field must equal the value inside the signature, so the same variable feeds
        // both.
        params.put("time", time + "");
        params.put("sign", sign);

        NetManager.getInstance(activity).doPostWithForm(REAL_NAME_URL, params, null, new NetManager.ReqCallBack<String>() {
            @Override
            public void onReqSuccess(String data) {
                LeyoLogUtil.logI("LeyoInfoVerify checkRealName onReqSuccess\n" + data);
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    // getInt throws on a missing or non-numeric errcode, which lands in the catch
                    // as code 5002.
                    int errCode = jsonObject.getInt("errcode");
                    // A nonzero errcode becomes the failure code; for example, errcode 3 reaches
                    // callback.onFailed as "3".
                    if (errCode != 0) {
                        onRealNameFailed(activity, dialog, String.valueOf(errCode), "实名认证失败，具体请查看errCode", callback);
                        return;
                    }
                    // Every level of data.result.status must exist. A missing level throws into
                    // the same 5002 path.
                    int status = jsonObject.getJSONObject("data").getJSONObject("result").getInt("status");
                    // A nonzero status is reported as its own value, so the code alone does not
                    // show whether errcode or status failed.
                    if (status != 0) {
                        onRealNameFailed(activity, dialog, String.valueOf(status), "实名认证失败", callback);
                        return;
                    }
                    // The success step is posted to the UI thread because the dialog must be
                    // dismissed there.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismiss(dialog);
                            // Name and ID number are written before the flag, so a later
                            // checkRealName that sees the flag finds them.
                            SPUtil.setStringSP(activity, LEYO_REAL_NAME_NAME, name);
                            SPUtil.setStringSP(activity, LEYO_REAL_NAME_IDCARD, idcard);
                            SPUtil.setBooleanSP(activity, LEYO_REAL_NAME_PASSED, true);
                            if (callback != null) {
                                // The age comes from the ID number, not from the server reply.
                                callback.onSuccess(new LeyoRealNameInfoBean(name, idcard, getAge(idcard)));
                            }
                        }
                    });
                } catch (Exception e) {
                    LeyoLogUtil.logE("LeyoInfoVerify checkRealName: " + e.getMessage());
                    // Any exception while reading the reply, thrown before anything is posted,
                    // becomes failure 5002.
                    onRealNameFailed(activity, dialog, "5002", "JSON解析错误", callback);
                }
            }

            @Override
            public void onReqFailed(String errorMsg) {
                LeyoLogUtil.logE("LeyoInfoVerify checkRealName onReqFailed\n" + errorMsg);
                // Transport failures use code 5003. An empty message is replaced by a generic
                // network-error text, which is also what the toast shows.
                onRealNameFailed(activity, dialog, "5003", TextUtils.isEmpty(errorMsg) ? "网络异常" : errorMsg, callback);
            }
        });
    }

    /**
     * Closes the dialog, tells the view callback and then the check callback.
     */
    private void onRealNameFailed(Activity activity, Dialog dialog, String errCode, String errMsg, LeyoRealNameCheckCallback callback) {
        // Posted to the UI thread because it is reached from the reply handlers. The toast shows
        // errMsg exactly as given.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismiss(dialog);
                ToastUtils.getInstance().toast(activity, errMsg);
                if (mRealNameViewCallback != null) {
                    mRealNameViewCallback.onRealNameFailed(errMsg);
                }
                if (callback != null) {
                    callback.onFailed(errCode, errMsg);
                }
            }
        });
    }

    /**
     * Age in whole years from the birth date in an 18-digit ID number (digits 7-14, yyyyMMdd),
     * against today; 0 when it cannot be read.
     */
    private static int getAge(String idcard) {
        try {
            // Indexes 6 to 13 hold yyyyMMdd. For someone born on month 3 day 7 of year Y, a check
            // on month 3 day 6 of year Y+30 first gives 30, then drops to 29 because the birthday
            // is still ahead.
            int year = Integer.parseInt(idcard.substring(6, 10));
            int month = Integer.parseInt(idcard.substring(10, 12));
            int day = Integer.parseInt(idcard.substring(12, 14));
            Calendar today = Calendar.getInstance();
            int age = today.get(Calendar.YEAR) - year;
            // Calendar.MONTH is zero-based, hence the +1 to compare with the ID's 1 to 12 month.
            int todayMonth = today.get(Calendar.MONTH) + 1;
            if (todayMonth < month || (todayMonth == month && today.get(Calendar.DAY_OF_MONTH) < day)) {
                age--;
            }
            // A birth date after today would give a negative age, so it is clamped to 0.
            return Math.max(age, 0);
        } catch (Exception e) {
            // A null, short or non-numeric ID number gives 0 instead of an exception.
            return 0;
        }
    }

    /**
     * 用户协议与隐私政策弹窗。点击链接打开对应网页，同意或拒绝后关闭弹窗。
     */
    public void showProtocolView(Activity activity, ProtocolParam param, LeyoProtocolCallback callback) {
        // A missing activity or param returns with no callback, so the game is never told.
        if (activity == null || param == null) {
            LeyoLogUtil.logE("LeyoInfoVerify showProtocolView: activity or param is null");
            return;
        }
        // The dialog is created on the UI thread, so showProtocolView may be called from any
        // thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Dialog dialog = new Dialog(activity);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                LinearLayout layout = createDialogLayout(activity);

                layout.addView(createTitle(activity, "用户协议与隐私政策"));
                TextView tvDesc = new TextView(activity);
                tvDesc.setText("请您仔细阅读《用户协议》和《隐私政策》，点击“同意”即表示您已阅读并同意全部条款。");
                tvDesc.setTextColor(Color.parseColor("#666666"));
                layout.addView(tvDesc);

                LinearLayout linkLayout = new LinearLayout(activity);
                linkLayout.setOrientation(LinearLayout.HORIZONTAL);
                linkLayout.setGravity(Gravity.CENTER);
                // Both the link colour and the agree-button colour come from param as colour ints.
                TextView tvUser = createLink(activity, "《用户协议》", param.mProtocolTextColor);
                tvUser.setTag("leyo_protocol_user");
                tvUser.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The link opens a separate Activity and leaves the dialog open, so the
                        // player can still choose afterwards.
                        Intent intent = new Intent(activity, UserWebViewActivity.class);
                        intent.putExtra(LeyoLoginView.USER_URL, param.mUserUrl);
                        activity.startActivity(intent);
                    }
                });
                linkLayout.addView(tvUser);
                TextView tvPrivacy = createLink(activity, "《隐私政策》", param.mProtocolTextColor);
                tvPrivacy.setTag("leyo_protocol_privacy");
                tvPrivacy.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(activity, PrivacyWebViewActivity.class);
                        intent.putExtra(LeyoLoginView.PRIVACY_URL, param.mPrivacyUrl);
                        activity.startActivity(intent);
                    }
                });
                linkLayout.addView(tvPrivacy);
                layout.addView(linkLayout);

                LinearLayout btnLayout = new LinearLayout(activity);
                btnLayout.setOrientation(LinearLayout.HORIZONTAL);
                Button btnReject = new Button(activity);
                btnReject.setText("拒绝");
                btnReject.setTag("leyo_protocol_reject");
                btnReject.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Both buttons dismiss first and then call back. With no callback, a
                        // choice only closes the dialog.
                        dismiss(dialog);
                        if (callback != null) {
                            callback.onReject();
                        }
                    }
                });
                // A width of 0 with weight 1 on each button splits the row evenly between the two.
                btnLayout.addView(btnReject, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
                Button btnAgree = new Button(activity);
                btnAgree.setText("同意");
                btnAgree.setTag("leyo_protocol_agree");
                btnAgree.setTextColor(Color.WHITE);
                btnAgree.setBackgroundColor(param.mAgreeBtnBgColor);
                btnAgree.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss(dialog);
                        if (callback != null) {
                            callback.onAccept();
                        }
                    }
                });
                btnLayout.addView(btnAgree, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
                layout.addView(btnLayout);

                dialog.setContentView(layout);
                // Not cancelable, so back or outside taps cannot close the dialog without an
                // answer.
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            }
        });
    }

    /**
     * The shared frame of both dialogs: 16dp padding and at least 280dp wide, converted through
     * DensityUtil.dip2px.
     */
    private LinearLayout createDialogLayout(Activity activity) {
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        int padding = DensityUtil.dip2px(activity, 16);
        layout.setPadding(padding, padding, padding, padding);
        layout.setMinimumWidth(DensityUtil.dip2px(activity, 280));
        layout.setBackgroundColor(Color.WHITE);
        return layout;
    }

    private TextView createTitle(Activity activity, String title) {
        TextView tvTitle = new TextView(activity);
        tvTitle.setText(title);
        tvTitle.setTextSize(18);
        tvTitle.setTextColor(Color.parseColor("#333333"));
        tvTitle.setGravity(Gravity.CENTER);
        return tvTitle;
    }

    /**
     * A plain TextView styled as a link. Callers attach the click handler.
     */
    private TextView createLink(Activity activity, String text, int color) {
        TextView tvLink = new TextView(activity);
        tvLink.setText(text);
        tvLink.setTextColor(color);
        int padding = DensityUtil.dip2px(activity, 8);
        tvLink.setPadding(padding, padding, padding, padding);
        return tvLink;
    }

    private void dismiss(Dialog dialog) {
        // The guard makes a second dismiss, or one on a dialog that is not showing, do nothing.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
