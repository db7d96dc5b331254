/*
 * Observers receive update calls carrying an action code and untyped data.
 */
package com.valvozo.wentianji.widget;

public interface Observer {
	/**JPush欲传入数据key*/
	public static final int ACTION_JPUSH = 1;
	/**登录欲传入数据key*/
	public static final int ACTION_LOGIN = 2;

	public void update(int action, Object data);
}
