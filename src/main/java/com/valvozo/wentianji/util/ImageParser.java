package com.valvozo.wentianji.util;

import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.widget.TextView;

import com.valvozo.wentianji.R;

/**
 * 文字中的图标: a leading "#NN" becomes a mark as high as the text, blue for "#00" (not yet read)
 * and grey for any other number.
 */
public class ImageParser {

	private static final ImageParser INSTANCE = new ImageParser();

	public static ImageParser getInstance() {
		return INSTANCE;
	}

	public CharSequence strToImage(String str, TextView textView) {
		if (str == null || !str.matches("(?s)#\\d\\d.*")) {
			return str;
		}
		Drawable mark = textView.getResources().getDrawable(R.drawable.level_on_off).mutate();
		mark.setLevel(str.startsWith("#00") ? 1 : 0);
		int size = (int) textView.getTextSize();
		mark.setBounds(0, 0, size, size);
		SpannableString text = new SpannableString(str);
		text.setSpan(new ImageSpan(mark), 0, 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return text;
	}
}
