// Stand-in for the WeChat OpenSDK: the share request and its answer.
package com.tencent.mm.opensdk.modelmsg;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;

/**
 * Share a message to a chat or to the timeline.
 */
public final class SendMessageToWX {

    private SendMessageToWX() {
    }

    /**
     * Share request; scene is sent as IWXAPI.EXTRA_SCENE.
     */
    public static class Req extends BaseReq {
        /** Chat session. */
        public static final int WXSceneSession = 0;
        /** Timeline (moments). */
        public static final int WXSceneTimeline = 1;

        public WXMediaMessage message;
        public int scene;
    }

    /**
     * Share answer.
     */
    public static class Resp extends BaseResp {
        @Override
        public int getType() {
            return ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX;
        }
    }
}
