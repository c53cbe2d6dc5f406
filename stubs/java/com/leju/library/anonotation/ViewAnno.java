// Stand-in for the leju library's view-binding annotation: marks an Activity field that LibViewFinder fills.
package com.leju.library.anonotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 绑定控件：id 为 0 时按字段名查找 R.id.字段名
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ViewAnno {
	/** 控件 id */
	int id() default 0;

	/** 点击时调用的 public 无参方法名 */
	String onClicK() default "";

	/** 列表项点击时调用的 public (View, int) 方法名 */
	String onItemClicK() default "";
}
