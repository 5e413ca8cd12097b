/*
 * Shows short toasts from a lazily created singleton by posting each one to a Handler bound to the
 * main looper.
 */
package com.vellalia.sdk.core.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * Shows short toasts. The toast is posted to the main thread, so any thread may call it.
 */
public class ToastUtils {

    private static ToastUtils instance;
    /**
     * Bound to the main looper when it is created, so every posted Runnable runs on the UI thread,
     * whichever thread called toast.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public static ToastUtils getInstance() {
        if (instance == null) {
            synchronized (ToastUtils.class) {
                instance = new ToastUtils();
            }
        }
        return instance;
    }

    /**
     * Nothing is shown for a null context or an empty message.
     */
    public void toast(Context context, String msg) {
        if (context == null || TextUtils.isEmpty(msg)) {
            return;
        }
        // Because it is posted, the toast appears only after the current main-thread work, even
        // when the caller is already on the main thread.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
