/*
 * Both methods carry productId and serialId, so concurrent replenish calls can be told apart.
 */
package com.lordario.sdk.framework.listener;

/**
 * Result of SdkManager.replenishOrder. Implemented by the game.
 */
public interface IPurchaseReplenishOrderListener {

    void onSuccess(String productId, String serialId);

    void onFailed(String productId, String serialId, String errMsg);
}
