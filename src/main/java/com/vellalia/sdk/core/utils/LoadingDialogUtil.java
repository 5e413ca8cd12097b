/*
 * createLoadingDialog builds a title-less, non-cancelable Dialog with a spinner and 加载中... text.
 * Callers keep the returned Dialog and pass it to showDialog and closeDialog, which both accept
 * null and repeated calls. Both helpers catch window exceptions and only log them, so a show or
 * dismiss at a bad moment does not crash the host.
 */
package com.vellalia.sdk.core.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A modal "loading" dialog built in code. The same dialog may be shown and closed many times.
 */
public class LoadingDialogUtil {

    /**
     * Creates the dialog without showing it. Back and outside touches do not close it.
     */
    public static Dialog createLoadingDialog(Context context) {
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (context instanceof Activity) {
            // Recording the owner lets showDialog later skip showing once that activity is
            // finishing; a non-Activity context leaves it null and that check is skipped.
            dialog.setOwnerActivity((Activity) context);
        }

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        int padding = DensityUtil.dip2px(context, 16);
        layout.setPadding(padding, padding, padding, padding);
        layout.addView(new ProgressBar(context));
        TextView textView = new TextView(context);
        textView.setText("加载中...");
        textView.setTextColor(Color.parseColor("#333333"));
        textView.setPadding(padding, 0, 0, 0);
        layout.addView(textView);

        dialog.setContentView(layout);
        // Being non-cancelable, it goes away only through closeDialog; a dialog that is never
        // closed keeps blocking the screen.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    /**
     * Shows the dialog unless it is null, already showing, or its activity is finishing.
     */
    public static void showDialog(Dialog dialog) {
        // Checking isShowing makes a second show call a no-op instead of stacking dialogs.
        if (dialog == null || dialog.isShowing()) {
            return;
        }
        Activity activity = dialog.getOwnerActivity();
        if (activity != null && activity.isFinishing()) {
            return;
        }
        try {
            dialog.show();
        } catch (Exception e) {
            LeyoLogUtil.logE("LoadingDialogUtil showDialog: " + e.getMessage());
        }
    }

    /**
     * Dismisses the dialog. A null dialog, one that is not showing, or one whose activity is
     * already gone is left alone.
     */
    public static void closeDialog(Dialog dialog) {
        // A dialog never shown or already closed returns here, so closing twice is harmless.
        if (dialog == null || !dialog.isShowing()) {
            return;
        }
        try {
            dialog.dismiss();
        } catch (Exception e) {
            LeyoLogUtil.logE("LoadingDialogUtil closeDialog: " + e.getMessage());
        }
    }
}
