// Stand-in for the leju library's view binder: fills an Activity's @ViewAnno fields and wires their click handlers.
package com.leju.library;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;

import com.leju.library.anonotation.ViewAnno;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

public class LibViewFinder {

	/**
	 * 绑定 activity（含父类）所有 public 的 @ViewAnno 字段；当前布局里没有的控件保持 null。
	 * 可重复调用：已绑定到同一控件的字段不再处理。
	 */
	public static void findView(Activity activity) {
		for (Field field : activity.getClass().getFields()) {
			ViewAnno anno = field.getAnnotation(ViewAnno.class);
			if (anno == null || Modifier.isStatic(field.getModifiers())) {
				continue;
			}
			int id = anno.id();
			if (id == 0) {
				id = activity.getResources().getIdentifier(field.getName(), "id", activity.getPackageName());
			}
			View view = id == 0 ? null : activity.findViewById(id);
			if (view == null) {
				continue;
			}
			try {
				if (field.get(activity) == view) {
					continue;
				}
				field.set(activity, view);
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			}
			if (anno.onClicK().length() > 0) {
				view.setOnClickListener(new Invoker(activity, anno.onClicK()));
			}
			if (anno.onItemClicK().length() > 0 && view instanceof AdapterView) {
				((AdapterView<?>) view).setOnItemClickListener(new Invoker(activity, anno.onItemClicK()));
			}
		}
	}

	/** 点击时才按名字查找方法，找不到则不做任何事 */
	static class Invoker implements View.OnClickListener, AdapterView.OnItemClickListener {
		final Object target;
		final String name;

		Invoker(Object target, String name) {
			this.target = target;
			this.name = name;
		}

		@Override
		public void onClick(View v) {
			call(new Class<?>[0]);
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			call(new Class<?>[] { View.class, int.class }, view, position);
		}

		void call(Class<?>[] types, Object... args) {
			Method method;
			try {
				method = target.getClass().getMethod(name, types);
			} catch (NoSuchMethodException e) {
				return;
			}
			try {
				method.setAccessible(true);
				method.invoke(target, args);
			} catch (InvocationTargetException e) {
				Throwable cause = e.getCause();
				if (cause instanceof RuntimeException) {
					throw (RuntimeException) cause;
				}
				if (cause instanceof Error) {
					throw (Error) cause;
				}
				throw new RuntimeException(cause);
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			}
		}
	}
}
