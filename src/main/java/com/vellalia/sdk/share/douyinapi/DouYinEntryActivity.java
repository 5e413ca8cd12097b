/*
 * This is the Activity that the Douyin app returns to after a share, and LeyoDouyin names it as
 * callerLocalEntry. onCreate hands the incoming Intent to the Douyin SDK, which then calls onResp.
 * Responses of type 4 are forwarded to LeyoDouyin.handleResp, and the activity finishes whatever
 * the type.
 */
package com.vellalia.sdk.share.douyinapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.bytedance.sdk.open.aweme.common.handler.IApiEventHandler;
import com.bytedance.sdk.open.aweme.common.model.BaseReq;
import com.bytedance.sdk.open.aweme.common.model.BaseResp;
import com.bytedance.sdk.open.douyin.DouYinOpenApiFactory;
import com.bytedance.sdk.open.douyin.api.DouYinOpenApi;
import com.vellalia.sdk.share.platforms.LeyoDouyin;

public class DouYinEntryActivity extends Activity implements IApiEventHandler {

    private String TAG = "LeyoGameSDK";

    DouYinOpenApi douYinOpenApi;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        douYinOpenApi = DouYinOpenApiFactory.create(this);
        douYinOpenApi.handleIntent(getIntent(), this);
    }

    /**
     * 发送请求之后，第三方App会收到的回调，通过{@link BaseResp#getType()}判断请求类型。
     */
    @Override
    public void onResp(BaseResp baseResp) {
        Log.i(TAG, "------->>>>>>>>onResp........... " + baseResp.getType());
        // Responses of any other type are only logged.
        if (baseResp.getType() == 4) {
            LeyoDouyin.getInstance().handleResp(baseResp);
        }
        finish();
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onErrorIntent(Intent intent) {
        // Only onResp calls finish, so after this toast the activity stays open.
        Toast.makeText(this, "Intent出错", Toast.LENGTH_LONG).show();
    }
}
