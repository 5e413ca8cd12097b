/*
 * Lets the host follow the real-name dialog as it is shown, clicked, or fails.
 */
package com.vellalia.sdk.callback;

/**
 * Events of the real-name dialog: it was shown, its button was clicked, or the check made from it
 * failed.
 */
public interface LeyoRealNameViewCallback {
    void onRealNameDialogDisplayed();

    void onRealNameDialogButtonClicked();

    void onRealNameFailed(String msg);
}
