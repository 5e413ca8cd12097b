/*
 * Purchase operations a channel supplies. None returns a value; each answer arrives later through
 * the SdkManager listener for that call.
 */
package com.lordario.sdk.framework.base;

/**
 * The purchase component of a channel. Results go to the matching SdkManager listener.
 */
public interface IPurchaseBase {

    /**
     * @param price whole fen as a decimal string
     */
    void pay(String productId, String productName, String price);

    void queryOrder();

    void replenishOrder(String serialId, String productId);

    void queryHistoryRecords();
}
