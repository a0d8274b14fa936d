/*
 * Stand-in for the WeChat open SDK (billing, not served): a request the app sends to WeChat.
 */
package com.tencent.mm.sdk.modelbase;

import android.os.Bundle;

public abstract class BaseReq {

	/** The command type of the request (5: pay). */
	public abstract int getType();

	/** Writes the request's fields into the intent extras handed to WeChat. */
	public abstract void toBundle(Bundle bundle);
}
