// Stand-in for AndroidEventBus: tagged subscribers with one parameter, delivered on the main thread.
// register(Object) scans the object's class and its superclasses (up to the first java./javax./android.
// class) for @Subscriber methods with exactly one parameter, private ones included. post(event, tag)
// calls every registered method whose tag is equal and whose (boxed) parameter type is assignable from
// the event's class. ThreadMode.MAIN: called directly when post() runs on the main thread, otherwise
// handed to a Handler on the main looper. unregister(Object) removes all of the object's methods.
package org.simple.eventbus;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class EventBus {

	private static final EventBus DEFAULT = new EventBus();

	private final List<Target> targets = new ArrayList<Target>();
	private Handler mainHandler;

	public static EventBus getDefault() {
		return DEFAULT;
	}

	public synchronized void register(Object subscriber) {
		if (subscriber == null) {
			return;
		}
		for (Target t : targets) {
			if (t.subscriber == subscriber) {
				return;
			}
		}
		Set<String> seen = new HashSet<String>();
		for (Class<?> c = subscriber.getClass(); c != null; c = c.getSuperclass()) {
			String name = c.getName();
			if (name.startsWith("java.") || name.startsWith("javax.") || name.startsWith("android.")) {
				break;
			}
			for (Method m : c.getDeclaredMethods()) {
				Subscriber s = m.getAnnotation(Subscriber.class);
				if (s == null || m.getParameterTypes().length != 1) {
					continue;
				}
				// an overriding method in a subclass already stands for this one
				if (!seen.add(m.getName() + m.getParameterTypes()[0].getName())) {
					continue;
				}
				m.setAccessible(true);
				targets.add(new Target(subscriber, m, s.tag(), box(m.getParameterTypes()[0])));
			}
		}
	}

	public synchronized void unregister(Object subscriber) {
		for (int i = targets.size() - 1; i >= 0; i--) {
			if (targets.get(i).subscriber == subscriber) {
				targets.remove(i);
			}
		}
	}

	public void post(final Object event, String tag) {
		if (event == null) {
			return;
		}
		List<Target> matched = new ArrayList<Target>();
		synchronized (this) {
			for (Target t : targets) {
				if (t.tag.equals(tag) && t.type.isAssignableFrom(event.getClass())) {
					matched.add(t);
				}
			}
		}
		for (final Target t : matched) {
			if (Looper.myLooper() == Looper.getMainLooper()) {
				t.invoke(event);
			} else {
				synchronized (this) {
					if (mainHandler == null) {
						mainHandler = new Handler(Looper.getMainLooper());
					}
				}
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						synchronized (EventBus.this) {
							if (!targets.contains(t)) {
								return;
							}
						}
						t.invoke(event);
					}
				});
			}
		}
	}

	private static Class<?> box(Class<?> c) {
		if (!c.isPrimitive()) return c;
		if (c == boolean.class) return Boolean.class;
		if (c == int.class) return Integer.class;
		if (c == long.class) return Long.class;
		if (c == float.class) return Float.class;
		if (c == double.class) return Double.class;
		if (c == short.class) return Short.class;
		if (c == byte.class) return Byte.class;
		return Character.class;
	}

	private static final class Target {
		final Object subscriber;
		final Method method;
		final String tag;
		final Class<?> type;

		Target(Object subscriber, Method method, String tag, Class<?> type) {
			this.subscriber = subscriber;
			this.method = method;
			this.tag = tag;
			this.type = type;
		}

		void invoke(Object event) {
			try {
				method.invoke(subscriber, event);
			} catch (java.lang.reflect.InvocationTargetException e) {
				Throwable cause = e.getCause();
				if (cause instanceof RuntimeException) throw (RuntimeException) cause;
				if (cause instanceof Error) throw (Error) cause;
				throw new RuntimeException(cause);
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			}
		}
	}
}
