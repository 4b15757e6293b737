/*
 * Lets a GridView measure to the full height of its rows by passing an AT_MOST height spec with a
 * huge size, so it can sit inside another scrolling container.
 */
package com.pelneren.GameElf.View;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class ScrollGridView extends GridView {

	public ScrollGridView(Context context) {
		super(context);
	}
	
	public ScrollGridView(Context context,AttributeSet attr){
		super(context,attr);
	}
	
	public ScrollGridView(Context context,AttributeSet set,int defStyle){
		super(context,set,defStyle);
	}
	
	@Override
	protected void  onMeasure(int widthMeasureSpec,int heightMeasureSpec){
		// The shift keeps the size within the bits that MeasureSpec leaves beside its two mode
		// bits.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
		                MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}

}
