/*
 * Keeps a static handle to the running application and, at startup, creates the WeChat API object
 * and registers it with the app id from resources, exposing it through the static mWxApi.
 */
package com.nordemex.bangbang;

import android.app.Application;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class ZyoApplication extends Application {
    public static final String ZyoAppId = "BangBang";
    public static IWXAPI mWxApi;
    private static ZyoApplication instance;

    public static ZyoApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before anything else runs so ApiHelper and others can reach resources and
        // preferences through getInstance.
        instance = this;
        String wxAppId = getString(R.string.wechat_app_id);
        mWxApi = WXAPIFactory.createWXAPI(this, wxAppId, true);
        mWxApi.registerApp(wxAppId);
    }
}
