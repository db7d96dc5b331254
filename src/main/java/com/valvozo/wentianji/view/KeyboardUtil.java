/*
 * Drives a KeyboardView loaded from the keyboard_stock XML and feeds its key codes into one
 * EditText at the cursor. The constructor wires up the keyboard and the listener. Callers then use
 * hideSoftInputMethod to keep the system keyboard away, and toggle this keyboard with showKeyboard
 * and hideKeyboard, checking isShowing.
 */
package com.valvozo.wentianji.view;

import android.app.Activity;
import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.text.Editable;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.valvozo.wentianji.R;

/**
 * 输入股票代码或简称的自定义键盘: 数字与字母键写入输入框, 删除键删去光标前一个字符, 完成键收起键盘。
 */
public class KeyboardUtil {

	private KeyboardView mKeyboardView;
	private EditText mEditText;

	public KeyboardUtil(KeyboardView keyboardView, Activity activity, EditText editText) {
		this.mKeyboardView = keyboardView;
		this.mEditText = editText;
		mKeyboardView.setKeyboard(new Keyboard(activity, R.xml.keyboard_stock));
		mKeyboardView.setPreviewEnabled(false);
		// mListener is a field initializer, which Java runs before this constructor body, so it is
		// already non-null here.
		mKeyboardView.setOnKeyboardActionListener(mListener);
	}

	/**
	 * 输入框获得焦点时不再弹出系统输入法, 已弹出的收起。
	 */
	public void hideSoftInputMethod(Activity activity) {
		// setShowSoftInputOnFocus is available from API 21.
		mEditText.setShowSoftInputOnFocus(false);
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Uses the EditText's window token, so the view must already be attached to a window.
		imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
	}

	public boolean isShowing() {
		return mKeyboardView.getVisibility() == View.VISIBLE;
	}

	public void showKeyboard() {
		mKeyboardView.setVisibility(View.VISIBLE);
	}

	public void hideKeyboard() {
		mKeyboardView.setVisibility(View.GONE);
	}

	private KeyboardView.OnKeyboardActionListener mListener = new KeyboardView.OnKeyboardActionListener() {

		@Override
		public void onKey(int primaryCode, int[] keyCodes) {
			Editable editable = mEditText.getText();
			// Only the selection start is used. Example: text "600" with the cursor at 3; delete
			// removes index 2, leaving "60".
			int start = mEditText.getSelectionStart();
			if (primaryCode == Keyboard.KEYCODE_DELETE) {
				if (start > 0) {
					editable.delete(start - 1, start);
				}
			} else if (primaryCode == Keyboard.KEYCODE_CANCEL) {
				// The cancel key hides the view the same way hideKeyboard does, leaving the text
				// untouched.
				mKeyboardView.setVisibility(View.GONE);
			} else {
				// Any other code is treated as a character code, e.g. 54 inserts '6' at the
				// cursor.
				editable.insert(start, Character.toString((char) primaryCode));
			}
		}

		// The remaining callbacks are empty because the interface requires them.
		@Override
		public void onPress(int primaryCode) {
		}

		@Override
		public void onRelease(int primaryCode) {
		}

		@Override
		public void onText(CharSequence text) {
		}

		@Override
		public void swipeLeft() {
		}

		@Override
		public void swipeRight() {
		}

		@Override
		public void swipeDown() {
		}

		@Override
		public void swipeUp() {
		}
	};
}
