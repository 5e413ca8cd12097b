/*
 * Holds one process-wide switch and, when it is on, builds a new AlertDialog with a custom layout
 * on each show call. Callers turn the switch on with isShowDebugger and may then call show from
 * any thread, because the dialog work is posted to the activity's UI thread.
 */
package com.vellalia.sdk.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.vellalia.sdk.dialog.view.R;

/**
 * Debug tip popup (title, message, OK) shown after logins, saves and tracking calls. It appears only
 * when the server's params turned it on (isShowDebugger true); otherwise show does nothing.
 */
public class LeyoTipDialog {

    private static LeyoTipDialog instance;

    /**
     * 是否显示调试界面，默认不显示
     */
    private boolean isShowDebugger = false;

    public static LeyoTipDialog getInstance() {
        if (instance == null) {
            synchronized (LeyoTipDialog.class) {
                instance = new LeyoTipDialog();
            }
        }
        return instance;
    }

    /**
     * 是否显示调试界面，true: 显示 false: 不显示
     */
    public void isShowDebugger(boolean show) {
        // Affects only later show calls; a dialog already on screen stays.
        isShowDebugger = show;
    }

    /**
     * Shows the popup on the UI thread, if the debugger is on and the activity is still alive.
     */
    public void show(final Activity activity, final String title, final String message) {
        // Checked before posting to avoid queuing work that cannot be shown.
        if (!isShowDebugger || activity == null || activity.isFinishing()) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Checked again because the activity can start finishing between the post and the
                // moment this Runnable runs.
                if (activity.isFinishing()) {
                    return;
                }
                final AlertDialog dialog = new AlertDialog.Builder(activity, R.style.MyDialogStyle).create();
                // Shown first: AlertDialog installs its own layout when it is first shown, and
                // that would replace a content view set before show.
                dialog.show();
                dialog.getWindow().setContentView(R.layout.leyo_tip_dialog);
                // These ids belong to the layout set just above; dialog.findViewById searches that
                // window's views.
                TextView tvTitle = dialog.findViewById(R.id.leyo_dialog_title);
                TextView tvMessage = dialog.findViewById(R.id.leyo_dialog_message);
                View okBtn = dialog.findViewById(R.id.leyo_dialog_okbtn);
                tvTitle.setText(title);
                tvMessage.setText(message);
                // OK only dismisses; nothing is reported back to the caller.
                okBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
            }
        });
    }
}
