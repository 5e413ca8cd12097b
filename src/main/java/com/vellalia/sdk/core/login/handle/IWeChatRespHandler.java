/*
 * Called by the entry activity for each response, after the login flow has seen it.
 */
package com.vellalia.sdk.core.login.handle;

import com.tencent.mm.opensdk.modelbase.BaseResp;

/**
 * Receives every WeChat response that reaches LeyoWXEntryActivity. Register it with
 * LeyoWXEntryActivity.registerRespHandler.
 */
public interface IWeChatRespHandler {
    void onWeChatResp(BaseResp resp);
}
