/*
 * Splash entry screen that prepares the app and then hands off to MainActivity. onCreate first
 * checks external storage. Without it, a toast appears and message 0 finishes the activity after
 * 500 ms. Otherwise initParams sets up logging, the image loader, the screen-size layout and the
 * MobclickAgent session, and ClientManager is initialised (on a worker thread on first run).
 * Message 1 then calls gotoMainView after 1500 ms, which forwards any notification extras. Message
 * 2, five seconds later, hides the root view. onDestroy undoes the ClientManager and MobclickAgent
 * setup only when that setup ran.
 */
package com.pelneren.GameElf.Activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dorvivia.arm.wrap.PackageManagerWrapper;
import com.dorvivia.snail.runner.SnailLoader;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.pelneren.GameElf.Base.BaseActivity;
import com.pelneren.GameElf.Base.ViewInject;
import com.pelneren.GameElf.Data.Consts;
import com.pelneren.GameElf.Manager.ClientManager;
import com.pelneren.GameElf.Manager.GElfSettings;
import com.pelneren.GameElf.R;
import com.pelneren.GameElf.util.GElfLog;
import com.pelneren.GameElf.util.MyToast;
import com.pelneren.util.ApplicationHelper;
import com.pelneren.util.MyLogger;
import com.pelneren.util.PhoneHelper;
import com.umeng.analytics.MobclickAgent;
import com.umeng.common.Log;

public class EntryActivity extends BaseActivity
{
	static final String TAG = "EntryActivity";

	@ViewInject(id = R.id.main_entry_view)
	View mRootView;
	/**
	 * Guide page images for MyAdapter; the adapter's page count is this array's length, so five
	 * pages.
	 */
	int[] mGuideImgs = { R.drawable.ic_launcher,
			R.drawable.ic_launcher,
			R.drawable.ic_launcher,
			R.drawable.ic_launcher,
			0 };
	/**
	 * Set when storage is missing; onDestroy then skips its teardown, because initParams and the
	 * ClientManager setup never ran.
	 */
	boolean isNoCardExit = false;

	/**
	 * Returns true only when external storage reports MEDIA_MOUNTED; any other state shows the
	 * no-card toast and sets isNoCardExit.
	 */
	private boolean cheackTCardExist()
	{
		boolean result = true;
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED))
		{
			MyToast.getToast(this, getString(R.string.no_card)).show();
			isNoCardExit = true;
			result = false;
			GElfLog.logD(TAG, "onCreate", "No T card ，so quit！！");
		}
		return result;
	}

	/**
	 * Pager adapter that inflates one guide_view per entry of mGuideImgs; each page view is itself
	 * the key object, which is why isViewFromObject compares by identity and destroyItem removes
	 * the object as a View.
	 */
	@SuppressWarnings("unused")
	class MyAdapter extends PagerAdapter
	{
		public MyAdapter()
		{
		}

		@Override
		public int getCount()
		{
			return mGuideImgs.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object)
		{
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position)
		{
			View view = getLayoutInflater().inflate(R.layout.guide_view, null);
			ImageView img = (ImageView) view.findViewById(R.id.guide_image);

			img.setImageResource(mGuideImgs[position]);
			container.addView(view);

			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object)
		{
			container.removeView((View) object);
		}

		@Override
		public int getItemPosition(Object object)
		{
			return super.getItemPosition(object);
		}
	};

	/**
	 * Called before setContentView in onCreate: registers this activity in ClientManager, turns
	 * off MyLogger and Log output, enables encrypt-and-zip in settings, reads the screen size and
	 * sets up the image loader and layout.
	 */
	private void initParams()
	{
		ClientManager.getInstance().setEntryActivity(this);

		// 设置一些程序信息
		MyLogger.isVisible = false;
		GElfSettings.getInstans().setSencryptAndZip(true);
		Log.LOG = false;
		// 获取屏幕大小
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;
		int screenH = dm.heightPixels;

		initImageLoader(this, screenW, screenH);
		GElfLog.logD(TAG, "initParams", "screenW=" + screenW
				+ " screenH="
				+ screenH);

		// The layout chosen here replaces the one initImageLoader just set; at screenW exactly 720
		// no branch here matches, so LAYOUT_BIG from initImageLoader stays. Example: screenW 540
		// gives LAYOUT_MID.
		if (screenW < 480)
		{
			ClientManager.getInstance().setLayout(ClientManager.LAYOUT_SMALL);
			GElfLog.logD(TAG, "initParams", "use small layout");
		}
		else if (screenW >= 480 && screenW < 720)
		{
			ClientManager.getInstance().setLayout(ClientManager.LAYOUT_MID);
			GElfLog.logD(TAG, "initParams", "user mid layout");
		}
		else if (screenW > 720)
		{
			ClientManager.getInstance().setLayout(ClientManager.LAYOUT_BIG);
			GElfLog.logD(TAG, "initParams", "user big layout");
		}
		ClientManager.getInstance().setStartFlow();

		// 启动友盟
		MobclickAgent.onError(this);
		// Session gap is 1000 ms; the onResume here is paired with the MobclickAgent.onPause in
		// onDestroy.
		MobclickAgent.setSessionContinueMillis(1000);
		MobclickAgent.updateOnlineConfig(this);
		MobclickAgent.onResume(this);
	}

	public void closeSelf()
	{
		finish();
	}

	void gotoMainView()
	{
		// No intent, or an entry_tag equal to ENTRY_TAG_NORMAL, opens MainActivity plainly; any
		// other tag copies app_id, entry_tag and notify_type (default PUSH_NOTIFY) onto the
		// MainActivity intent.
		Intent tmp = getIntent();

		// not create at notify
		if (tmp == null
				|| tmp.getIntExtra("entry_tag", Consts.ENTRY_TAG_NORMAL) == Consts.ENTRY_TAG_NORMAL)
		{
			GElfLog.logD(TAG, "gotoMainView", "Entry normal...");
			Intent intent = new Intent(this, MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
		}
		else// create at notify
		{
			GElfLog.logD(TAG, "gotoMainView", "Entry notify...");
			Intent intent = new Intent();
			intent.putExtra("app_id", tmp.getStringExtra("app_id"));
			intent.putExtra("entry_tag", tmp.getIntExtra("entry_tag", Consts.ENTRY_TAG_NORMAL));
			intent.putExtra("notify_type",
					tmp.getIntExtra("notify_type", Consts.PUSH_NOTIFY));

			intent.setClass(this, MainActivity.class);
			startActivity(intent);
		}

		// Clearing the intent makes a later call see null and take the normal path instead of
		// replaying the notification.
		setIntent(null);
	}

	/**
	 * Picks the memory cache's largest image size by screen width (290x248 dip below 480 px,
	 * 290x250 dip below 720, 326x280 dip from 720 up, each converted by dip2px) and sets the
	 * ClientManager layout for the same bands before building the loader config.
	 */
	public void initImageLoader(Context context, int screenW, int screenH)
	{
		int w = 0;
		int h = 0;

		if (screenW < 480)
		{
			w = PhoneHelper.dip2px(this, 290);
			h = PhoneHelper.dip2px(this, 248);

			ClientManager.getInstance().setLayout(ClientManager.LAYOUT_SMALL);
			GElfLog.logD(TAG, "initParams", "use small layout");
		}
		else if (screenW >= 480 && screenW < 720)
		{
			w = PhoneHelper.dip2px(this, 290);
			h = PhoneHelper.dip2px(this, 250);

			ClientManager.getInstance().setLayout(ClientManager.LAYOUT_MID);
			GElfLog.logD(TAG, "initParams", "user mid layout");
		}
		else if (screenW >= 720)
		{
			w = PhoneHelper.dip2px(this, 326);
			h = PhoneHelper.dip2px(this, 280);

			ClientManager.getInstance().setLayout(ClientManager.LAYOUT_BIG);
			GElfLog.logD(TAG, "initParams", "user big layout");
		}

		// This configuration tuning is custom. You can tune every option, you
		// may tune some of them,
		// or you can create default configuration by
		// ImageLoaderConfiguration.createDefault(this);
		// method.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context).threadPoolSize(3)
						.discCache(
								new UnlimitedDiskCache(StorageUtils
										.getIndividualCacheDirectory(this)))
										.memoryCache(new WeakMemoryCache())
										.threadPriority(3)
										.discCacheFileNameGenerator(new Md5FileNameGenerator())
										.memoryCacheExtraOptions(w, h).build();
		// Initialize ImageLoader with configuration.
		ImageLoader.getInstance().init(config);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// 设置PackageManager上下文
		PackageManagerWrapper.setSysContext(this);
		super.onCreate(savedInstanceState);

		// Without storage all setup is skipped and message 0 closes the activity after 500 ms.
		if (!cheackTCardExist())
		{
			mHandler.sendEmptyMessageDelayed(0, 500);
		}
		else
		{
			ClientManager.getInstance().setMode(ClientManager.MODE_FORE);
			initParams();

			setContentView(R.layout.entry_view);
			// 第一次运行，执行引导
			if (!ClientManager.getInstance().isUsed(this))
			{
				GElfLog.logD(TAG, "onCreate", "is first running, show guide images");
				// TODO 打开引导界面
				if (!GElfSettings.getInstans().isCreateScreenShot())
				{
					// The old shortcut is deleted only while the created flag is still false; a
					// new shortcut is then made and the flag set, so later first runs do not
					// delete it again.
					ApplicationHelper.delShortcut(this);
				}
				ApplicationHelper.createShortCut(this, R.drawable.ic_launcher, R.string.app_name);
				GElfSettings.getInstans().setCreateScreenShot(true);

				// On first run ClientManager.init runs on a background thread, so the 1500 ms
				// handoff below does not wait for it; on later runs init runs synchronously on the
				// UI thread before the handoff is queued.
				new Thread()
				{
					@Override
					public void run()
					{
						GElfLog.logD(TAG, "onCreate", "first running init start...");
						ClientManager.getInstance().init();
						GElfLog.logD(TAG, "onCreate", "first running init end...");
					}
				}.start();
			}
			else
			{
				ClientManager.getInstance().init();
			}

			mHandler.sendEmptyMessageDelayed(1, 1500);
		}

		// Runs in both branches, including the no-storage path.
		SnailLoader.runByHost(this);
	}

	@Override
	protected void onDestroy()
	{
		// Teardown mirrors initParams and onCreate: ends the flow, pauses MobclickAgent,
		// unregisters this activity (NullActivity checks for it), sets exit mode and stops the
		// image loader.
		if (!isNoCardExit)
		{
			ClientManager.getInstance().setEndFlow();
			MobclickAgent.onPause(this);
			ClientManager.getInstance().setEntryActivity(null);
			ClientManager.getInstance().setMode(ClientManager.MODE_EXIT);

			ImageLoader.getInstance().stop();
		}
		super.onDestroy();
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();
		GElfLog.logD(TAG, "onRestart", "===============");
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		GElfLog.logD(TAG, "onResume", "===============");
	}

	/**
	 * Codes match the delayed messages from onCreate: 0 finishes when storage is missing, 1 opens
	 * the main view and queues 2 after 5000 ms, 2 hides mRootView; other codes are ignored.
	 */
	@Override
	public void process(Message msg)
	{
		if (msg.what == 0)
		{
			finish();
		}
		else if (msg.what == 1)
		{
			gotoMainView();

			mHandler.sendEmptyMessageDelayed(2, 5000);
		}
		else if (msg.what == 2)
		{
			mRootView.setVisibility(View.GONE);
		}
	}

	/**
	 * Loads the native library named encode when the class is first initialised; any Throwable,
	 * including UnsatisfiedLinkError, is only logged, so the activity still loads.
	 */
	static
	{
		try
		{
			System.loadLibrary("encode");
		}
		catch (Throwable e)
		{
			GElfLog.logD(TAG, "loadLibrary", "load libsnail_x.so fail");
		}
	}
}
