/*
 * Reads and writes the five-character content setting through UserSettingKeeper. A stored value
 * that is missing or has the wrong length is replaced by the default, written back and then
 * returned.
 */
package com.valvozo.wentianji.model.bizImpl;

import android.content.Context;
import android.text.TextUtils;

import com.valvozo.wentianji.model.base.BaseModel;
import com.valvozo.wentianji.model.biz.IContentSettingBiz;
import com.valvozo.wentianji.sharedpreferences.UserSettingKeeper;

public class ContentSettingModel extends BaseModel implements IContentSettingBiz {

	public static final String TAG = "ContentSettingModel";

	public static final String CONTENT_DEFALT_SETTINNG = "11110";

	private ContentSettingModel() {
	}

	@Override
	public String getInitialSetting(Context context) {
		String contentSetting = UserSettingKeeper.getContentSetting(context);
		// Only the length is checked: "abcde" passes unchanged, while "111" or an empty value
		// becomes "11110" and is persisted.
		if (TextUtils.isEmpty(contentSetting) || contentSetting.length() != 5) {
			//没有设置信息或长度不对时，设置成默认的11110
			contentSetting = CONTENT_DEFALT_SETTINNG;
			UserSettingKeeper.writeContentSetting(context, contentSetting);
		}
		return contentSetting;
	}

	@Override
	public boolean saveSetting(Context context, String contentSetting) {
		boolean saveSuccess = UserSettingKeeper.writeContentSetting(context, contentSetting);
		return saveSuccess;
	}
}
