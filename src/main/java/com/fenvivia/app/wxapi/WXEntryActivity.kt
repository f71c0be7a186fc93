/*
 * Receives WeChat callbacks: each incoming intent goes to the WeChat API, which reports back
 * through onReq or onResp. The activity then closes at once. Only a successful auth response is
 * passed on, as event 3 carrying its code; all other responses are dropped.
 */
package com.fenvivia.app.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.seldato.common.utils.EventBusUtil
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory

/**
 * 微信回调：授权登录成功后把code交给登录页（事件3）
 */
class WXEntryActivity : Activity(), IWXAPIEventHandler {
    private lateinit var mIWXAPI: IWXAPI

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mIWXAPI = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false)
        mIWXAPI.handleIntent(intent, this)
        // finish follows the handling, so the activity never shows a screen of its own.
        finish()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Storing the new intent makes getIntent return it from now on.
        setIntent(intent)
        mIWXAPI.handleIntent(intent, this)
        finish()
    }

    override fun onReq(req: BaseReq?) {
    }

    override fun onResp(resp: BaseResp?) {
        if (resp is SendAuth.Resp && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            EventBusUtil.post(3, resp.code)
        }
    }
}
