/*
 * Bounces a view: it moves up by offset_y while decelerating, then falls back while accelerating.
 * attachToView posts a message delayed by delay ms, and the Handler starts the up move. The
 * listener chains down after up and up after down until curRepeate reaches mRepeate.
 * clearAnimation stops the cycle by zeroing the count and dropping the view; both the listener and
 * the Handler check for that.
 */
package com.pelneren.GameElf.util;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;

public class Jumper {
	
	private int mRepeate = 1;
	private int curRepeate = 0;
	private long mDelay = 0;
	
	private Animation mAniDown;
	private Animation mAniUp;
	private View mView;
	private SwitchAnimationListener mSwitchListener;

	Handler mHander = null;
	
	/**
	 * @param duration 动画时间
	 * @param offset_y 高度
	 * @param repeate 循环多少次
	 * @param delay ms 初始延时
	 */
	public Jumper(int duration,int offset_y,int repeate,long delay)
	{
		
		// Negative Y points upward, so each move runs between rest and -offset_y.
		mAniDown = new TranslateAnimation(0, 0, -offset_y,0);
		mAniUp = new TranslateAnimation(0, 0,0, -offset_y);
		
		mAniDown.setInterpolator(new AccelerateInterpolator());
		mAniUp.setInterpolator(new DecelerateInterpolator());

		mAniDown.setDuration(duration);
		mAniUp.setDuration(duration);
		
		mSwitchListener = new SwitchAnimationListener();
		mAniDown.setAnimationListener(mSwitchListener);
		mAniUp.setAnimationListener(mSwitchListener);

		mRepeate = repeate;
		mDelay = delay;
		// A no-argument Handler binds to the Looper of the constructing thread, so that thread
		// must have one.
		mHander = new Handler()
		{

			@Override
			public void handleMessage(Message msg) {
				if(mView != null)
				{
					mView.startAnimation(mAniUp);
				}
			}
			
		};
		
	}
	
	
	/**将动画绑定到view
	 * @param view
	 */
	public void attachToView(View view)
	{
		this.mView = view;
		mHander.sendEmptyMessageDelayed(0,mDelay);
	}
	
	/**
	 * 清掉当前动画
	 */
	public void clearAnimation()
	{
		mRepeate = 0;
		if(mView != null)
		{
			mView.clearAnimation();
		}
		mView = null;
	}
	public void setRepeteCount( int repeat)
	{
		mRepeate = repeat;
	}

	private class SwitchAnimationListener implements Animation.AnimationListener {

		@Override
		public void onAnimationEnd(Animation animation) {
			if(mView == null)
			{
				return;
			}
			if(animation == mAniUp)
			{
				if(mView != null)
				{
					mView.startAnimation(mAniDown);
				}
			}
			else if(animation == mAniDown)
			{
				// Counts finished bounces. With repeate 3, the view goes up and down three times.
				curRepeate++;
				if(curRepeate < mRepeate && null != mView)
				{
					mView.startAnimation(mAniUp);
				}
			}
		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}

		@Override
		public void onAnimationStart(Animation animation) {
			
		}
    };


}
