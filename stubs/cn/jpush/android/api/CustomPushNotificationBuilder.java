// Stand-in for the JPush Android SDK's custom notification layout: holds the layout, view ids and icons.
package cn.jpush.android.api;

import android.content.Context;

public class CustomPushNotificationBuilder {
	public int statusBarDrawable;
	public int layoutIconDrawable;
	public final int layout;
	public final int iconViewId;
	public final int titleViewId;
	public final int contentViewId;

	public CustomPushNotificationBuilder(Context context, int layout, int iconViewId, int titleViewId, int contentViewId) {
		this.layout = layout;
		this.iconViewId = iconViewId;
		this.titleViewId = titleViewId;
		this.contentViewId = contentViewId;
	}
}
