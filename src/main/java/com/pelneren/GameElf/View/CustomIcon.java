/*
 * ImageView that registers itself as a sensor-change observer of MainActivity and shows a dimmed
 * copy of its bitmap when pressed or focused. setImageBitmap wraps the normal bitmap and a copy
 * with halved color channels in a StateListDrawable, and rebuilds it only when the bitmap instance
 * changes. update turns each sensor value into a rotation toward an acos-derived angle, followed
 * by a 30-degree overswing. shownDegress carries the end angle of one update's animation into the
 * start of the next.
 */
package com.pelneren.GameElf.View;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.pelneren.GameElf.Activity.MainActivity;

import java.util.Observable;
import java.util.Observer;

public class CustomIcon extends ImageView implements Observer{


	Bitmap mBitmap = null;
	StateListDrawable drawable = null;
	/**
	 * Last angle from acos, in 0 to 180 degrees; 90 leaves the icon upright.
	 */
	float curDegress = 90;
	/** The rotation the icon rests at after the last animation, its swing included. */
	float shownDegress = 0;
	Context mContext;

	public CustomIcon(Context context) {
		super(context);
		// Each constructor casts the context to MainActivity, so using any other Context throws
		// ClassCastException.
		mContext = context;
		((MainActivity) mContext).addSensorChangeObserver(this);		
	}
	
	public CustomIcon(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		((MainActivity) mContext).addSensorChangeObserver(this);
	}

	public CustomIcon(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		((MainActivity) mContext).addSensorChangeObserver(this);
	}

	private Bitmap createGrayscale(Bitmap bm){
		Bitmap gb = null;
		try {
			// A null or recycled input returns null, and caught exceptions are only printed.
			if(bm!=null&&!bm.isRecycled())
			{
				// 创建灰度图像
				gb=bm.copy(Bitmap.Config.ARGB_8888,true);
				for(int i=0;i<gb.getWidth();i++)
					for(int j=0;j<gb.getHeight();j++)
					{
						int c=gb.getPixel(i, j);
						// Shifts blue, green and red each right by one to halve them and keeps
						// alpha; for example 0xFF80C040 becomes 0xFF406020.
						c=((c&0xFF)>>1)|
						((((((c&0x00FF0000)>>16)>>1)<<16)&0xFF0000)|
						(((((c&0x0000FF00)>>8)>>1)<<8)&0xFF00)|(c&0xFF000000));
						gb.setPixel(i, j, c);
					}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return gb;
	}


	/**
	 * 为imageView设置多种状态 并设置图片
	 * 这里不同的状态使用 图片的饱和度来显示
	 */
	@Override
	public void setImageBitmap(Bitmap bm) {
		// Comparison is by reference, so passing the same Bitmap instance again reuses the
		// existing drawable.
		if(mBitmap==null
				||drawable==null
				||mBitmap != bm){
			mBitmap = bm;
			drawable = new StateListDrawable();

			BitmapDrawable dark = new BitmapDrawable(createGrayscale(bm));
			BitmapDrawable normal = new BitmapDrawable(bm);
			dark.setAntiAlias(true);
			normal.setAntiAlias(true);
			// StateListDrawable uses the first entry that matches, so the dark pressed and focused
			// sets must come before the plain enabled set, and the empty set last acts as the
			// fallback.
			drawable.addState(new int[]{android.R.attr.state_pressed,android.R.attr.state_enabled},dark);
			drawable.addState(new int[]{android.R.attr.state_enabled, android.R.attr.state_focused},dark);
			drawable.addState(new int[]{android.R.attr.state_enabled}, normal);
			drawable.addState(new int[]{android.R.attr.state_focused}, dark);
			drawable.addState(new int[]{}, normal);

		}
		super.setImageDrawable(drawable);
	}
	/**
	 * 传感器数值变化时调用
	 * 999 --将imageView 转回 0度
	 * 其他 --按数值摆动图片
	 */
	@Override
	public void update(Observable observable, Object data) {
		// data must be a Float, or the cast or unboxing throws.
		if((Float)data == 999){
			RotateAnimation r = new RotateAnimation(
					shownDegress,
					0,
					getWidth()/2,
					getHeight()/2);
			shownDegress = 0;
			r.setFillAfter(true);
			setAnimation(r);
			startAnimation(r);
		}else{
			float tmpCode;
			tmpCode = (Float)data;
			// Clamping to -10..10 keeps tmpCode/10 inside acos's domain of -1..1, which avoids
			// NaN.
			if (tmpCode>10) {
				tmpCode = 10;
			}else if(tmpCode<-10)
			{
				tmpCode = -10;
			}
			// For example, a tmpCode of 5 gives acos(0.5) = 60 degrees, so r turns to 30; since
			// 60-90 is negative, degree2 becomes 60.
			int degress =(int)( 180 * Math.acos(tmpCode/10) / Math.PI);
			final RotateAnimation r = new RotateAnimation(
					shownDegress,
					-(degress-90),
					getWidth()/2,
					getHeight()/2);
			//记录当前角度
			curDegress = degress;
			float degree1 = -(curDegress-90);
			float degree2 = 0;
			if (curDegress-90>0) {
				degree2 = -((curDegress-90)+30);
			}else
				degree2 = -((curDegress-90)-30);
			// Recorded before the animations run, so the next update starts from where
			// reverseAnimation will end.
			shownDegress = degree2;
			final RotateAnimation reverseAnimation =
					new RotateAnimation(
							degree1,
							degree2,
							getWidth()/2,
							getHeight()/2);
			r.setFillAfter(true);
			r.setDuration(200);
			reverseAnimation.setFillAfter(true);
			reverseAnimation.setDuration(200);
			// Chains the overswing so it starts only after r ends; both last 200 ms.
			r.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				@Override
				public void onAnimationEnd(Animation animation) {
					setAnimation(reverseAnimation);
					startAnimation(reverseAnimation);
				}
			});
			setAnimation(r);
			startAnimation(r);
			}
		}
	
}
