/*
 * Receives WeChat SDK callbacks for the WeChat app id. onCreate hands the launching intent to an
 * IWXAPI, which dispatches to onReq or onResp, and then finishes at once, so the activity never
 * stays on screen. Only login (SendAuth) responses are acted on, and each becomes one
 * EventBusEvent on the default bus.
 */
package com.huanling.ottz.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.ralvenor.huanling.application.Constants;
import com.ralvenor.huanling.application.EventBusEvent;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;

/**
 * 微信回调：登录结果通过 EventBus 交给 WebViewActivity
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WXAPIFactory.createWXAPI(this, Constants.WX_APP_ID, false).handleIntent(getIntent(), this);
        finish();
    }

    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp baseResp) {
        // Compares against a fresh SendAuth.Resp's type, so any other response kind is ignored and
        // the cast in the ERR_OK branch is sound.
        if (baseResp.getType() != new SendAuth.Resp().getType()) {
            return;
        }
        // Codes map to what 1 with the auth code as payload, 2 for cancelled, 3 for denied and 4
        // for any other error.
        switch (baseResp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                EventBus.getDefault().post(new EventBusEvent(1, ((SendAuth.Resp) baseResp).code));
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                EventBus.getDefault().post(new EventBusEvent(2, null));
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                EventBus.getDefault().post(new EventBusEvent(3, null));
                break;
            default:
                EventBus.getDefault().post(new EventBusEvent(4, null));
                break;
        }
    }
}
