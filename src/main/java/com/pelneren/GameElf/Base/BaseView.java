/*
 * Inflates the layout as children of this FrameLayout and then injects, so the ids are found among
 * those children.
 */
package com.pelneren.GameElf.Base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

/**
 * A view made of a layout inflated into itself, with the subclass's @ViewInject fields filled in
 * the constructor.
 */
public class BaseView extends FrameLayout {

	public BaseView(Context context, AttributeSet set, int layoutId) {
		super(context, set);
		LayoutInflater.from(context).inflate(layoutId, this, true);
		// Runs inside this constructor, before a subclass's field initializers run, so any
		// initializer on an @ViewInject field, even one set to null, overwrites the injected view.
		ViewInjector.inject(this, this);
	}
}
