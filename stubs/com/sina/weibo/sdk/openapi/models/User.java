// Stand-in for the Weibo SDK's user model: the fields the app reads, parsed from the users API's JSON.
package com.sina.weibo.sdk.openapi.models;

import org.json.JSONException;
import org.json.JSONObject;

public class User {
	public String idstr;
	public String screen_name;
	public String name;
	public String avatar_hd;

	public static User parse(String json) {
		try {
			JSONObject o = new JSONObject(json);
			User u = new User();
			u.idstr = o.optString("idstr", null);
			u.screen_name = o.optString("screen_name", null);
			u.name = o.optString("name", null);
			u.avatar_hd = o.optString("avatar_hd", null);
			return u;
		} catch (JSONException e) {
			return null;
		}
	}
}
