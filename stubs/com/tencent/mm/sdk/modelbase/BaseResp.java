/*
 * Stand-in for the WeChat open SDK (billing, not served): WeChat's answer to a request.
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {

	/** 0: done, -1: failed, -2: the user cancelled. */
	public int errCode;

	/** The command type of the request this answers (5: pay). */
	public abstract int getType();
}
