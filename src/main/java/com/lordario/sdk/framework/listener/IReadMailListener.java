/*
 * The outcome of reading a mail. Success carries that mail's mailId.
 */
package com.lordario.sdk.framework.listener;

/**
 * Result of SdkManager.readMail. Implemented by the game.
 */
public interface IReadMailListener {

    void onSuccess(int mailId);

    void onFailed(String errMsg);
}
