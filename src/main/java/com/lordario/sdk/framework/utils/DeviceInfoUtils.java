/*
 * Clipboard and exit actions that look up the current Activity from ActivityUtils at call time.
 * getClipboardManager is the shared lookup. When it returns null, setClipboard becomes a logged
 * no-op and getClipboard returns an empty string rather than null.
 */
package com.lordario.sdk.framework.utils;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

/**
 * Clipboard and exit helpers on the current Activity (ActivityUtils). Before SdkManager.initSDK
 * there is none: the clipboard is left alone, reads as "" and exitGame does nothing.
 */
public class DeviceInfoUtils {

    private static volatile DeviceInfoUtils instance;

    private DeviceInfoUtils() {}

    public static DeviceInfoUtils getInstance() {
        if (instance == null) {
            synchronized (DeviceInfoUtils.class) {
                if (instance == null) {
                    instance = new DeviceInfoUtils();
                }
            }
        }
        return instance;
    }

    public void setClipboard(String text) {
        ClipboardManager clipboard = getClipboardManager();
        if (clipboard == null) {
            LogUtils.log("setClipboard failed: activity is null");
            return;
        }
        clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
    }

    /**
     * The text of the first clipboard item, or "" when the clipboard is empty.
     */
    public String getClipboard() {
        ClipboardManager clipboard = getClipboardManager();
        // hasPrimaryClip is checked first so no clip is fetched when none exists. Every miss
        // returns "" rather than null, so callers need no null check.
        if (clipboard == null || !clipboard.hasPrimaryClip()) {
            return "";
        }
        ClipData clip = clipboard.getPrimaryClip();
        if (clip == null || clip.getItemCount() == 0) {
            return "";
        }
        // coerceToText also turns non-text items, such as a URI or an intent, into text, using the
        // Activity as the Context. Only the first item is read, even when the clip holds several.
        CharSequence text = clip.getItemAt(0).coerceToText(ActivityUtils.getInstance().getCurrentActivity());
        return text == null ? "" : text.toString();
    }

    /**
     * Finishes the game's task (the current Activity and those below it). The extend data is only
     * logged.
     */
    public void exitGame(String extendData1, String extendData2, String extendData3, String extendData4) {
        // Logged before the null check, so the extend data appears in the log even when no
        // Activity is left to finish.
        LogUtils.log("sdk exitGame, extendData: " + extendData1 + ", " + extendData2 + ", " + extendData3 + ", " + extendData4);
        Activity activity = ActivityUtils.getInstance().getCurrentActivity();
        if (activity == null) {
            LogUtils.log("exitGame failed: activity is null");
            return;
        }
        // finishAffinity is posted to the UI thread, so exitGame may be called from any thread. It
        // returns before the task actually ends.
        activity.runOnUiThread(activity::finishAffinity);
    }

    private ClipboardManager getClipboardManager() {
        Activity activity = ActivityUtils.getInstance().getCurrentActivity();
        if (activity == null) {
            return null;
        }
        return (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
    }
}
