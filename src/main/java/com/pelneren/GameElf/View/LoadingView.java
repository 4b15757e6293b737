/*
 * Draws a looping five-slot animation of points being eaten by a figure. A Timer fires every 300
 * ms and posts to the Handler, which flags the frame as timer-driven and invalidates; onDraw then
 * draws the frame for value and advances value only on those flagged draws. Values 0-9 draw a
 * right-facing figure with points to its right, and 10-19 draw a left-facing figure with points to
 * its left. Even values use the open image and odd values the finish image.
 */
package com.pelneren.GameElf.View;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.pelneren.GameElf.R;

import java.util.Timer;
import java.util.TimerTask;

public class LoadingView extends View {

	/**
	 * Frame counter, wrapped into 0..19 at each draw.
	 */
	private int value = 0;	
	/**
	 * Only timer-driven redraws advance value; other invalidations redraw the same frame.
	 */
	private boolean isComeFromTimerReflash = false; 

	public LoadingView(Context context) {
		super(context);
	}

	public LoadingView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public LoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private void drawPoint(Canvas canvas) {
		value = value % 20;
		Paint paint = new Paint();
		Resources r = this.getResources();
		if (value <= 9) {
			// For example, value 4 gives num 2, so points go in slots 3 and 4 and the figure goes
			// in slot 2.
			int num = 4 - value / 2;
			int tmpNum = num;
			while (num > 0) {
				// Slot width is getWidth()/5 with integer division.
				int px = (5 - num) * (this.getWidth() / 5);
				BitmapDrawable b = (BitmapDrawable) r
						.getDrawable(R.drawable.loading_eat_right_point);
				canvas.drawBitmap(b.getBitmap(), px, 0, paint);
				num--;
			}
			int bx = (4 - tmpNum) * (this.getWidth() / 5);
			if (value % 2 == 0) {
				BitmapDrawable b = (BitmapDrawable) r
						.getDrawable(R.drawable.loading_eat_right);
				canvas.drawBitmap(b.getBitmap(), bx, 0, paint);
			} else {
				BitmapDrawable b = (BitmapDrawable) r
						.getDrawable(R.drawable.loading_eat_right_finish);
				canvas.drawBitmap(b.getBitmap(), bx, 0, paint);
			}
		} else {
			// For example, value 14 gives tmpNum 2, so points go in slots 1 and 0 and the figure
			// goes in slot 2.
			int num = (value - 10) / 2;
			int tmpNum = num;
			num = 4 - num;
			while (num > 0) {
				int px = (num - 1) * (this.getWidth() / 5);
				BitmapDrawable b = (BitmapDrawable) r
						.getDrawable(R.drawable.loading_eat_left_point);
				canvas.drawBitmap(b.getBitmap(), px, 0, paint);
				num--;
			}
			int bx = (4 - tmpNum) * (this.getWidth() / 5);
			if (value % 2 == 0) {
				BitmapDrawable b = (BitmapDrawable) r
						.getDrawable(R.drawable.loading_eat_left);
				canvas.drawBitmap(b.getBitmap(), bx, 0, paint);
			} else {
				BitmapDrawable b = (BitmapDrawable) r
						.getDrawable(R.drawable.loading_eat_left_finish);
				canvas.drawBitmap(b.getBitmap(), bx, 0, paint);
			}
		}
		if (isComeFromTimerReflash) {
			value ++;
			isComeFromTimerReflash = false;
		}
	}

	/**
	 * The reset happens only while a timer exists; otherwise this call does nothing.
	 */
	public void endAnimation(){
		if (timer != null) {
			timer.cancel();
			timer = null;
			value = 0;
			isComeFromTimerReflash = false;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		drawPoint(canvas);
		super.onDraw(canvas);
	}

	Timer timer = null;

	public void startAnimation(){
		// Calling this while a timer already exists does nothing, so repeated calls do not stack
		// timers.
		if (timer == null) {
			timer = new Timer();
			timer.schedule(new TimerTask() {
				public void run() {	
					// TimerTask runs on the Timer's own thread, so it posts to the handler instead
					// of calling invalidate directly off the UI thread.
					handler.sendEmptyMessage(0);
				}
			}, 0, 300);
			
		}
	}

	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			isComeFromTimerReflash = true;
			invalidate();
		}
	};


}
