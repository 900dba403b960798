/*
 * Stand-in for the xUtils ViewUtils: fills the fields annotated @ViewInject(R.id.x) by
 * findViewById, through reflection.
 */
package com.lidroid.xutils;

import android.app.Activity;
import android.view.View;

import com.lidroid.xutils.view.annotation.ViewInject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public class ViewUtils {

	private ViewUtils() {
	}

	/**
	 * 注入 activity 中所有带 @ViewInject 的字段。须在 setContentView 之后调用。
	 * 父类中声明的字段（android 框架类除外）也一并注入。
	 */
	public static void inject(Activity activity) {
		Class<?> type = activity.getClass();
		while (type != null && !type.getName().startsWith("android.")) {
			for (Field field : type.getDeclaredFields()) {
				ViewInject inject = field.getAnnotation(ViewInject.class);
				if (inject == null || Modifier.isStatic(field.getModifiers())) {
					continue;
				}
				View view = activity.findViewById(inject.value());
				try {
					field.setAccessible(true);
					field.set(activity, view);
				} catch (IllegalAccessException e) {
					throw new RuntimeException("cannot inject field " + field.getName(), e);
				} catch (IllegalArgumentException e) {
					throw new RuntimeException("view for field " + field.getName() + " of "
							+ type.getName() + " is a " + view.getClass().getName()
							+ ", not a " + field.getType().getName(), e);
				}
			}
			type = type.getSuperclass();
		}
	}
}
