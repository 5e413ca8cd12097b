/*
 * Shows a modal dialog, built on the UI thread of LeyoCore's current activity, whose confirm
 * button closes the dialog, finishes the activity and ends the process. The back key and outside
 * touches are consumed, so the user cannot dismiss it another way. dismissLimitView closes only
 * the dialog built last.
 */
package com.vellalia.sdk.core.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.vellalia.sdk.core.LeyoCore;
import com.vellalia.sdk.core.R;

/**
 * 登录限制页面
 */
public class LeyoLoginLimitView {

    private static LeyoLoginLimitView instance;//实例

    private Activity mActivity;

    private AlertDialog mLoginLimitDialog = null; //登录限制dialog

    public static LeyoLoginLimitView getInstance() {
        if (instance == null) {
            synchronized (LeyoLoginLimitView.class) {
                instance = new LeyoLoginLimitView();
            }
        }
        return instance;
    }

    public void showView() {
        mActivity = LeyoCore.getInstance().getActivity();
        // Building and showing the dialog is posted to the UI thread, so showView can be called
        // from any thread, such as a network callback.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // Each call builds a new dialog and overwrites the reference, so an earlier one
                // can no longer be closed through dismissLimitView.
                mLoginLimitDialog = new AlertDialog.Builder(mActivity, R.style.MyDialogStyle).create();
                // The window is configured only after show, and the button is looked up after
                // setContentView, because findViewById searches the layout set just before.
                mLoginLimitDialog.show();
                mLoginLimitDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                mLoginLimitDialog.getWindow().setGravity(Gravity.CENTER);
                mLoginLimitDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                mLoginLimitDialog.getWindow().setContentView(R.layout.leyo_login_limit_view);
                mLoginLimitDialog.setCanceledOnTouchOutside(false);

                mLoginLimitDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        // Returning true consumes the back key, so back never closes the dialog.
                        // Other keys return false and pass through.
                        return keyCode == KeyEvent.KEYCODE_BACK;
                    }
                });

                //确认按钮, 关闭并退出游戏
                Button btnConfirm = mLoginLimitDialog.findViewById(R.id.btn_confirm);
                btnConfirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Confirm has one outcome: the dialog closes, the activity finishes and
                        // System.exit(0) ends the process, so nothing after this click runs.
                        dismissLimitView();

                        mActivity.finish();
                        System.exit(0);
                    }
                });
            }
        });

    }

    /**
     * 关闭Dialog
     */
    public void dismissLimitView() {
        if (mLoginLimitDialog != null) {
            mLoginLimitDialog.dismiss();
        }
    }


}
