/*
 * Receives WeChat's callbacks. onCreate and onNewIntent pass the intent to the SDK with this
 * activity as the handler, and the SDK then calls onReq or onResp, both of which finish. An intent
 * the SDK does not handle closes the activity at once.
 */
package com.tx.saleapp.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * The activity WeChat calls back after a share. It hands the intent to the SDK and closes on
 * the answer; it has no view of its own.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    // The app's WeChat app id; a placeholder, as the other keys in the code.
    public static final String WX_APP_ID = "YOUR_WX_APP_ID";

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The API is created once per instance, and onNewIntent reuses it for later intents.
        api = WXAPIFactory.createWXAPI(this, WX_APP_ID, false);
        if (!api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls see this intent rather than the one that first
        // started the activity.
        setIntent(intent);
        if (!api.handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq baseReq) {
        finish();
    }

    @Override
    public void onResp(BaseResp baseResp) {
        // The response's result is not read, so success and cancellation both just close the
        // activity.
        finish();
    }
}
