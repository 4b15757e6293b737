/*
 * Inflates R.layout.testview through BaseView. The ViewInject annotation names R.id.test_view and
 * the onClick handler for text, and a click changes the text and turns its background red.
 */
package com.pelneren.GameElf.View;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.pelneren.GameElf.Base.BaseView;
import com.pelneren.GameElf.Base.ViewInject;
import com.pelneren.GameElf.R;

public class TestView extends BaseView implements View.OnClickListener{
	
	@ViewInject(id=R.id.test_view,click="onClick")
	TextView text;
	
	public TestView(Context context, AttributeSet set) {
		super(context, set, R.layout.testview);
	}


	@Override
	public void onClick(View v) {
		text.setText("on lick");
		text.setBackgroundColor(Color.RED);
	}
}
