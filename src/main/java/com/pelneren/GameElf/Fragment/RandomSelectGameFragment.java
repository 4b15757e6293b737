/*
 * Picks a random game when the phone is shaken. A background thread builds the candidate list and
 * posts message 0. process then spins the icon and redraws a random candidate every 500 ms through
 * message 1. A shake posts message 2, which looks up the shown game, fills in its name, label and
 * buttons, and vibrates. The buttons spin again, run or queue the game, or open its info page; the
 * shake sensor is stopped while a result is shown and restarted by the buttons and onResume.
 */
package com.pelneren.GameElf.Fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.SensorEvent;
import android.os.Bundle;
import android.os.Message;
import android.os.Vibrator;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.pelneren.GameElf.Activity.MainActivity;
import com.pelneren.GameElf.Base.BaseFragment;
import com.pelneren.GameElf.Base.ViewInject;
import com.pelneren.GameElf.Data.App;
import com.pelneren.GameElf.Data.AppStatus;
import com.pelneren.GameElf.Manager.AppManager;
import com.pelneren.GameElf.Manager.ClientManager;
import com.pelneren.GameElf.Manager.DataManager;
import com.pelneren.GameElf.R;
import com.pelneren.GameElf.util.GElfLog;
import com.pelneren.GameElf.util.Jumper;
import com.pelneren.GameElf.util.MyToast;
import com.pelneren.GameElf.util.Rotate3dAnimation;
import com.pelneren.GameElf.util.SensorManagerHelper;
import com.pelneren.io.FileHelper;

import java.util.ArrayList;
import java.util.Map;
import java.util.Random;

public class RandomSelectGameFragment extends BaseFragment implements View.OnClickListener, OnBackKeyDownListener {
	final String TAG = "RandomSelectGameFragment";

	@ViewInject(id = R.id.random_text_area)
	View mTextArea;
	@ViewInject(id = R.id.random_left_btn, click = "onClick")
	TextView mLeftBtn;
	@ViewInject(id = R.id.random_right_btn, click = "onClick")
	TextView mRightBtn;
	@ViewInject(id = R.id.random_mid_btn, click = "onClick")
	TextView mMidBtn;
	@ViewInject(id = R.id.random_progress)
	ProgressBar mProgressBar;
	@ViewInject(id = R.id.random_icon)
	ImageView mIcon;
	@ViewInject(id = R.id.random_game_name)
	TextView mName;
	@ViewInject(id = R.id.random_game_label)
	TextView mLabel;
	@ViewInject(id = R.id.random_tip)
	TextView mTip;
	/**
	 * Candidate games as id/icon maps, filled by the thread in initFragmentView and read on the
	 * handler thread; null until that thread has run.
	 */
	ArrayList<Map<String, String>> mApps = null;
	/**
	 * Index into mApps of the icon now shown; message 2 looks this entry up, and the right button
	 * removes it.
	 */
	int curIndex = 0;
	/**
	 * Game shown after the last shake; the right and middle buttons act on it.
	 */
	App curApp = null;
	Jumper jumper;

	/**
	 * Created only when message 0 finds a non-empty mApps, so the lifecycle methods test it for
	 * null.
	 */
	SensorManagerHelper sensorHelper = null;

	DisplayImageOptions mIconOptions = new DisplayImageOptions.Builder()
			.showImageForEmptyUri(R.drawable.default_icon)
			.showImageOnFail(R.drawable.default_icon).cacheInMemory()
			.cacheOnDisc().imageScaleType(ImageScaleType.EXACTLY)
			.bitmapConfig(Bitmap.Config.RGB_565).build();

	/**
	 * Shows the icon of entry pos, preferring a local icon file over the entry's icon URL, then
	 * schedules message 1 after 500 ms, which calls this again with a new random index; an
	 * out-of-range pos, such as 0 on an empty list, ends that cycle.
	 */
	void setIcon(int pos) {
		GElfLog.logD(TAG, "setIcon", "pos=" + pos);

		if (pos < mApps.size()) {
			String iconPath = ClientManager.getInstance().getIconPath(
					mApps.get(pos).get("id"));
			if (FileHelper.isExists(iconPath)) {
				iconPath = "file://" + iconPath;
			} else {
				iconPath = mApps.get(pos).get("icon");
			}

			ImageLoader.getInstance().displayImage(iconPath, mIcon, mIconOptions);
			mHandler.sendEmptyMessageDelayed(1, 500);
		}
	}

	/**
	 * Swaps the spinning state from initView for the result view and labels the right button by
	 * curApp's status, so curApp must be set before this is called.
	 */
	void setAppInfo(App app) {
		String iconPath = app.getIconUrl();
		ImageLoader.getInstance().displayImage(iconPath, mIcon,
				mIconOptions);
		mProgressBar.setVisibility(View.GONE);
		mTip.setVisibility(View.GONE);
		mTextArea.setVisibility(View.VISIBLE);
		mLeftBtn.setVisibility(View.VISIBLE);
		mRightBtn.setVisibility(View.VISIBLE);
		mMidBtn.setVisibility(View.VISIBLE);
		if (curApp.getStatus() == AppStatus.STATUS_INSTALLED) {
			mRightBtn.setText("玩玩看");
		} else {
			mRightBtn.setText("下载");
		}
		mName.setText(app.getName());
		mLabel.setText(app.getLabel());

		// 抖动
		mIcon.clearAnimation();
		// The rotation was cleared just above so it does not run with this; the jumper is kept so
		// initView can stop it.
		jumper = new Jumper(300, 20, 10, 100);
		jumper.attachToView(mIcon);
	}

	/**
	 * Returns to the searching state: restarts at index 0, stops any result animation, starts the
	 * icon cycle and hides the result controls. Called on message 0 and by the left and right
	 * buttons.
	 */
	void initView() {
		curIndex = 0;
		mIcon.clearAnimation();
		if (jumper != null) {
			jumper.clearAnimation();
		}
		setIcon(curIndex);
		// The pivot is the icon's centre taken from its laid-out size; before layout both values
		// are 0.
		float cx = mIcon.getWidth() / 2f;
		float cy = mIcon.getHeight() / 2f;
		Rotate3dAnimation a = new Rotate3dAnimation(0, 360, cx, cy, cx, true);

		a.setDuration(500);
		// The high repeat count with REVERSE keeps the icon swinging until clearAnimation is
		// called.
		a.setRepeatCount(99999);
		a.setRepeatMode(Animation.REVERSE);
		a.setFillAfter(true);

		mIcon.setAnimation(a);
		mIcon.startAnimation(a);
		mProgressBar.setVisibility(View.VISIBLE);
		mTip.setVisibility(View.VISIBLE);
		mTextArea.setVisibility(View.GONE);
		mLeftBtn.setVisibility(View.GONE);
		mRightBtn.setVisibility(View.GONE);
		mMidBtn.setVisibility(View.GONE);
	}

	@Override
	public void initFragmentView(View view) {
		new Thread() {
			@Override
			public void run() {
				ArrayList<App> myApps = new ArrayList<App>();
				myApps.addAll(AppManager.getInstance().getMyAppList());
				mApps = DataManager.getInstance().getUninstallApps();
				// Drops each candidate whose id matches a known app that isn't installed and keeps
				// the rest. Example: mApps [A, B, C], B known but not installed, C installed: B is
				// removed and i steps back so C, now at index 1, is still checked, giving [A, C].
				// Matched apps leave the myApps copy, and the loop stops once it is empty.
				for (int i = 0; i < mApps.size(); i++) {
					if (myApps.size() == 0) {
						break;
					}
					Map<String, String> itemapp = mApps.get(i);
					for (int j = 0; j < myApps.size(); j++) {
						App myApp = myApps.get(j);
						if (myApp.getId().equals(itemapp.get("id"))) {
							myApps.remove(myApp);
							if (myApp.getStatus() != AppStatus.STATUS_INSTALLED) {
								mApps.remove(itemapp);
								i--;
							}
							break;
						}
					}
				}
				GElfLog.logD(TAG, "initFragmentView", "mUninstallApps size="
						+ mApps.size());
				mHandler.sendEmptyMessage(0);
			}
		}.start();
	}

	@Override
	public void onDestroy() {
		if (sensorHelper != null) {
			sensorHelper.stop();
		}
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
		if (sensorHelper != null) {
			sensorHelper.stop();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (sensorHelper != null) {
			sensorHelper.start();
		}
	}

	@Override
	public void process(Message msg) {
		if (msg.what == 0) {
			initView();
			if (mApps != null && mApps.size() != 0) {
				// 在创建sensorManager的时候传入context
				sensorHelper = new SensorManagerHelper(this.getActivity());
				sensorHelper
						.setOnShakeListener(new SensorManagerHelper.OnShakeListener() {
							// Cancels the pending icon change so curIndex stays on the icon just
							// shown, and stops the sensor until a button restarts it.
							public void onShake() {
								mHandler.removeMessages(1);
								mHandler.sendEmptyMessage(2);
								sensorHelper.stop();
							}

							public void onSensorChanged(SensorEvent se) {
							}
						});

			} else {
				MyToast.getToast(
						getActivity(),
						"亲，你真厉害，游戏被你玩光了啦")
						.show();
			}
		} else if (msg.what == 1) {
			if (mApps != null && mApps.size() != 0) {
				// A fresh random index each tick, so the same game can come up twice in a row.
				curIndex = new Random().nextInt(mApps.size());
				setIcon(curIndex);
			}

		} else if (msg.what == 2) {
			if (mApps != null && mApps.size() != 0) {
				App app = AppManager.getInstance().getAppById(
						mApps.get(curIndex).get("id"));
				// Only ids that AppManager knows produce a result.
				if (app != null) {
					curApp = app;
					setAppInfo(curApp);
					Vibrator vib = (Vibrator) getActivity().getSystemService(
							Context.VIBRATOR_SERVICE);
					// 震动一个周期
					vib.vibrate(100);
				}
			}

		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		((MainActivity) getActivity()).addBackKeyDownListener(this);
		setContentView(R.layout.random_select_view);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onBackKeyDown() {
		((MainActivity) getActivity()).closeRandomView();
	}

	@Override
	public void onClick(View v) {
		if (v == mLeftBtn) {
			initView();
			sensorHelper.start();
		} else if (v == mRightBtn) {
			if (curApp.getStatus() == AppStatus.STATUS_INSTALLED) {
				AppManager.getInstance().runApp(getActivity(), curApp);
			} else {
				curApp.setDownloadType(0);
				try {
					AppManager.getInstance().addApp(curApp);
				} catch (Exception e) {
				}
				// Removes the queued game so it can't be drawn again; initView then restarts at
				// index 0.
				mApps.remove(curIndex);
			}
			initView();
			sensorHelper.start();
		} else if (v == mMidBtn) {
			((MainActivity) getActivity()).removeBackKeyDownListener(this);
			onBackKeyDown();
			ArrayList<App> temp = new ArrayList<App>();
			temp.add(curApp);
			((MainActivity) getActivity()).showGameInfo(temp, 0, true,
					"mygame", "摇一摇");
		}
	}

}
