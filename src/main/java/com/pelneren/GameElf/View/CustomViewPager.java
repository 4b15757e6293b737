/*
 * Keeps ancestor views from stealing the touch stream so horizontal swipes page this pager instead
 * of an outer one.
 */
package com.pelneren.GameElf.View;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A pager nested in another pager: while it is touched it keeps its parents from taking the
 * gesture, so a swipe turns its own pages.
 */
public class CustomViewPager extends ViewPager {

	public CustomViewPager(Context context) {
		super(context);
	}

	public CustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (getParent() != null) {
			// Asked on every intercept call, starting with the down event, so the request holds
			// for the whole gesture and passes up through every ancestor.
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		return super.onInterceptTouchEvent(event);
	}
}
