// Stand-in for xUtils 2 view injection (ViewUtils): sets the @ContentView layout, fills @ViewInject
// fields and wires @OnClick/@OnItemClick/@OnKey methods (private ones too) by reflection.
package com.lidroid.xutils;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;

import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;
import com.lidroid.xutils.view.annotation.event.OnKey;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ViewUtils {

	private interface Finder {
		View find(int id);
	}

	public static void inject(final Activity activity) {
		ContentView content = activity.getClass().getAnnotation(ContentView.class);
		if (content != null) {
			activity.setContentView(content.value());
		}
		inject(activity, activity::findViewById);
	}

	public static void inject(Object handler, final View root) {
		inject(handler, root::findViewById);
	}

	private static void inject(final Object handler, Finder finder) {
		try {
			for (Field f : handler.getClass().getDeclaredFields()) {
				ViewInject vi = f.getAnnotation(ViewInject.class);
				if (vi != null) {
					f.setAccessible(true);
					f.set(handler, finder.find(vi.value()));
				}
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
		for (final Method m : handler.getClass().getDeclaredMethods()) {
			m.setAccessible(true);
			OnClick click = m.getAnnotation(OnClick.class);
			OnItemClick itemClick = m.getAnnotation(OnItemClick.class);
			OnKey key = m.getAnnotation(OnKey.class);
			for (int id : click != null ? click.value() : new int[0]) {
				finder.find(id).setOnClickListener(v -> call(m, handler, v));
			}
			for (int id : itemClick != null ? itemClick.value() : new int[0]) {
				((AdapterView<?>) finder.find(id)).setOnItemClickListener(
						(parent, v, position, rowId) -> call(m, handler, parent, v, position, rowId));
			}
			for (int id : key != null ? key.value() : new int[0]) {
				finder.find(id).setOnKeyListener(
						(v, keyCode, event) -> (Boolean) call(m, handler, v, keyCode, event));
			}
		}
	}

	private static Object call(Method m, Object handler, Object... args) {
		try {
			return m.invoke(handler, args);
		} catch (InvocationTargetException e) {
			Throwable t = e.getCause();
			throw t instanceof RuntimeException ? (RuntimeException) t : new RuntimeException(t);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}
}
