/*
 * Reads and writes the font level string ("1" small, "2" normal, "3" big) through
 * UserSettingKeeper. When nothing is stored, it writes and returns "2".
 */
package com.valvozo.wentianji.model.bizImpl;

import android.content.Context;
import android.text.TextUtils;

import com.valvozo.wentianji.model.base.BaseModel;
import com.valvozo.wentianji.model.biz.IFontSettingBiz;
import com.valvozo.wentianji.sharedpreferences.UserSettingKeeper;

public class FontSettingModel extends BaseModel implements IFontSettingBiz {

	public static final String TAG = "FontSettingModel";

	public static final String FONT_NORMAL = "2";
	public static final String FONT_DEFALT_SETTINNG = FONT_NORMAL;
	public static final String FONT_BIG = "3";
	public static final String FONT_SMALL = "1";

	private FontSettingModel() {
	}

	@Override
	public String getInitialSetting(Context context) {
		String fontSetting = UserSettingKeeper.getFontSetting(context);
		// Any non-empty stored value is returned unchanged, even one outside "1" to "3"; only an
		// empty or null value triggers the default write.
		if (!TextUtils.isEmpty(fontSetting)) {
			return fontSetting;
		} else {
			fontSetting = FONT_DEFALT_SETTINNG;
			UserSettingKeeper.writeFontSetting(context, fontSetting);
			return fontSetting;
		}
	}

	@Override
	public boolean saveSetting(Context context, String fontSetting) {
		return UserSettingKeeper.writeFontSetting(context, fontSetting);
	}

	/**
	 * Sizes run from 10 to 22 in steps of 2; they are public and not final, so any class can
	 * reassign them.
	 */
	public static int FONT_SIZE_BIGGEST = 22;
	public static int FONT_SIZE_BIGGER = 20;
	public static int FONT_SIZE_BIG = 18;
	public static int FONT_SIZE_NORMAL = 16;
	public static int FONT_SIZE_SMALL = 14;
	public static int FONT_SIZE_SMALLER = 12;
	public static int FONT_SIZE_SMALLEST = 10;
}
