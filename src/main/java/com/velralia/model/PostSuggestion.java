/*
 * Sends a suggestion of a given type together with the app and system details from PostLoginInfo.
 */
package com.velralia.model;

import android.content.Context;

public class PostSuggestion extends PostLoginInfo
{
	String type;
	String suggestion;

	public PostSuggestion(Context ctx, String type, String suggestion)
	{
		super(ctx);
		this.type = type;
		this.suggestion = suggestion;
	}
}
