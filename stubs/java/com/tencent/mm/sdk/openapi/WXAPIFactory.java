// Stand-in for the WeChat share SDK (not available here): the API it makes reports WeChat as
// installed and accepts every request, keeping the last one in lastReq.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPIFactory {
	public static SendMessageToWX.Req lastReq;

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String id) {
				return true;
			}

			@Override
			public boolean isWXAppInstalled() {
				return true;
			}

			@Override
			public boolean sendReq(SendMessageToWX.Req req) {
				lastReq = req;
				return true;
			}
		};
	}
}
