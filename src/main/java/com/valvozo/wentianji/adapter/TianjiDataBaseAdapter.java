/*
 * Abstract list-adapter base that gives row-building subclasses a shared night-mode flag, three
 * font sizes and a set of text colours. The constructor stores the context, then runs initFontSize
 * to map the stored font setting to topic, content and prompt sizes, then initFontColor to resolve
 * colour resources into ints once. Subclasses supply the data list through getDataList and
 * setDataList and read these protected fields when building rows.
 */
package com.valvozo.wentianji.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import com.valvozo.wentianji.R;
import com.valvozo.wentianji.model.bizImpl.FontSettingModel;
import com.valvozo.wentianji.sharedpreferences.UserSettingKeeper;

import java.util.List;

public abstract class TianjiDataBaseAdapter extends BaseAdapter {
	
	protected Context mContext;
	protected boolean isNightMode;
	/**
	 * These start at zero, but initFontSize replaces them during construction, since each of its
	 * three branches assigns all three.
	 */
	protected float fontSizeTopic = 0.0f;
	protected float fontSizeContent = 0.0f;
	protected float fontSizePrompt = 0.0f;

	protected String fontSizeMark;
	
	protected int fontColorBlack;
	protected int fontColorWhite;
	protected int fontColorDeepDarkGray;
	protected int fontColorDarkGray;
	protected int fontColorLightGray;
	protected int fontColorNormalGray;
	protected int fontColorSmallGray;
	protected int fontColorBlankGray;
	
	
	public TianjiDataBaseAdapter(Context context, boolean isNigntMode, String fontSizeMark) {
		mContext = context;
		this.isNightMode = isNigntMode;
		this.fontSizeMark = fontSizeMark;
		initFontSize();
		initFontColor();
	}
	
	public abstract<T> List<T> getDataList();
	
	public abstract<T> void setDataList(List<T> list);
	
	/**
	 * Only stores the flag; this method refreshes nothing.
	 */
	public void setNightMode(boolean isNightMode) {
		this.isNightMode = isNightMode;
	}
	
	/**
	 * Replaces fontSizeMark with the value from UserSettingKeeper, so the constructor argument is
	 * overwritten. "1" picks the small trio (SMALL, SMALLER, SMALLEST) and "3" the big one (BIG,
	 * NORMAL, SMALL). Any other mark, such as "2", falls to the middle trio: topic NORMAL, content
	 * SMALL, prompt SMALLER.
	 */
	public void initFontSize() {
		fontSizeMark = UserSettingKeeper.getFontSetting(mContext);
		if(fontSizeMark.equals("1")) {
			fontSizeTopic = FontSettingModel.FONT_SIZE_SMALL;
			fontSizeContent = FontSettingModel.FONT_SIZE_SMALLER;
			fontSizePrompt = FontSettingModel.FONT_SIZE_SMALLEST;
		}else if(fontSizeMark.equals("3")) {
			fontSizeTopic = FontSettingModel.FONT_SIZE_BIG;
			fontSizeContent = FontSettingModel.FONT_SIZE_NORMAL;
			fontSizePrompt = FontSettingModel.FONT_SIZE_SMALL;
		}else {
			fontSizeTopic = FontSettingModel.FONT_SIZE_NORMAL;
			fontSizeContent = FontSettingModel.FONT_SIZE_SMALL;
			fontSizePrompt = FontSettingModel.FONT_SIZE_SMALLER;
		}
	}
	
	/**
	 * Resolves each colour once from the context's resources, so rows can set text colour from
	 * plain ints instead of looking it up per row.
	 */
	public void initFontColor() {
		fontColorBlack = mContext.getResources().getColor(android.R.color.black);
		fontColorWhite = mContext.getResources().getColor(android.R.color.white);
		fontColorDeepDarkGray = mContext.getResources().getColor(R.color.deep_dark_gray);
		fontColorDarkGray = mContext.getResources().getColor(R.color.dark_gray);
		fontColorLightGray = mContext.getResources().getColor(R.color.light_gray);
		fontColorNormalGray = mContext.getResources().getColor(R.color.normal_gray);
		fontColorSmallGray = mContext.getResources().getColor(R.color.small_gray);
		fontColorBlankGray = mContext.getResources().getColor(R.color.night_gray_blank);
	}

}
