/*
 * Sets up process-wide services once, when the app starts. onCreate stores the instance for
 * getInstance and installs CrashHandler. It then registers the app through the WeChat API and
 * configures XPStat with an endpoint, a signing key and realtime mode before onAppBegin reports
 * the start.
 */
package com.lorrazo.NZHGD;

import android.app.Application;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.lorrazo.NZHGD.handler.CrashHandler;
import com.lorrazo.xpstat.XPStat;

public class NZHGDApplication extends Application {
	
	static private NZHGDApplication application = null;
	
	/**
	 * Returns the instance that onCreate stored; it only builds a new object if none has been
	 * stored yet.
	 */
	static public NZHGDApplication getInstance(){
		if(application == null){
			application = new NZHGDApplication();
		}
		
		return application;
	}
	
	/**
	 * The Umeng social service for login, keyed by "com.umeng.login" and created when the instance
	 * is constructed.
	 */
	public UMSocialService mUMSocialServiceLogin = 
			UMServiceFactory.getUMSocialService("com.umeng.login", RequestType.SOCIAL);
	@Override
	public void onCreate() {
		super.onCreate();
		application = this;
		CrashHandler crashHandler = CrashHandler.getInstance();
        // 注册crashHandler
        crashHandler.init(getApplicationContext());   

		IWXAPI api = WXAPIFactory.createWXAPI(getApplicationContext(), "YOUR_WECHAT_APP_ID", false);
		api.registerApp("YOUR_WECHAT_APP_ID");
		
		XPStat.setUrl("http://stats.example/bistat/mobile");
		XPStat.setSignKey("YOUR_XPSTAT_SIGN_KEY");
		XPStat.setRealtime(true);
		XPStat.onAppBegin(getApplicationContext());
	}
	
	
	
}
