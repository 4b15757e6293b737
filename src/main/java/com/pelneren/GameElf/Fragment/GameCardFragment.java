/*
 * Shows one game's detail card: icon, version and size, description, grade and download counts, a
 * screenshot pager with dot indicators, an optional video play button, and action buttons whose
 * labels and visibility follow the app's install or download status. Button clicks call into
 * AppManager or DownloadManager and then often ask the parent fragment to close the card. Updates
 * arrive three ways: AppManager observer notifications posted as message 0, broadcasts for
 * download progress and grade changes, and grade task replies that process handles. Message 88
 * drives automatic screenshot scrolling; it is scheduled when the card becomes visible and
 * cancelled by a swipe or when hidden.
 */
package com.pelneren.GameElf.Fragment;

import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelneren.GameElf.ActionLog.ActionLog;
import com.pelneren.GameElf.Activity.MainActivity;
import com.pelneren.GameElf.Activity.WebViewActivity;
import com.pelneren.GameElf.Base.BaseFragment;
import com.pelneren.GameElf.Base.ViewInject;
import com.pelneren.GameElf.Data.App;
import com.pelneren.GameElf.Data.AppStatus;
import com.pelneren.GameElf.Data.RequestDataBean;
import com.pelneren.GameElf.Data.ResponseData;
import com.pelneren.GameElf.Manager.AppManager;
import com.pelneren.GameElf.Manager.ClientManager;
import com.pelneren.GameElf.Manager.DownloadManager;
import com.pelneren.GameElf.Manager.GElfSettings;
import com.pelneren.GameElf.Message.BroadReceiver;
import com.pelneren.GameElf.Message.BroadReceiverInterface;
import com.pelneren.GameElf.Message.Broadcaster;
import com.pelneren.GameElf.Message.MessageProcessor;
import com.pelneren.GameElf.Message.TaskHandler;
import com.pelneren.GameElf.Parser.AppGradeParser;
import com.pelneren.GameElf.R;
import com.pelneren.GameElf.Task.AppGradeTask;
import com.pelneren.GameElf.Task.AppGradesTask;
import com.pelneren.GameElf.View.CustomViewPager;
import com.pelneren.GameElf.View.PotImageView;
import com.pelneren.GameElf.util.GElfLog;
import com.pelneren.task.TaskManager;
import com.pelneren.util.StringHelper;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

public class GameCardFragment extends BaseFragment implements View.OnClickListener, MessageProcessor, Observer,
		BroadReceiverInterface {

	public static UMSocialService controller = UMServiceFactory.getUMSocialService(
			"share", RequestType.SOCIAL);
	final String TAG = "GameCardFragment";

	@ViewInject(id = R.id.game_card_icon)
	ImageView mAppIcon;
	@ViewInject(id = R.id.game_card_name)
	TextView mAppName;
	@ViewInject(id = R.id.game_card_ver_size)
	TextView mAppVerAndSize;
	@ViewInject(id = R.id.game_card_cert)
	TextView mAppCert;
	@ViewInject(id = R.id.game_card_ad)
	TextView mAppAd;
	@ViewInject(id = R.id.game_card_description)
	TextView mAppDes;
	@ViewInject(id = R.id.game_card_dtimes)
	TextView mAppDtimes;
	@ViewInject(id = R.id.game_card_pages_pot)
	LinearLayout mPagerPot;
	@ViewInject(id = R.id.game_card_button_area)
	View mBtnArea;
	@ViewInject(id = R.id.game_card_progress)
	View mProgressArea;
	@ViewInject(id = R.id.game_card_good_grade_text)
	TextView mGoodGradeText;
	@ViewInject(id = R.id.game_card_bad_grade_text)
	TextView mBadGradeText;

	@ViewInject(id = R.id.game_card_progress_bar)
	ProgressBar mProgressBar;
	@ViewInject(id = R.id.game_card_download_precent)
	TextView mDownloadPrecent;
	@ViewInject(id = R.id.game_card_download_status)
	TextView mDownloadStatus;

	@ViewInject(id = R.id.game_card_images_pager)
	CustomViewPager mShotcutPager;
	@ViewInject(id = R.id.game_card_guide_text)
	TextView mGuideBtnText;

	@ViewInject(click = "onClick", id = R.id.game_card_play_btn)
	ImageView mPlayBtn;
	@ViewInject(click = "onClick", id = R.id.game_card_guide_btn)
	ImageView mGuideBtn;
	@ViewInject(click = "onClick", id = R.id.game_card_share_btn)
	ImageView mShareBtn;
	@ViewInject(click = "onClick", id = R.id.game_card_good_grad_btn)
	ImageView mGoodGradeBtn;
	@ViewInject(click = "onClick", id = R.id.game_card_bad_grad_btn)
	ImageView mBadGradeBtn;
	@ViewInject(click = "onClick", id = R.id.game_card_del_button)
	ImageView mDelBtn;
	@ViewInject(click = "onClick", id = R.id.game_card_close)
	ImageView mClose;

	@ViewInject(click = "onClick", id = R.id.game_card_left_btn)
	TextView mLeftBtn;
	@ViewInject(click = "onClick", id = R.id.game_card_right_btn)
	TextView mRightBtn;

	/**
	 * The app this card shows. It is changed in place (status, download type, grades, download
	 * times), so changes reach anyone else holding the same object.
	 */
	App mApp;
	/**
	 * Parent used to close the card, to test isSignal and to supply resources for later text
	 * updates.
	 */
	GameInfoFragment mParent;
	/**
	 * Card position, stored as the root view's tag and written to the logs.
	 */
	int mIndex = 0;

	BroadReceiver mBroadReceiver;

	public GameCardFragment(App app, GameInfoFragment fragment, int index) {
		mApp = app;
		mParent = fragment;
		mIndex = index;
	}

	/**
	 * Adds one dot per snapshot only when there are at least two, then marks the first dot active.
	 * Three snapshots give three dots with dot 0 active. One snapshot gives no dots, so
	 * setPagerPot later has nothing to change.
	 */
	void addPagerPots() {
		if (mApp.getSnapshots() == null) {
			return;
		}
		int count = mApp.getSnapshots().size();
		if (count > 1) {
			PotImageView item = null;
			for (int i = 0; i < count; i++) {
				item = new PotImageView(getActivity());
				item.setImageResource(R.drawable.icon_introcard_piece);
				mPagerPot.addView(item, i);
			}
			if (mPagerPot.getChildCount() > 0) {
				((PotImageView) mPagerPot.getChildAt(0))
						.setImageResource(R.drawable.icon_introcard_piece_active);
			}
		}
	}

	/**
	 * Sends this user's vote for the app at its server version. onClick passes 1 for the good
	 * button and 0 for the bad one. The request list holds a single entry, and the task gets
	 * mHandler so its reply can come back to process under WHAT_APP_GRADE.
	 */
	void appGrade(int grade) {
		List<Map<String, String>> l = new ArrayList<Map<String, String>>();
		Map<String, String> map = new HashMap<String, String>();
		map.put("qualified", mApp.getId());
		map.put("version", mApp.getServerVersion());
		map.put("grade", "" + grade);

		l.add(map);

		RequestDataBean.RequestAppGradeBean b = new RequestDataBean.RequestAppGradeBean(l);

		AppGradeTask task = new AppGradeTask(mHandler, b.getRequestBody());
		GElfLog.logD(TAG, "appGrade", b.getRequestBody() + "");
		TaskManager.getInstance().addTask(task);
	}

	/**
	 * Asks for the current grade and download counts of this app. Unlike appGrade, the version
	 * sent is the fixed "1.0.0", not the app's version.
	 */
	void getAppGrade() {
		List<Map<String, String>> l = new ArrayList<Map<String, String>>();
		Map<String, String> map = new HashMap<String, String>();
		map.put("qualified", mApp.getId());
		map.put("version", "1.0.0");
		l.add(map);
		RequestDataBean.RequestAppGradesBean b = new RequestDataBean.RequestAppGradesBean(l);
		AppGradesTask task = new AppGradesTask(mHandler, b.getRequestBody());
		GElfLog.logD(TAG, "getAppGrade", b.getRequestBody() + "");
		TaskManager.getInstance().addTask(task);
	}

	@Override
	public void initFragmentView(View root) {
		GElfLog.logD(TAG, "initFragmentView","==================view="+root);
		root.setTag(mIndex);
		initView();
	}

	void initView() {

		// The play button is kept only when the first video has a URL of at least 8 characters.
		// onClick and onPageSelected repeat this exact test, so all three must change together.
		if (mApp.getVideos() == null || mApp.getVideos().get(0) == null
				|| mApp.getVideos().get(0).getUrl() == null
				|| mApp.getVideos().get(0).getUrl().length() < 8) {
			mPlayBtn.setVisibility(View.GONE);
		}

		// A guide link of 5 characters or fewer counts as absent and hides both the button and its
		// label.
		if (mApp.getGuide() == null || mApp.getGuide().length() <= 5) {
			mGuideBtn.setVisibility(View.GONE);
			mGuideBtnText.setVisibility(View.GONE);
		} else {
			mGuideBtn.setVisibility(View.VISIBLE);
			mGuideBtnText.setVisibility(View.VISIBLE);
		}

		mShotcutPager.setAdapter(new MyAdapter());
		mShotcutPager.setOnPageChangeListener(new MyPagerChangeListener());
		mShotcutPager.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// a manual swipe stops the automatic screenshot scrolling
				if(event.getAction()==MotionEvent.ACTION_MOVE)
				{
					isAutoScrollScshot = false;
					mHandler.removeMessages(88);
				}
				// Returning false leaves the event to the pager, so the swipe still turns the page
				// after auto scrolling has been stopped.
				return false;
			}
		});
		// Dots are added after the adapter is set. They start with dot 0 active, matching the
		// pager's first page.
		addPagerPots();

		mAppName.setText(mApp.getName());
		ImageLoader.getInstance().displayImage(
				mApp.getIconUrl(),
				mAppIcon,
				ClientManager.getInstance().getIconDisplayOptions());
		// With an update pending the new server version is shown, falling back to the local one.
		// Otherwise the local version is shown, falling back to the server one. The size shown is
		// the APK size either way.
		if (mApp.isNeedUpdate()) {
			String newVersion = mApp.getServerVersion();
			if (newVersion == null || newVersion.length() <= 0) {
				newVersion = mApp.getLocalVersion();
			}
			mAppVerAndSize.setText(getResources().getString(R.string.verson)
					+ newVersion + "  大小" + ":"
					+ StringHelper.toUnitSize(mApp.getApkSize()));
		} else {
			String localVersion = mApp.getLocalVersion();
			if (localVersion == null || localVersion.length() <= 0) {
				localVersion = mApp.getServerVersion();
			}
			mAppVerAndSize.setText(getResources().getString(R.string.verson)
					+ localVersion + "  大小" + ":"
					+ StringHelper.toUnitSize(mApp.getApkSize()));
		}

		mAppCert.setText(mApp.getSecurity());
		mAppAd.setText(mApp.getAd());
		// Counts below zero display as 0. A value of -1 marks counts not yet fetched (see the
		// check below).
		mGoodGradeText.setText(""+(mApp.getGood()<0?0:mApp.getGood()));
		mBadGradeText.setText(""+(mApp.getBad()<0?0:mApp.getBad()));

		// Above 10000 the count is shown in units of ten thousand using integer division: 25300
		// gives "2" followed by the download_time_big text. Exactly 10000 takes the else branch
		// and prints as is.
		if (mApp.getDownloadTimes() > 10000) {
			mAppDtimes.setText(mApp.getDownloadTimes()
					/ 10000
					+ getResources().getString(R.string.download_time_big));
		} else {
			mAppDtimes.setText(mApp.getDownloadTimes()
					+ getResources().getString(R.string.download_time));
		}

		// An installed app shows its update notes only when an update is pending, and shows
		// nothing otherwise. An app that is not installed shows the intro label followed by its
		// description.
		if (mApp.getStatus() == AppStatus.STATUS_INSTALLED) {
			if (mApp.isNeedUpdate()) {
				mAppDes.setText(mApp.getVdesc());
			} else {
				mAppDes.setText("");
			}					
		} else {
			mAppDes.setText(getResources().getString(R.string.game_card_des)
					+ "\n" + mApp.getDesc());
		}
		setStatus();

		// Either count still at -1 triggers a fetch. The reply fills both counts through
		// process_WHAT_APP_GRADE.
		if (mApp.getGood() == -1 || mApp.getBad() == -1) {
			getAppGrade();
		}
	}

	@Override
	public void onClick(View v) {
		if (v == mPlayBtn) {
			if (mApp.getVideos() == null || mApp.getVideos().get(0) == null
					|| mApp.getVideos().get(0).getUrl() == null
					|| mApp.getVideos().get(0).getUrl().length() < 8) {
			} else {
				// 打开系统浏览器
				Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(mApp
						.getVideos().get(0).getUrl()));
				// The intent has no FLAG_ACTIVITY_NEW_TASK, so it relies on being started from the
				// hosting activity.
				it.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				getActivity().startActivity(it);
				ActionLog.getInstance().seeVideo(mApp.getName());
				GElfLog.logD(TAG, "onClick", "====play video====");
			}
		} else if (v == mShareBtn) {
			ActionLog.getInstance().shareGame(getActivity(), mApp, true);
		} else if (v == mGuideBtn) {
			Intent toGame = new Intent(getActivity(), WebViewActivity.class);
			toGame.putExtra("url", mApp.getGuide());
			getActivity().startActivity(toGame);
			ActionLog.getInstance().viewStrategy(mApp.getName());
			GElfLog.logD(TAG, "onClick", "====guide====");
		} else if (v == mLeftBtn) {
			// The left button's action matches the label setStatus gave it: update, open, install
			// or direct download. After an update starts the card closes only when the parent
			// reports isSignal. Running or installing always closes it.
			if (mApp.getStatus() == AppStatus.STATUS_INSTALLED) {
				// need update app
				if (mApp.isNeedUpdate()) {
					mApp.setStatus(AppStatus.STATUS_DOWNLOAD_WAITING);
					AppManager.getInstance().updateApp(mApp);
					DownloadManager.getInstance().startDownloadTask();
					if(mParent.isSignal())
					{
						mParent.closeSelf();
					}
				} else {
					// run app
					AppManager.getInstance().runApp(getActivity(), mApp);
					ActionLog.getInstance().runGame(mApp.getName(), "mygame");
					mParent.closeSelf();
				}

			} else if(mApp.getStatus() == AppStatus.STATUS_DOWNLOADED){
				AppManager.getInstance().installApp(getActivity(), mApp);
				mParent.closeSelf();
			} else
			
			{
				// direct download
				mApp.setDownloadType(0);
				// Download type 0 marks a direct download. The right button uses type 1 for the
				// zero-traffic download.
				AppManager.getInstance().addApp(mApp);
			}
			// The status may have just changed, so labels and visibility are refreshed at once
			// instead of waiting for the observer message.
			setStatus();

			GElfLog.logD(TAG, "onClick", "====left btn====");
		} else if (v == mRightBtn) {
			// For an installed app the right button uninstalls it. Otherwise the button either
			// leads to the download list or starts a type 1 download.
			if (mApp.getStatus() == AppStatus.STATUS_INSTALLED) {
				// unInstall app
				AppManager.getInstance().unInstallApp(mApp);
				mParent.closeSelf();
			} else {
			
				if(mApp.isAdded())
				{//还在下载列表里，跳到下载列表
					// The cast requires the host activity to be MainActivity. Page 4 is the page
					// this branch opens.
					mParent.closeSelf();
					((MainActivity)getActivity()).jumpToPage(4);
				}
				else
				{//无流量下载
					mApp.setDownloadType(1);
					AppManager.getInstance().addApp(mApp);
				}
				
			}
			
			setStatus();
			GElfLog.logD(TAG, "onClick", "====right btn====");
		} else if (v == mGoodGradeBtn) {
			appGrade(1);
			GElfLog.logD(TAG, "onClick", "====good grade====");
		} else if (v == mBadGradeBtn) {
			appGrade(0);
			GElfLog.logD(TAG, "onClick", "====bad grade====");
		} else if (v == mDelBtn) {
			AppManager.getInstance().delApp(mApp);
			if(mParent.isSignal())
			{
				mParent.closeSelf();
			}
			GElfLog.logD(TAG, "onClick", "====delete download====");
		} else if (v == mClose) {
			mParent.closeSelf();
			GElfLog.logD(TAG, "onClick", "====close ====");
		}
	}

	/**
	 * The receiver and observer registered here are removed in onDestroy. Without that pairing,
	 * broadcasts and notifications would keep reaching a dead card.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		registerBroadcastReceiver();
		AppManager.getInstance().addObserver(this);
		GElfLog.logD(TAG, "onCreate",">>>>>>>>>>>>>>>>>>>index="+ mIndex);
		

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle bundle) {
		GElfLog.logD(TAG, "onCreateView","==================");
		// The layout is chosen before the base implementation runs, and that implementation
		// returns the view.
		setContentView(R.layout.game_card_view);

		return super.onCreateView(inflater, container, bundle);
	}

	/**
	 * Page views are removed and every tracked ImageView drops its bitmap so screenshots can be
	 * freed. The observer and receiver are then detached before the base teardown.
	 */
	@Override
	public void onDestroy() {
		mShotcutPager.removeAllViews();

		if (images != null) {
			ImageView im;
			for (int i = 0; i < images.size(); i++) {
				im = images.get(i);
				if(im!=null)
				{
					im.setImageBitmap(null);
				}
				
			}
			images.clear();
		}
		
		GElfLog.logD(TAG, "onDestroy",
				"<<<<<<<<<<<<<<<<<<<<<<<< index="+ mIndex);
		AppManager.getInstance().deleteObserver(this);
		unregisterBroadcastReceiver();
		super.onDestroy();
	}

	@Override
	public void onReceive(Intent intent) {
		// Broadcasts that arrive after the card has left its activity are ignored, because the
		// handlers below use resources and views.
		if (getActivity() == null) {
			return;
		}

		if (intent.getAction().equals("action_app_progress")) {
			Bundle bundle = intent.getExtras();
			if (bundle == null) {
				GElfLog.logE(TAG, "updateAppStatus", "error: bundle==null");
				return;
			}
			App a = bundle.getParcelable("app");
			int progress = intent.getIntExtra("progress", 0);

			if (a == null) {
				GElfLog.logE(TAG, "updateAppStatus", "error:app==null");
				return;
			}

			// Progress is taken from the app copy carried in the broadcast, not from mApp, and
			// only when the ids match.
			if (a.getId().equals(mApp.getId())) {
				updateDownloadStatus(a);
			}
		} else if (intent.getAction().equals(
				"action_update_app_grade")) {
			String id = intent.getStringExtra("app_id");
			// Only a grade broadcast without an app id refreshes the counts here. The broadcast
			// that process_WHAT_APP_GRADE sends always carries an id, so it does not trigger this
			// branch.
			if (id == null) {
				// 更新评价table view
				
				GElfLog.logE(TAG, "onReceive", "update dtimes:"+mApp.getDownloadTimes());
				
				mGoodGradeText.setText(""+(mApp.getGood()<0?0:mApp.getGood()));
				mBadGradeText.setText(""+(mApp.getBad()<0?0:mApp.getBad()));
				
				GElfLog.logE(TAG, "onReceive", "=======update dtimes:"+mApp.getDownloadTimes());
				
				if (mApp.getDownloadTimes() > 10000) {
					mAppDtimes.setText(mApp.getDownloadTimes()
							/ 10000
							+ mParent.getResources().getString(
									R.string.download_time_big));
				} else {
					mAppDtimes.setText(mApp.getDownloadTimes()
							+ mParent.getResources().getString(
									R.string.download_time));
				}

			}
		}
	}

	@Override
	public void process(Message msg) {
		switch (msg.what) {
		// Auto scroll step. From the reset value -1 the first tick selects page 0. Each later
		// tick, 3 seconds apart, moves one page and wraps: with 4 snapshots, index 3 goes to 0.
		// Once a swipe clears isAutoScrollScshot, the chain is not rescheduled, so a later
		// visibility change gives only a single tick.
		case 88:
			if (mApp.getSnapshots() == null
					|| mApp.getSnapshots().size() == 0 || mShotcutPager == null) return ;
			int index = mScreenshotIndex+1;

			if (index >= mApp.getSnapshots().size()) {
				index = 0;
			}
			mShotcutPager.setCurrentItem(index, true);
			setPagerPot(index);
			mScreenshotIndex = index;
			
			if(isAutoScrollScshot)
			{
				mHandler.sendEmptyMessageDelayed(88, 3000);
			}
			break;
		case TaskHandler.WHAT_APP_GRADE:
		case TaskHandler.WHAT_APP_GRADES:
			process_WHAT_APP_GRADE(msg);
			break;
		// Message 0 is posted by update when AppManager notifies observers.
		case 0:
			setStatus();
			break;
		default:
			break;

		}
	}

	/**
	 * Merges a grade reply with local values. For good, bad and download counts the larger value
	 * wins and is written back to whichever side was lower. With local good 12 and server 10, the
	 * bean is raised to 12. With server 15, mApp becomes 15. The merged list goes to AppManager,
	 * and a broadcast tagged with this app id is sent.
	 */
	void process_WHAT_APP_GRADE(Message msg) {
		Bundle bundle = msg.getData();
		if (bundle != null) {
			ResponseData d = bundle.getParcelable("data");
			if(d!=null)
			{
				// A negative error code or an empty data list ends handling with nothing changed.
				if(d.getError()<0||d.getDateList().size()<=0)
				{
					GElfLog.logD(TAG, "process_WHAT_APP_GRADE", "WHAT_APP_GRADE fail err="+d.getError());
					return;
				}
				
				AppGradeParser.AppGradeBean baseBean = (AppGradeParser.AppGradeBean) d.getDateList().get(0);
				
				if(baseBean!=null&&baseBean.arrayAppArgsbean.size()>0)
				{
					if(baseBean.arrayAppArgsbean.get(0).grades_1<mApp.getGood())
					{
						baseBean.arrayAppArgsbean.get(0).grades_1 = mApp.getGood();
					}
					else 
						mApp.setGood(baseBean.arrayAppArgsbean.get(0).grades_1);
					
					if(baseBean.arrayAppArgsbean.get(0).grades_0<mApp.getBad())
					{
						baseBean.arrayAppArgsbean.get(0).grades_0 = mApp.getBad();
					}
					else 
						mApp.setBad(baseBean.arrayAppArgsbean.get(0).grades_0);
					
					
					if(baseBean.arrayAppArgsbean.get(0).dltimes<mApp.getDownloadTimes())
					{
						baseBean.arrayAppArgsbean.get(0).dltimes = (int)mApp.getDownloadTimes();
					}
					else 
						mApp.setDownloadTimes(baseBean.arrayAppArgsbean.get(0).dltimes);
					
					
					mGoodGradeText.setText(""+(mApp.getGood()<0?0:mApp.getGood()));
					mBadGradeText.setText(""+(mApp.getBad()<0?0:mApp.getBad()));
					
					if (mApp.getDownloadTimes() > 10000) {
						mAppDtimes.setText(mApp.getDownloadTimes()
								/ 10000
								+ mParent.getResources().getString(
										R.string.download_time_big));
					} else {
						mAppDtimes.setText(mApp.getDownloadTimes()
								+ mParent.getResources().getString(
										R.string.download_time));
					}
				}
				
				
				AppManager.getInstance().updateAppEvaluation((ArrayList) baseBean.arrayAppArgsbean,false);
				Intent intent = new Intent("action_update_app_grade");
				intent.putExtra("app_id", mApp.getId());
				Broadcaster.sendBroadcaster(intent);
			}
			else
			{
				GElfLog.logD(TAG, "process_WHAT_APP_GRADE", "WHAT_APP_GRADE fail data==null");
				return;
			}
			
		}
		else
		{
			GElfLog.logD(TAG, "process_WHAT_APP_GRADE", "WHAT_APP_GRADE fail bundle==null");
		}
	}

	/**
	 * Listens for two actions: download progress and grade updates. Both are dispatched to
	 * onReceive through BroadReceiver.
	 */
	void registerBroadcastReceiver() {
		mBroadReceiver = new BroadReceiver(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("action_app_progress");
		filter.addAction("action_update_app_grade");
		getActivity().registerReceiver(mBroadReceiver, filter);
	}

	
	/**
	 * Keeps the dots and mScreenshotIndex in step with the shown page. When the video is valid,
	 * the play button fades in on page 0 and fades out on any other page.
	 */
	class MyPagerChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int index) {
			setPagerPot(index);
			mScreenshotIndex = index;

			if (mApp.getVideos() != null && mApp.getVideos().get(0) != null
					&& mApp.getVideos().get(0).getUrl() != null
					&&mApp.getVideos().get(0).getUrl().length() >= 8) {
				if (index == 0) {
					Animation a = AnimationUtils.loadAnimation(getActivity(),
							R.anim.show);
					mPlayBtn.setAnimation(a);
					mPlayBtn.startAnimation(a);
					mPlayBtn.setVisibility(View.VISIBLE);
					mPlayBtn.setClickable(true);
				} else {
					// The fade out runs only if the button is visible. It is hidden and made
					// unclickable when the animation ends, so a tap during the fade can still
					// start the video.
					if (mPlayBtn.getVisibility() == View.VISIBLE) {
						Animation a = AnimationUtils.loadAnimation(
								getActivity(), R.anim.fade);
						a.setAnimationListener(new Animation.AnimationListener() {

							@Override
							public void onAnimationStart(Animation animation) {

							}

							@Override
							public void onAnimationRepeat(Animation animation) {

							}

							@Override
							public void onAnimationEnd(Animation animation) {
								mPlayBtn.setVisibility(View.GONE);
								mPlayBtn.setClickable(false);
							}
						});
						mPlayBtn.setAnimation(a);
						mPlayBtn.startAnimation(a);
					}
				}
			}
		}
	}
	
	/**
	 * Sets the buttons and progress area from the app status. Installed shows open or update plus
	 * uninstall. Downloaded shows only install. An app already added shows the progress area. An
	 * app not yet added shows the two download buttons and resets progress to 0.
	 */
	void setStatus() {
		if (mApp.getStatus() == AppStatus.STATUS_INSTALLED) {
			mBtnArea.setVisibility(View.VISIBLE);
			mProgressArea.setVisibility(View.GONE);
			mLeftBtn.setVisibility(View.VISIBLE);
			mRightBtn.setVisibility(View.VISIBLE);
			mRightBtn.setText(R.string.game_card_uninstall);
			if (mApp.isNeedUpdate()) {
				mLeftBtn.setText(R.string.update);
			} else {
				mLeftBtn.setText(R.string.game_card_open);
			}
		} else if (mApp.getStatus() == AppStatus.STATUS_DOWNLOADED) {
			mBtnArea.setVisibility(View.VISIBLE);
			mProgressArea.setVisibility(View.GONE);
			mLeftBtn.setText(R.string.game_card_install);
			mLeftBtn.setVisibility(View.VISIBLE);
			// The right button is hidden in this state even though its text is set to delete.
			mRightBtn.setVisibility(View.GONE);
			mRightBtn.setText(R.string.game_card_del);
		} else {
			if(mApp.isAdded())
			{
				mBtnArea.setVisibility(View.GONE);
				mProgressArea.setVisibility(View.VISIBLE);
				updateDownloadStatus(mApp);
			}
			else{
				mApp.setProgress(0);
				mBtnArea.setVisibility(View.VISIBLE);
				mProgressArea.setVisibility(View.GONE);
				mRightBtn.setVisibility(View.VISIBLE);
				// On Wi-Fi only the zero-traffic download button is offered.
				if (GElfSettings.getInstans().checkNetWorkType() == ConnectivityManager.TYPE_WIFI) {
					mLeftBtn.setVisibility(View.GONE);
				} else {
					mLeftBtn.setVisibility(View.VISIBLE);
				}
				
				mLeftBtn.setText(R.string.direct_download);
				mRightBtn.setText(R.string.zero_download);				
			}
			
			
			
		}

	}
	
	/**
	 * The null check covers teardown when registration never ran.
	 */
	void unregisterBroadcastReceiver() {
		if (mBroadReceiver != null) {
			getActivity().unregisterReceiver(mBroadReceiver);
		}
	}

	/**
	 * Notifications only post message 0, and process then calls setStatus. The post is skipped
	 * while the card has no activity.
	 */
	@Override
	public void update(Observable observable, Object data) {
		if (getActivity() != null) {
			mHandler.sendEmptyMessage(0);
		}

	}

	/**
	 * Four download statuses map to text, and any other status leaves the text empty. The bar and
	 * the percent label both show the app's progress value.
	 */
	void updateDownloadStatus(App app) {
		AppStatus status = app.getStatus();
		String status_string = "";
		if (status == AppStatus.STATUS_DOWNLOADING) {
			status_string = getString(R.string.downloading);
		} else if (status == AppStatus.STATUS_DOWNLOAD_FAILED) {
			status_string = getString(R.string.download_fail);
		} else if (status == AppStatus.STATUS_DOWNLOAD_WAITING) {
			status_string = getString(R.string.download_waiting);
		} else if (status == AppStatus.STATUS_DOWNLOAD_PAUSED) {
			status_string = getString(R.string.download_pause);
		}
		mDownloadStatus.setText(status_string);
		mProgressBar.setProgress(app.getProgress());
		mDownloadPrecent.setText(app.getProgress() + "%");
	}

	/**
	 * Only the dot at index is active. An index outside the dots, such as -1, leaves all of them
	 * inactive.
	 */
	void setPagerPot(int index) {
		PotImageView item = null;
		for (int i = 0; i < mPagerPot.getChildCount(); i++) {
			item = (PotImageView) mPagerPot.getChildAt(i);
			if (i == index) {
				item.setImageResource(R.drawable.icon_introcard_piece_active);
			} else {
				item.setImageResource(R.drawable.icon_introcard_piece);
			}
		}
	}
	
	/**
	 * Page reached by auto scrolling or selection. The value -1, set when the card is hidden,
	 * makes the next tick select page 0.
	 */
	int mScreenshotIndex = -1;
	/**
	 * Cleared by the first manual swipe, and nothing here sets it back to true.
	 */
	boolean isAutoScrollScshot = true;

	/**
	 * Becoming visible marks the app as seen and schedules the first auto scroll tick 12 seconds
	 * later. Being hidden resets the index, returns to page 0 and cancels ticks. The pager null
	 * check covers calls made before the view is built.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			if(!AppManager.getInstance().isAppSee(mApp.getId()))
			{
				AppManager.getInstance().setAppSee(mApp.getId());
			}
			mHandler.sendEmptyMessageDelayed(88, 12000);
		} else {
			mScreenshotIndex=-1;
			if (mShotcutPager != null)
				mShotcutPager.setCurrentItem(0);
			mHandler.removeMessages(88);
		}

	}
	
	/**
	 * ImageViews created by the adapter, kept so their bitmaps can be cleared when pages or the
	 * fragment are destroyed.
	 */
	List<ImageView> images = new ArrayList<ImageView>();
	
	
	
	/**
	 * Serves one page per snapshot and loads each image through ImageLoader.
	 */
	class MyAdapter extends PagerAdapter {

		public MyAdapter() {
			super();
		}

		@Override
		public int getCount() {
			return mApp.getSnapshots() == null ? 0 : mApp.getSnapshots()
					.size();
		}

		@Override
		public void destroyItem(ViewGroup container, int position,
				Object object) {
			GElfLog.logD(TAG, "destroyItem",
					"==================position="+position);

			// The entry at the page position is dropped from images only when the list is that
			// long. The page's bitmap is cleared either way.
			container.removeView((View) object);
			if(position<images.size())
			{
				images.remove(position);
			}
			
			ImageView im = (ImageView) ((View)object).findViewById(R.id.game_card_snapshot_image);
			im.setImageBitmap(null);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View item = getActivity().getLayoutInflater().inflate(
					R.layout.game_card_snapshot_view, null);
			ImageView im = (ImageView) item
					.findViewById(R.id.game_card_snapshot_image);
			ImageLoader.getInstance().displayImage(
					mApp.getSnapshots().get(position).getImage(),
					im,
					ClientManager.getInstance().getImageDisplayOptions());

			container.addView(item);
		    images.add(im);

			return item;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes every page be recreated when the adapter's data set changes.
			return POSITION_NONE;
		}

	}

}
