/*
 * Reports the redeem-code switch as an int flag. There is no failure path.
 */
package com.lordario.sdk.framework.listener;

/**
 * Result of SdkManager.getRedeemCodeSwitch. Implemented by the game.
 */
public interface IRedeemCodeSwitchListener {

    void onResult(int open);
}
