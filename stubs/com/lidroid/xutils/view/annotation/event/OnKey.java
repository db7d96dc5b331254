// Stand-in for xUtils 2 view injection: ViewUtils.inject sets a View.OnKeyListener on the views of these ids that
// calls the marked method, boolean m(View,int,KeyEvent).
package com.lidroid.xutils.view.annotation.event;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface OnKey {
	int[] value();
}
