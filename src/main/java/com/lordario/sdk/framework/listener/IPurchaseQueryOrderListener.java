/*
 * There is no failure method, so every outcome arrives through onResult as text.
 */
package com.lordario.sdk.framework.listener;

/**
 * Result of SdkManager.queryOrder: JSON text {"data":[...]}. Implemented by the game.
 */
public interface IPurchaseQueryOrderListener {

    void onResult(String data);
}
