/*
 * Stand-in for the xUtils @ViewInject annotation: marks an activity field that ViewUtils.inject
 * fills with the view of the given id.
 */
package com.lidroid.xutils.view.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ViewInject {
	/** 视图的资源 id，如 R.id.xxx */
	int value();
}
