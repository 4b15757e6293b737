/*
 * Shows the download list in a grid and turns taps on an item into moves of its App through the
 * download queue: downloading is paused, waiting jumps to the head and starts, paused or failed
 * are queued again, and downloaded is installed. Each change is saved through AppManager on a
 * worker thread while the item view is redrawn at once. Before a waiting, paused or failed item is
 * acted on, a network check may show an inline confirmation panel when the device is not on Wi-Fi.
 * A long press puts one item into delete mode, held in the static mHolder. A back press, a touch
 * below the items, hiding the fragment or the next tap leaves that mode. Progress broadcasts
 * redraw single items, while AppManager observer notices reload the whole list through the
 * handler, held back until the fragment is visible.
 */
package com.pelneren.GameElf.Fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.StateListDrawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.pelneren.GameElf.Activity.MainActivity;
import com.pelneren.GameElf.Adapter.DownloadAdapter;
import com.pelneren.GameElf.Base.BaseFragment;
import com.pelneren.GameElf.Base.ViewInject;
import com.pelneren.GameElf.Data.App;
import com.pelneren.GameElf.Data.AppStatus;
import com.pelneren.GameElf.Manager.AppManager;
import com.pelneren.GameElf.Manager.DownloadManager;
import com.pelneren.GameElf.Manager.GElfSettings;
import com.pelneren.GameElf.MyApplication;
import com.pelneren.GameElf.R;
import com.pelneren.GameElf.util.BackGroundSelector;
import com.pelneren.GameElf.util.GElfLog;
import com.pelneren.GameElf.util.MyToast;
import com.pelneren.util.PhoneHelper;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

public class DownloadFragment extends BaseFragment implements Observer,View.OnTouchListener,OnBackKeyDownListener{
	private static final String TAG = "DownloadFragment";
	@ViewInject(id=R.id.download_gridview)
	GridView mGridView;
	DownloadAdapter mAdapter;
	/**
	 * The holder whose delete icon is showing; null means no item is in delete mode, and being
	 * static it is shared by every instance.
	 */
	public static DownloadHolder mHolder = null;
	protected static final int HANDLE_DATA_RELOAD = 0;
	@ViewInject(id=R.id.cancel)
	TextView mCancelButton;
	@ViewInject(id=R.id.ok)
	TextView mOkButton;
	AppStatusBroadCast broadCast = null;
	int topHeight = PhoneHelper.dip2px(MyApplication.getInstans(), 77);
	/**
	 * Item row height in pixels; onTouch multiplies it by the item count to find where the last
	 * row ends.
	 */
	int itemHeight = PhoneHelper.dip2px(MyApplication.getInstans(), 70);
	int item = 0;
	/**
	 * Grid position of the long-pressed item, or -1 when none has been picked.
	 */
	int mDelItemPosition = -1;
	/**
	 * Set when AppStatus data changes while the fragment is hidden, so the reload runs once it is
	 * shown again.
	 */
	boolean hasDataUpdate = false;
	private void registerBroadCast(){
		// Dropping any earlier receiver first keeps a repeat call from leaving two receivers
		// registered.
		unregisterBroadCast();
		broadCast = new AppStatusBroadCast();
		IntentFilter filter = new IntentFilter("action_app_progress");
		getActivity().registerReceiver(broadCast, filter);
	}
	private void onDownloadItemClick(View v){
		// The clicked view is the status icon, whose tag holds the App it shows.
		final App app = (App)v.getTag();
		final FragmentActivity activity = getActivity();
		AppStatus appStatus = app.getStatus();		
		switch (appStatus) {
		case STATUS_DOWNLOADING:
			app.setStatus(AppStatus.STATUS_DOWNLOAD_PAUSED);
			GElfLog.logI(TAG, "onClick", "任务暂停，移除下载队列");
			DownloadManager.getInstance().delTask(app);
			break;
		case STATUS_DOWNLOAD_WAITING:
			app.setStatus(AppStatus.STATUS_DOWNLOADING);
			GElfLog.logI(TAG, "onClick", "将任务插入到队头,开始下载");
			DownloadManager.getInstance().insertToHead(app, null);
			break;
		case STATUS_DOWNLOAD_PAUSED:
			app.setStatus(AppStatus.STATUS_DOWNLOAD_WAITING);
			GElfLog.logI(TAG, "onClick", "将任务加到下载队列");
			DownloadManager.getInstance().addNewTask(app, false);
			break;
		case STATUS_DOWNLOADED:
			GElfLog.logI(TAG, "onClick", "调用安装接口");
			AppManager.getInstance().installApp(activity, app);
			break;
		case STATUS_DOWNLOAD_FAILED:
			app.setStatus(AppStatus.STATUS_DOWNLOAD_WAITING);
			GElfLog.logI(TAG, "onClick", "重新加入下载队列");
			DownloadManager.getInstance().addNewTask(app, false);
			break;
		default:
			break;
		}
		
		// Saving off the UI thread keeps the click responsive; the view below is updated without
		// waiting for the save.
		new Thread(){
			public void run() {
				AppManager.getInstance().updateApp(app);
			};
		}.start();	
		v.setTag(app);
		mAdapter.updateItemView(mGridView, app);
	}
	private void unregisterBroadCast(){
		if(broadCast != null)
			getActivity().unregisterReceiver(broadCast);
	}
	
	/**
	 * On OK the download type becomes 0, so checkNetwork skips the panel for this app afterwards
	 * and runs the callback directly. Both buttons hide the panel and reset the adapter's open
	 * position to -1.
	 */
	private void showDialog(final View lin,final App app,final INetworkSelectListener listener){
			final Animation trans = AnimationUtils.loadAnimation(getActivity(), R.anim.show);
			final Animation trans_hide = AnimationUtils.loadAnimation(getActivity(), R.anim.fade);
			lin.startAnimation(trans);
			lin.setVisibility(View.VISIBLE);
			final TextView mOkButton = (TextView)lin.findViewById(R.id.ok);
			final TextView mCancelButton = (TextView)lin.findViewById(R.id.cancel);
			mOkButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					lin.setAnimation(trans_hide);
					lin.startAnimation(trans);
					lin.setVisibility(View.GONE);
					app.setDownloadType(0);
					listener.callBack();
					AppManager.getInstance().updateApp(app);
					GElfLog.logI(TAG, "onClick", "点击确定");
					mAdapter.download_tips_open_position = -1;
				}
			});
			mCancelButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					GElfLog.logI(TAG, "onClick", "点击取消");
					lin.setAnimation(trans_hide);
					lin.startAnimation(trans);
					lin.setVisibility(View.GONE);
					mAdapter.download_tips_open_position = -1;
				}
			});
	}
	/**
	 * The callback only runs when a download may go ahead. With no network (-1) only a toast is
	 * shown. On mobile data with download type 1, the panel's OK button runs it. In every other
	 * case it runs at once, for example on Wi-Fi or for an app that is already downloaded.
	 */
	public void checkNetwork(final View lin,final App app,final INetworkSelectListener listener ,int download_tips_open_position){
		if(GElfSettings.getInstans().checkNetWorkType() == -1){
			MyToast.getToast(getActivity(), getString(R.string.no_network_tip)).show();
		}else if(app.getStatus() == AppStatus.STATUS_DOWNLOADED){
			listener.callBack();
		}else if(GElfSettings.getInstans().checkNetWorkType() != ConnectivityManager.TYPE_WIFI && app.getDownloadType() == 1){
			//显示下载提示框
			mAdapter.download_tips_open_position = download_tips_open_position;
			mAdapter.download_tips_view = lin;
			this.showDialog(lin,app,listener);
		}else{
			listener.callBack();
		}
	}
	@Override
	public void initFragmentView(View fragmentView) {
		mHolder = null;
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					final int position, long id) {
				// While a tips panel is open, a tap only closes it and does nothing else.
				if (mAdapter.download_tips_open_position != -1) {
					mAdapter.download_tips_view.setVisibility(View.GONE);
					mAdapter.download_tips_open_position = -1;
					mAdapter.download_tips_view = null;
				} else {
					if (mHolder == null) {
						final DownloadHolder tag = (DownloadHolder) v.getTag();
						 final View statasIcon = tag.statusIcon;
						final App app = (App) statasIcon.getTag();
						AppStatus  appStatus = app.getStatus();
						// Downloading and downloaded items act at once; waiting, paused and failed
						// ones start or queue a download, so they pass the network check first.
						if ( appStatus!= AppStatus.STATUS_DOWNLOAD_WAITING
								&& appStatus != AppStatus.STATUS_DOWNLOAD_PAUSED
								&& appStatus != AppStatus.STATUS_DOWNLOAD_FAILED) {
							onDownloadItemClick(statasIcon);
						} else {
							checkNetwork(tag.download_tips, app,
									new INetworkSelectListener() {
										@Override
										public void callBack() {
											onDownloadItemClick(statasIcon);
										}
									}, position);
						}
					} else {
						// In delete mode a tap just puts the normal status icon back.
						mHolder.statusDelIcon.setVisibility(View.GONE);
						mHolder.statusIcon.setVisibility(View.VISIBLE);
					}

					// Every tap that did not close a panel ends delete mode here.
					removeDelStatus();

				}
			}
		});
		mAdapter = new DownloadAdapter(DownloadManager.getInstance().getDownladViewData(), getActivity(), R.layout.download_item_view,this);
		mGridView.setAdapter(mAdapter);
		mAdapter.setTag("DownloadAdapter");
		mGridView.setOnItemLongClickListener(onItemLongClickListener);
		mGridView.setOnTouchListener(this);
		// Starts the download task only after the adapter is attached, so progress updates have
		// views to land on.
		DownloadManager.getInstance().startDownloadTask();
	}
	
	AdapterView.OnItemLongClickListener onItemLongClickListener = new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
			GElfLog.logI(TAG, "onItemLongClick", "onItemLongClick");
			// Putting the previous item's icon back first keeps at most one item in delete mode.
			if(mHolder != null){
				mHolder.statusDelIcon.setVisibility(View.GONE);
				mHolder.statusIcon.setVisibility(View.VISIBLE);
			}
			DownloadHolder tag = (DownloadHolder)v.getTag()  ;
			tag.statusIcon.setVisibility(View.GONE);
			tag.statusDelIcon.setVisibility(View.VISIBLE);
			StateListDrawable l = BackGroundSelector.newSelector(getActivity(), 
					R.drawable.icon_manager_cancle, 
					R.drawable.icon_manager_cancle_pre, 
					R.drawable.icon_manager_cancle_pre, 
					R.drawable.icon_manager_cancle);
			tag.statusDelIcon.setBackgroundDrawable(l);
			mHolder = tag;
			mDelItemPosition = position;
			((MainActivity)getActivity()).addBackKeyDownListener(DownloadFragment.this);
			// Returning true consumes the press, so no item click follows it.
			return true;
		}
	};
	
	public class AppStatusBroadCast extends BroadcastReceiver{

		/**
		 * Redraws only the one item that matches the App carried in the broadcast's "app" extra.
		 */
		private void updateAppStatus(Intent data){
			if( mAdapter == null ){
				//initFragmentView hasn't run yet.
				return;	
			}
			final Bundle bundle = data.getExtras();
			if( bundle == null){
				GElfLog.logE(TAG, "updateAppStatus", "error: bundle==null");
				return;
			}
			final App app = bundle.getParcelable("app");
			data.getIntExtra("progress", 0);
			if( app == null){
				GElfLog.logE(TAG, "updateAppStatus", "error:app==null");
				return;
			}
			mAdapter.updateItemView(mGridView, app);
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if( action.equals( "action_app_progress" ) ){ 
				updateAppStatus(intent);
			}			
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		setContentView(R.layout.download_view);
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The receiver and the observer are added here and removed again in onDestroy.
		registerBroadCast();
		AppManager.getInstance().addObserver(this);
	}

	@Override
	public void onDestroy() {
		unregisterBroadCast();
		removeDelStatus();
		AppManager.getInstance().deleteObserver(this);
		super.onDestroy();
	}
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Example: 3 items with a 70dp row put the boundary at 210dp in pixels; a press lower than
		// that leaves delete mode.
		item = mAdapter.getDataList().size() ;
		if(event.getAction() == MotionEvent.ACTION_DOWN){
			if(mHolder != null && event.getY()>(item*itemHeight)){
					mHolder.statusIcon.setVisibility(View.VISIBLE);
					mHolder.statusDelIcon.setVisibility(View.GONE);
					removeDelStatus();
			}
		} 
		// Returning false lets the grid still handle the touch as usual.
		return false;
	}
	@Override
	public void process(Message msg) {
		switch (msg.what) {
		// The first reload builds the adapter if initFragmentView has not run yet; later ones swap
		// in the new list and refresh.
		case HANDLE_DATA_RELOAD:
			ArrayList<App> list =  DownloadManager.getInstance().getDownladViewData();
			if(mAdapter == null){
				mAdapter = new DownloadAdapter(list, getActivity(), R.layout.download_item_view,this);
				mGridView.setAdapter(mAdapter);
				mAdapter.setTag("DownloadAdapter");
			}else{
				mAdapter.setDataList(list);
				mAdapter.notifyDataSetChanged();
			}
			break;
		default:
			break;
		}
		
	}
	/**
	 * Only clears the state and the back listener; callers restore the icons themselves before
	 * calling it.
	 */
	public void removeDelStatus() {
		mHolder = null;
		((MainActivity)getActivity()).removeBackKeyDownListener(this);
	}

	@Override
	public void update(Observable observable, Object data) {
		GElfLog.logI(TAG, "update", "data changed ,reload data");
		// While hidden, the reload is only flagged, and setUserVisibleHint sends it later.
		if( getUserVisibleHint() ){
			mHandler.sendEmptyMessage(HANDLE_DATA_RELOAD);
		}else{
			hasDataUpdate = true;
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Before the fragment is attached there are no views to reset, so nothing is done.
		if(getActivity()!=null){
			if (!isVisibleToUser) {
				if (mHolder != null) {
					mHolder.statusIcon.setVisibility(View.VISIBLE);
					mHolder.statusDelIcon.setVisibility(View.GONE);
					removeDelStatus();
				}
			}else{
				if (hasDataUpdate){
					mHandler.sendEmptyMessage(HANDLE_DATA_RELOAD);
					hasDataUpdate = false;
				}
			}
		}
	}

	@Override
	public void onBackKeyDown() {
		if (mHolder != null) {
			mHolder.statusIcon.setVisibility(View.VISIBLE);
			mHolder.statusDelIcon.setVisibility(View.GONE);
			removeDelStatus();
		}
	}
	
}
