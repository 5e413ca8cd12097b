/*
 * Reports that the dialog was shown, that the verify button was clicked, and then the verify
 * outcome. Success carries an age.
 */
package com.lordario.sdk.framework.listener;

/**
 * Events and result of SdkManager.checkRealName. Implemented by the game.
 */
public interface ICheckRealNameListener {

    void onRealNameDialogShown();

    void onRealNameVerifyButtonClicked();

    void onRealNameVerifySuccess(int age);

    void onRealNameVerifyFailed(String errMsg);
}
