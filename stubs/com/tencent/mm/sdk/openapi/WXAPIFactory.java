/*
 * Stand-in for the WeChat open SDK (billing, not served). WeChat counts as installed only
 * when the package com.tencent.mm is. sendReq hands the request to WeChat as an intent to
 * that package and never answers by itself; handleIntent turns WeChat's answer intent
 * (extras EXTRA_COMMAND_TYPE and EXTRA_ERR_CODE) into onResp.
 */
package com.tencent.mm.sdk.openapi;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public class WXAPIFactory {

	public static final String WECHAT_PACKAGE = "com.tencent.mm";
	/** Command type of a request or answer (5: pay). */
	public static final String EXTRA_COMMAND_TYPE = "wxapi_command_type";
	/** WeChat's result in its answer: 0 done, -1 failed, -2 cancelled. */
	public static final String EXTRA_ERR_CODE = "wxapi_err_code";
	public static final String EXTRA_APP_ID = "wxapi_app_id";
	public static final String EXTRA_CALLER_PACKAGE = "wxapi_caller_package";

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new WXApi(context, appId);
	}

	private static class WXApi implements IWXAPI {
		private final Context context;
		private String appId;

		WXApi(Context context, String appId) {
			this.context = context;
			this.appId = appId;
		}

		@Override
		public boolean isWXAppInstalled() {
			try {
				context.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
				return true;
			} catch (PackageManager.NameNotFoundException e) {
				return false;
			}
		}

		@Override
		public boolean isWXAppSupportAPI() {
			return isWXAppInstalled();
		}

		@Override
		public boolean registerApp(String appId) {
			this.appId = appId;
			return isWXAppInstalled();
		}

		@Override
		public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
			if (intent == null || !intent.hasExtra(EXTRA_ERR_CODE)) {
				return false;
			}
			final int type = intent.getIntExtra(EXTRA_COMMAND_TYPE, 0);
			BaseResp resp = new BaseResp() {
				@Override
				public int getType() {
					return type;
				}
			};
			resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, -1);
			handler.onResp(resp);
			return true;
		}

		@Override
		public boolean sendReq(BaseReq req) {
			if (!isWXAppInstalled()) {
				return false;
			}
			Bundle fields = new Bundle();
			req.toBundle(fields);
			Intent intent = new Intent();
			intent.setPackage(WECHAT_PACKAGE);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtras(fields);
			intent.putExtra(EXTRA_COMMAND_TYPE, req.getType());
			intent.putExtra(EXTRA_APP_ID, appId);
			intent.putExtra(EXTRA_CALLER_PACKAGE, context.getPackageName());
			try {
				context.startActivity(intent);
			} catch (ActivityNotFoundException e) {
				return false;
			}
			return true;
		}
	}
}
