/*
 * ViewInjector reads it at run time, which is why it has runtime retention. An empty handler name,
 * the default, means no listener is set.
 */
package com.pelneren.GameElf.Base;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a field to be set to the view with the given id once the owner's layout is in place. The
 * other members name public methods of the owner to be called on a click (View), an item click
 * (AdapterView, View, int, long) or an item long click (the same, returning boolean).
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ViewInject {
	/**
	 * The view id is looked up under the owner's root. If it is not found, the field stays null
	 * and no handler is wired.
	 */
	int id();

	String click() default "";

	String itemClick() default "";

	String itemLongClick() default "";
}
