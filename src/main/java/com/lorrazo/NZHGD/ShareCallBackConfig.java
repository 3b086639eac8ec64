/*
 * Posts a share to one social platform through a single UMSocialService held by a lazily created
 * instance, and reports progress with toasts. snsPostSharePlat shows one toast when the post
 * starts and another when it completes, reporting success or the failure code.
 */
package com.lorrazo.NZHGD;

import android.content.Context;
import android.widget.Toast;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;

public class ShareCallBackConfig {
	public static ShareCallBackConfig mShareCallBackConfig;
	UMSocialService mUMSocialServiceShare = UMServiceFactory.getUMSocialService("com.umeng.share", RequestType.SOCIAL);

	/**
	 * Created on the first call and reused afterwards, with no locking around the check.
	 */
	public static ShareCallBackConfig getInstance() {
		if (null == mShareCallBackConfig) {
			mShareCallBackConfig = new ShareCallBackConfig();
		}
		return mShareCallBackConfig;
	}

	public void snsPostSharePlat(final Context context, SHARE_MEDIA palt) {
		mUMSocialServiceShare.postShare(context, palt, new SocializeListeners.SnsPostListener() {
			@Override
			public void onStart() {
				Toast.makeText(context, "开始分享", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity) {
				// Only 200 counts as success. Any other code is shown in brackets, with extra text
				// only for -101; a code of 500, for example, shows just the code.
				if (eCode == 200) {
					Toast.makeText(context, "分享成功", Toast.LENGTH_SHORT).show();
				} else {
					String eMsg = "";
					if (eCode == -101) {
						eMsg = "没有授权";
					}
					Toast.makeText(context, "分享失败[" + eCode + "] " + eMsg, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
}
