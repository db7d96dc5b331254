package com.valvozo.wentianji;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

public class NewsExploreTest {
	static void dump(View v, String ind) {
		String n = ""; try { n = RuntimeEnvironment.getApplication().getResources().getResourceEntryName(v.getId()); } catch (Exception e) { }
		String s = ind + v.getClass().getSimpleName() + " " + n + " vis=" + v.getVisibility();
		if (v instanceof TextView) s += " '" + ((TextView) v).getText() + "'";
		if (v instanceof android.webkit.WebView) s += " url=" + org.robolectric.Shadows.shadowOf((android.webkit.WebView) v).getLastLoadedUrl();
		System.out.println(s);
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), ind + " ");
	}
}
