/*
 * inject visits the declared fields of the owner's class and of each superclass up to but not
 * including Object. It sets every @ViewInject field from root.findViewById and wires the named
 * handlers onto the views it finds. Each handler method is looked up once, at injection, and then
 * invoked by reflection on every event.
 */
package com.pelneren.GameElf.Base;

import android.view.View;
import android.widget.AdapterView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Sets the @ViewInject fields of an owner from its root view and wires the handlers they name.
 * An id missing from the layout leaves its field null.
 */
final class ViewInjector {

	private ViewInjector() {
	}

	static void inject(final Object owner, View root) {
		// Covers superclass fields as well, so base classes can declare injected views of their
		// own.
		for (Class<?> c = owner.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				ViewInject inject = field.getAnnotation(ViewInject.class);
				if (inject == null) {
					continue;
				}
				View view = root.findViewById(inject.id());
				try {
					field.setAccessible(true);
					field.set(owner, view);
				} catch (IllegalAccessException e) {
					// setAccessible makes private fields reachable, and an access refusal still
					// surfaces as an IllegalStateException.
					throw new IllegalStateException(e);
				}
				if (view != null) {
					wire(owner, view, inject);
				}
			}
		}
	}

	private static void wire(final Object owner, View view, ViewInject inject) {
		if (inject.click().length() > 0) {
			// getMethod finds only public methods, inherited ones included, with exactly these
			// parameter types. A missing handler therefore fails at injection, not on the first
			// click.
			final Method method = find(owner, inject.click(), View.class);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					call(owner, method, v);
				}
			});
		}
		if (inject.itemClick().length() > 0) {
			// itemClick and itemLongClick need the view to be an AdapterView; any other view fails
			// with ClassCastException during injection.
			final Method method = find(owner, inject.itemClick(), AdapterView.class, View.class,
					int.class, long.class);
			((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
					call(owner, method, parent, v, position, id);
				}
			});
		}
		if (inject.itemLongClick().length() > 0) {
			final Method method = find(owner, inject.itemLongClick(), AdapterView.class,
					View.class, int.class, long.class);
			((AdapterView<?>) view)
					.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
						@Override
						public boolean onItemLongClick(AdapterView<?> parent, View v,
								int position, long id) {
							// The handler must return boolean. invoke boxes the value, and this
							// cast unboxes it again as the listener's answer.
							return (Boolean) call(owner, method, parent, v, position, id);
						}
					});
		}
	}

	private static Method find(Object owner, String name, Class<?>... types) {
		try {
			return owner.getClass().getMethod(name, types);
		} catch (NoSuchMethodException e) {
			throw new IllegalStateException(e);
		}
	}

	private static Object call(Object owner, Method method, Object... args) {
		try {
			return method.invoke(owner, args);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		} catch (java.lang.reflect.InvocationTargetException e) {
			// Unwraps the handler's own exception, so runtime exceptions and errors rise unchanged
			// and a checked cause is wrapped in IllegalStateException.
			Throwable cause = e.getCause();
			if (cause instanceof RuntimeException) {
				throw (RuntimeException) cause;
			}
			if (cause instanceof Error) {
				throw (Error) cause;
			}
			throw new IllegalStateException(cause);
		}
	}
}
