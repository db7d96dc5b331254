/*
 * Holds the app's custom permission name as a single string constant.
 */
package com.valvozo.wentianji;

public final class Manifest {
	public static final class permission {
		/** 自定义权限 */
		public static final String wentianji = "getui.permission.GetuiService.com.valvozo.wentianji";
	}
}
