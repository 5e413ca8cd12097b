/*
 * The history query outcome. Success passes the orders unparsed; failure passes a string code and
 * a message.
 */
package com.lordario.sdk.framework.listener;

/**
 * Result of SdkManager.queryHistoryRecords: the orders as a JSON array. Implemented by the game.
 */
public interface IPurchaseQueryHistoryRecordsListener {

    void onSuccess(String jsonArray);

    void onFailed(String errCode, String errMsg);
}
