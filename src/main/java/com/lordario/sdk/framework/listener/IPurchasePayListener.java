/*
 * A three-way pay outcome keyed by productId. Only success carries an order id, and only failure
 * carries an error code.
 */
package com.lordario.sdk.framework.listener;

/**
 * Result of SdkManager.purchase. Implemented by the game.
 */
public interface IPurchasePayListener {

    void onSuccess(String productId, String orderId);

    void onFailed(String productId, String errCode, String errMsg);

    void onCancel(String productId);
}
