/*
 * Shows the settings panel over the main view and keeps its toggles, its version line and its
 * feedback and update actions in step with the stored settings. Views are bound through ViewInject
 * fields, and every clickable icon and its row send their clicks to onClick, which dispatches to
 * one private handler per setting. initFragmentView reads the installed version and the stored
 * server version into currentVersion and serverVersion. onClickUpdate compares those two fields to
 * decide whether to ask for an update. The feedback agent is made in onCreate and synced in
 * onCreateView, so both must run before a suggestions click.
 */
package com.pelneren.GameElf.Fragment;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TwoLineListItem;

import com.dorvivia.arm.wrap.PackageManagerWrapper;
import com.pelneren.GameElf.ActionLog.ActionLog;
import com.pelneren.GameElf.Activity.MainActivity;
import com.pelneren.GameElf.Base.BaseFragment;
import com.pelneren.GameElf.Base.ViewInject;
import com.pelneren.GameElf.Manager.GElfSettings;
import com.pelneren.GameElf.Message.MessageProcessor;
import com.pelneren.GameElf.R;
import com.pelneren.GameElf.View.LoadingView;
import com.pelneren.GameElf.util.GElfLog;
import com.pelneren.GameElf.util.MyToast;
import com.umeng.fb.FeedbackAgent;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

public class SettingFragment extends BaseFragment implements View.OnClickListener,
		MessageProcessor, OnBackKeyDownListener {
	final static String TAG = "SettingFragment";

	@ViewInject(id = R.id.setting_waiting_view)
	LoadingView mLoadingView;

	@ViewInject(id = R.id.root_layout, click = "onClick")
	RelativeLayout mRootView;

	//bg download
	@ViewInject(id = R.id.bg_download_switch, click = "onClick")
	ImageView mBgDownloadSwitch;
	
	@ViewInject(id = R.id.bg_download_item, click = "onClick")
	TwoLineListItem mBgDownloadItem;

	// import
	@ViewInject(id = R.id.import_app, click = "onClick")
	ImageView mImportApp;
	
	@ViewInject(id = R.id.import_item, click = "onClick")
	TwoLineListItem mImportItem;
	
	@ViewInject(id = R.id.import_app_list)
	ListView mImportListView;

	@ViewInject(id = R.id.auto_shared, click = "onClick")
	ImageView mAutoShare;
	
	@ViewInject(id = R.id.auto_shared_item, click = "onClick")
	TwoLineListItem mAutoShareItem;

	// mUpdate
	@ViewInject(id = R.id.update, click = "onClick")
	ImageView mUpdate;
	@ViewInject(id = R.id.version_update_item, click = "onClick")
	TwoLineListItem mVersionUpdateItem;

	@ViewInject(id = R.id.suggestions, click = "onClick")
	ImageView mSuggestions;
	@ViewInject(id = R.id.suggestions_item, click = "onClick")
	TwoLineListItem mSuggestionsItem;

	/**
	 * Installed version name, filled in initFragmentView; it stays null if the package lookup
	 * fails.
	 */
	String currentVersion = null;
	/**
	 * Latest known version: the stored server version, or currentVersion when the stored value is
	 * empty, so equal strings mean no update is pending.
	 */
	String serverVersion = null;
	FeedbackAgent agent = null;

	@ViewInject(id = R.id.waiting_root_view)
	RelativeLayout mWaitRootView;

	// 壁纸
	@ViewInject(click = "onClick", id = R.id.change_wallpaper_btn)
	ImageView mChangeWallpaperBtn;
	@ViewInject(click = "onClick", id = R.id.change_wallpaper)
	TwoLineListItem mChangeWallpaper;

	/**
	 * Paints both switch icons from the stored settings, so the panel opens showing the persisted
	 * state rather than the layout default.
	 */
	private void initSettingSwitch() {
		if (Boolean.valueOf(GElfSettings.getInstans().getBgDownloadSwitch())) {
			mBgDownloadSwitch.setImageResource(R.drawable.icon_settings_switch_on);
		} else {
			mBgDownloadSwitch.setImageResource(R.drawable.icon_settings_switch_off);
		}

		if (GElfSettings.getInstans().getAutoShareSwitch()) {
			mAutoShare.setImageResource(R.drawable.icon_settings_switch_on);
		} else {
			mAutoShare.setImageResource(R.drawable.icon_settings_switch_off);
		}
	}

	/**
	 * Flips the stored auto-share flag, swaps the icon to match and logs the new value, so the
	 * setting, the icon and the action log agree after each click.
	 */
	private void onClickAutoShare() {
		GElfLog.logI(TAG, "onClickAutoShare", " click mAutoShare");
		if (GElfSettings.getInstans().getAutoShareSwitch()) {
			GElfSettings.getInstans().setAutoShareSwitch(false);
			mAutoShare.setImageResource(R.drawable.icon_settings_switch_off);
			ActionLog.getInstance().autoShareSettingChange(false);
		} else {
			GElfSettings.getInstans().setAutoShareSwitch(true);
			mAutoShare.setImageResource(R.drawable.icon_settings_switch_on);
			ActionLog.getInstance().autoShareSettingChange(true);
		}
	}
	
	/**
	 * Same toggle pattern as auto share, for the background-download setting; the stored value is
	 * read through Boolean.valueOf before it is tested.
	 */
	private void onClickBgDownloadSwith(){
		GElfLog.logI(TAG, "onClick", " click mBgDownloadBtn");
		if (Boolean.valueOf(GElfSettings.getInstans().getBgDownloadSwitch())) {
			GElfSettings.getInstans().setBgDownloadSwitch(false);
			mBgDownloadSwitch.setImageResource(R.drawable.icon_settings_switch_off);
			ActionLog.getInstance().bgDownloadSettingChange(false);
		} else {
			GElfSettings.getInstans().setBgDownloadSwitch(true);
			mBgDownloadSwitch.setImageResource(R.drawable.icon_settings_switch_on);
			ActionLog.getInstance().bgDownloadSettingChange(true);
		}
	}
	
	/**
	 * Opens the import screen on top of main_view with card animations; the back-stack entry lets
	 * a back press pop it and return to this panel.
	 */
	private void onClickImportApp(){
		GElfLog.logI(TAG, "onClickImportApp", " onClickImportApp");
		ImportFragment fragment = new ImportFragment();
		FragmentManager fm = getActivity().getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.setCustomAnimations(R.anim.card_show, R.anim.fade, R.anim.card_show, R.anim.fade);
		ft.add(R.id.main_view, fragment);
		ft.addToBackStack(null);
		ft.commit();
	}
	
	/**
	 * Relies on agent having been built in onCreate.
	 */
	private void onClickSuggestions(){
		agent.startFeedbackActivity();
	}
	
	/**
	 * Does nothing when the versions already match; otherwise it shows the waiting overlay and
	 * starts an update check whose result arrives in the listener below.
	 */
	private void onClickUpdate(){
		if (currentVersion.equals(serverVersion) == false) {
			mWaitRootView.setVisibility(View.VISIBLE);
			mLoadingView.startAnimation();
			mLoadingView.setVisibility(View.VISIBLE);
			// The automatic popup is turned off so the listener chooses what to show, and the
			// check is allowed on any network, not only Wi-Fi.
			UmengUpdateAgent.setUpdateAutoPopup(false);
			UmengUpdateAgent.setUpdateOnlyWifi(false);
			UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
				
				@Override
				public void onUpdateReturned(int updateStatus,
						UpdateResponse updateInfo) {
					// The overlay is hidden for every status, including statuses the switch below
					// does not handle.
					mWaitRootView.setVisibility(View.GONE);
					mLoadingView.endAnimation();
					mLoadingView.setVisibility(View.INVISIBLE);
					switch (updateStatus) {
					case 0: // has update
						UmengUpdateAgent.showUpdateDialog(
								getActivity(), updateInfo);
						break;
					case 1: // has no update
						MyToast.getToast(getActivity(), "当前为最新版本").show();
						TextView serverVersionView = (TextView) mVersionUpdateItem
								.findViewById(android.R.id.text2);
						// Clearing the stored server version makes the next initFragmentView fall
						// back to currentVersion, so the icon stays hidden; for the same reason
						// the label shows the current version on both sides.
						GElfSettings.getInstans().setServerVersion("");
						serverVersionView.setText("当前版本" + currentVersion + ","
								+ "最新版本" + currentVersion);
						mUpdate.setVisibility(View.INVISIBLE);
						break;
					case 3: // time out
						MyToast.getToast(getActivity(), "网络连接超时").show();
						break;
					}
				}
			});
			UmengUpdateAgent.update(getActivity());
		}
	}
	
	/**
	 * Adds the wallpaper picker over main_view under the tag "change_wallpaper" and passes this
	 * fragment to it; unlike the import screen, it is not put on the back stack.
	 */
	private void onlickChangeWallpaper() {
		GElfLog.logI(TAG, "onlickChangeWallpaper", " onlickChangeWallpaper");
		ChangeWallPaperFragment fragment = new ChangeWallPaperFragment(this);
		FragmentManager fm = getActivity().getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.setCustomAnimations(R.anim.card_show, R.anim.fade, R.anim.card_show, R.anim.fade);
		ft.add(R.id.main_view, fragment, "change_wallpaper");
		ft.commit();
	}

	@Override
	public void initFragmentView(View view) {
		// ARGB colour with alpha 0x90 over black, giving a half-transparent dim behind the panel.
		mRootView.setBackgroundColor(0x90000000);
		initSettingSwitch();

		PackageManager manager = getActivity().getPackageManager();
		PackageInfo info = null;
		try {
			info = PackageManagerWrapper.getPackageInfo(manager,
					getActivity().getPackageName(), 0);
			currentVersion = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		// Example: installed "1.2" with an empty stored value gives a serverVersion of "1.2", so
		// the label reads 当前版本1.2,最新版本1.2 and the update row is disabled; a stored "1.3" shows
		// both numbers and enables the row.
		serverVersion = GElfSettings.getInstans().getServerVersion();
		if (serverVersion.length() == 0) {
			serverVersion = currentVersion;
		}

		TextView serverVersionView = (TextView) mVersionUpdateItem
				.findViewById(android.R.id.text2);
		serverVersionView.setText("当前版本" + currentVersion + "," + "最新版本"
				+ serverVersion);

		// The row and its icon are clickable only while the versions differ, which matches the
		// guard in onClickUpdate.
		if (currentVersion.equals(serverVersion) == true) {
			mUpdate.setVisibility(View.INVISIBLE);
			mVersionUpdateItem.setClickable(false);
		} else {
			mUpdate.setVisibility(View.VISIBLE);
			mVersionUpdateItem.setClickable(true);
		}
	}

	@Override
	public void process(Message msg) {

	}

	/**
	 * Registers with MainActivity for back presses and builds the feedback agent used by sync and
	 * by the suggestions row.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((MainActivity) getActivity()).addBackKeyDownListener(this);
		agent = new FeedbackAgent(getActivity());
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout is set before delegating to the base onCreateView.
		setContentView(R.layout.setting_view);
		agent.sync();
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onBackKeyDown() {
		((MainActivity) getActivity()).closeSettingView();
	}

	/**
	 * The icon and the row of each setting lead to the same handler; a click on the root layout
	 * unregisters the back listener and closes the panel.
	 */
	@Override
	public void onClick(View v) {
		if ((v == mBgDownloadSwitch)||(v == mBgDownloadItem)) {
			onClickBgDownloadSwith();
		} else if ((v == mImportApp)||(v == mImportItem)) {
			onClickImportApp();
		} else if ((v == mAutoShare)||(v == mAutoShareItem)) {
			onClickAutoShare();
		} else if ((v == mUpdate)||(v == mVersionUpdateItem)) {
			onClickUpdate();
		} else if ((v == mSuggestions)||(v==mSuggestionsItem)) {
			onClickSuggestions();
		} else if ((v == mChangeWallpaper)||(v==mChangeWallpaperBtn)) {
			onlickChangeWallpaper();
		} else if (v == mRootView) {
			((MainActivity) getActivity()).removeBackKeyDownListener(this);
			((MainActivity) getActivity()).closeSettingView();
		}
	}
}
