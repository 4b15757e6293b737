/*
 * LinearLayout whose constructor inflates R.layout.my_image_view into itself and finds
 * R.id.myImage; setImage and setImageResource forward to that ImageView, so the layout must
 * contain that id or they throw.
 */
package com.pelneren.GameElf.View;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pelneren.GameElf.R;

public class PotImageView extends LinearLayout {

	ImageView mImageView;
	Context mContext;
	public PotImageView(Context context) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.my_image_view, this);
		mContext = context;
		mImageView = (ImageView) findViewById(R.id.myImage);
	}

	public void setImage(Drawable img){
		mImageView.setImageDrawable(img);
	}

	public void setImageResource(int id){
		mImageView.setImageResource(id);
	}
}
