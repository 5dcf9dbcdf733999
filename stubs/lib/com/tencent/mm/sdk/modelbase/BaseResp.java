/* Stand-in for the WeChat SDK (a billing service, not rebuilt): WeChat's answer, 0 for success. */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {
	public int errCode;

	public abstract int getType();
}
