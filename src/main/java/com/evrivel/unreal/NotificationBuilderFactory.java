/*
 * Creates a platform Notification.Builder bound to a context and channel id; that constructor
 * requires API 26 or later.
 */
package com.evrivel.unreal;

import android.app.Notification;
import android.content.Context;

public abstract class NotificationBuilderFactory
{
	public static Notification.Builder createBuilder(Context paramContext, String paramString)
	{
		return new Notification.Builder(paramContext, paramString);
	}

}
