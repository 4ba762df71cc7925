/*
 * Stamps each request with the app version, the fixed system name android and the OS version at
 * construction.
 */
package com.velralia.model;

import android.content.Context;

import com.velralia.util.Tools;

public class PostLoginInfo
{
	public PostLoginInfo(Context ctx)
	{
		this.app = Tools.getVersion(ctx);
		this.system = "android";
		this.system_version = Tools.getSystemVersion();
	}

	protected String app;
	protected String system;
	protected String system_version;

}
