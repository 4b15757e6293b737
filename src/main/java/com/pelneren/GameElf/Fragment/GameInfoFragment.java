/*
 * Shows a list of apps as swipeable cards in a ViewPager, one GameCardFragment per app, opened at
 * a given index. The constructor copies the list and logs the starting app. initFragmentView hides
 * the pager and arrows and posts message 0, and handling that in process installs the adapter and
 * fades the pager in. MyPagerListener keeps mCurIndex, the arrow buttons and the per-index logged
 * flags in step with the selected page, and scales and fades the two pages around a swipe. The
 * back key and closeSelf hand closing to MainActivity; closeSelf finishes any other host activity.
 */
package com.pelneren.GameElf.Fragment;

import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelneren.GameElf.ActionLog.ActionLog;
import com.pelneren.GameElf.Activity.MainActivity;
import com.pelneren.GameElf.Base.BaseFragment;
import com.pelneren.GameElf.Base.ViewInject;
import com.pelneren.GameElf.Data.App;
import com.pelneren.GameElf.Message.MessageProcessor;
import com.pelneren.GameElf.R;
import com.pelneren.GameElf.View.LoadingView;
import com.pelneren.GameElf.util.GElfLog;

import java.util.ArrayList;

public class GameInfoFragment extends BaseFragment implements View.OnClickListener,
		MessageProcessor, OnBackKeyDownListener {
	
	public static final String IN_WAY_NOTIFY = "notify";
	public static final String IN_WAY_MYGAME = "mygame";
	public static final String IN_WAY_TRIBE = "tribe";
	public static final String IN_WAY_CATEGORY = "category";
	public static final String IN_WAY_RANKING = "ranking";
	
	@ViewInject(id=R.id.game_info_pager)
	ViewPager mViewPager;
	@ViewInject(id=R.id.game_info_left_btn,click="onClick")
	ImageView mLeftBtn;
	@ViewInject(id=R.id.game_info_right_btn,click="onClick")
	ImageView mRightBtn;
	@ViewInject(id=R.id.game_info_layout, click="onClick")
	View mMainView;
	
	@ViewInject(id=R.id.loading_view)
	LoadingView mLoadingView;
	@ViewInject(id=R.id.loading_root)
	View mLoadingRoot;
	@ViewInject(id=R.id.loading_title)
	TextView mLoadingTitle;
	
	/**
	 * Own copy of the caller's list, so later adds or removes on that list do not change the
	 * pager's page count.
	 */
	ArrayList<App> mApps = new ArrayList<App>();
	/**
	 * Index of the page shown. The constructor sets it, onPageSelected updates it, and the arrow
	 * buttons read it.
	 */
	int mCurIndex = 0;
	final String TAG="GameInfoFragment";
	boolean mIsSignal;
	String mInWay = "";
	String mInWayExtra = "";
	/**
	 * One flag per app, sized from the list at construction; true once viewIntroduction has been
	 * logged for that index, so each app is logged at most once per fragment.
	 */
	boolean mLogRecode[];
	
	/**
	 * curIndex must be a valid index into list, because it is used both for list.get and for the
	 * flag array; an empty list or an out-of-range index throws here. The starting app is logged
	 * at once, before any view exists.
	 */
	public GameInfoFragment(final ArrayList<App> list, int curIndex,
			boolean isSignal, String inWay, String inWayExtra) {
		super();
		mIsSignal = isSignal;
		mApps.clear();
		mApps.addAll(list);
		mCurIndex = curIndex;
		mInWay = inWay;
		mInWayExtra = inWayExtra;
		mLogRecode = new boolean[list.size()];
		ActionLog.getInstance().viewIntroduction(mInWay, mInWayExtra, list.get(mCurIndex).getName());
		mLogRecode[mCurIndex]=true;
		GElfLog.logD(TAG, "GameInfoFragment", "list size=" + mApps.size() + "curIndex=" + curIndex);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers for back key presses only when hosted by MainActivity; onBackKeyDown casts the
		// host to MainActivity.
		if (getActivity() instanceof MainActivity)
			((MainActivity)getActivity()).addBackKeyDownListener(this);
	}
	
	/**
	 * Unregisters the back-key listener before closing; onBackKeyDown closes without
	 * unregistering. Hosted by NotifyActivity, closing the cards ends that activity.
	 */
	public void closeSelf(){
		if (!(getActivity() instanceof MainActivity)) {
			getActivity().finish();
			return;
		}
		((MainActivity)getActivity()).removeBackKeyDownListener(this);
		((MainActivity)getActivity()).closeGameInfoView();
	}

	@Override
	public void onBackKeyDown() {
		((MainActivity)getActivity()).closeGameInfoView();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		setContentView(R.layout.game_info_view);
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void process(Message msg) {
		switch (msg.what) {
		case 0:
			// Runs after the delay posted by initFragmentView. The adapter is only created here,
			// so pages and mViewPager children exist only after this message.
			mViewPager.setAdapter(new MyFragmentAdapter(getChildFragmentManager()));
			mViewPager.setCurrentItem(mCurIndex);
			// The listener is attached after setCurrentItem, so the jump to the starting page does
			// not reach onPageSelected; the constructor has already logged that app.
			mViewPager.setOnPageChangeListener(new MyPagerListener());
			Animation a = AnimationUtils.loadAnimation(getActivity(), R.anim.main_pager_show);
			// fillAfter keeps the pager at the animation's final state once the 500 ms run ends.
			a.setFillAfter(true);
			a.setDuration(500);
			a.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
					mViewPager.setVisibility(View.VISIBLE);
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
					
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					// Arrows hide at the ends of the list: with 3 apps and mCurIndex 2 the left
					// shows and the right hides, and with a single app both stay hidden.
					if(mCurIndex==0)
						mLeftBtn.setVisibility(View.INVISIBLE);
					else
						mLeftBtn.setVisibility(View.VISIBLE);
					if(mCurIndex>=(mApps.size()-1))
						mRightBtn.setVisibility(View.INVISIBLE);
					else
						mRightBtn.setVisibility(View.VISIBLE);
					
					// The loading views are hidden here even when initFragmentView never showed
					// them.
					mLoadingRoot.setVisibility(View.GONE);
					mLoadingView.endAnimation();
				}
			});
			mViewPager.startAnimation(a);
			break;

		default:
			break;
		}
	}

	@Override
	public void initFragmentView(View rootView) {
		mLeftBtn.setVisibility(View.INVISIBLE);
		mRightBtn.setVisibility(View.INVISIBLE);
		// 0x90000000 is ARGB, a partly transparent black behind the cards.
		mMainView.setBackgroundColor(0x90000000);
		mViewPager.setVisibility(View.GONE);
		// Without the flag a loading spinner shows and the pager appears after 500 ms; with it
		// there is no spinner and the delay is 310 ms.
		if(!mIsSignal){
			mLoadingRoot.setVisibility(View.VISIBLE);
			mLoadingView.startAnimation();
			mHandler.sendEmptyMessageDelayed(0, 500);
		}else{
			mLoadingRoot.setVisibility(View.GONE);
			mHandler.sendEmptyMessageDelayed(0, 310);
		}
	}

	@Override
	public void onClick(View v) {
		if(v==mLeftBtn){
			// Only the page changes here; onPageSelected then updates mCurIndex, the arrows and
			// the log.
			if(mCurIndex>0 && mCurIndex<mApps.size())
				mViewPager.setCurrentItem(mCurIndex-1);
		}
		else if(v==mRightBtn){
			// Stops at the last page: with 4 apps the right arrow does nothing at index 3.
			if(mCurIndex<mApps.size()-1)
				mViewPager.setCurrentItem(mCurIndex+1,true);
		}
	}

	class MyPagerListener implements ViewPager.OnPageChangeListener{

		@Override
		public void onPageScrollStateChanged(int state) {
			// State 0 is ViewPager's idle state. Resetting the last scales makes the first step of
			// the next swipe start from its own value, not from where the previous swipe ended.
			if(state==0){
				lastScale1 = 0f;
				lastScale2 = 0f;
			}
		}

		/**
		 * Finds the attached page whose first child carries the Integer tag pos, casting each
		 * pager child to FrameLayout. Returns null when no attached page has that tag, such as one
		 * not built yet or already destroyed.
		 */
		View getPagerViewAt(final int pos){
			View v = null;
			for (int i = 0; i < mViewPager.getChildCount(); i++) {
				FrameLayout layout= (FrameLayout) mViewPager.getChildAt(i);
				if(layout!=null && layout.getChildCount()>0){
					View view = layout.getChildAt(0);
					if(view.getTag()!=null && view.getTag() instanceof Integer && ((Integer)view.getTag()).intValue()==pos){
						v=layout.getChildAt(0);
						break;
					}
				}
			}
			return v;
		}
		
		/**
		 * Scale last applied to the left-hand and right-hand page of the current swipe; 0 means
		 * none has been applied yet.
		 */
		float lastScale1 = 0f;
		float lastScale2 = 0f;
		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
			// An offset of 0 means the pages sit exactly on position, so nothing is scaled.
			if(positionOffset==0f)
				return;
			View view1 = getPagerViewAt(position);
			if(view1!=null){
				// View.setAlpha exists only from API 11, so older devices get the scaling without
				// the fade.
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
					view1.setAlpha(1 - positionOffset);	
				}
				// The left page shrinks from 1.0 to 0.7 as the offset grows. At offset 0.25 it
				// gets scale 0.925 and alpha 0.75, while the right page gets 0.775 and alpha 0.25.
				float value1 = 0.7f+ (1 - positionOffset)*0.3f;
				if(lastScale1==0f)
					lastScale1=value1;
				// The pivot 50,50 is in pixels from the view's top-left. A 1 ms duration with
				// fillAfter steps at once from the last scale to the new one and holds it.
				ScaleAnimation scale = new ScaleAnimation(lastScale1, value1, lastScale1, value1, 50, 50);
				scale.setDuration(1);
				scale.setFillAfter(true);
				lastScale1 = value1;
				view1.setAnimation(scale);
				view1.startAnimation(scale);
			}else{
				GElfLog.logD(TAG, "onPageScrolled", "view[1]==null");
			}
			// position + 1 may have no attached page, as past the last app; that case is only
			// logged.
			View view2 = getPagerViewAt(position + 1);
			if(view2!=null){
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
					view2.setAlpha(positionOffset);
				}
				float value2 = 0.7f + 0.3f*positionOffset;
				if(lastScale2==0f)
					lastScale2 = value2;
				ScaleAnimation scale = new ScaleAnimation(lastScale2, value2, lastScale2, value2, 50, 50);
				scale.setDuration(1);
				scale.setFillAfter(true);
				lastScale2 = value2;
				view2.setAnimation(scale);
				view2.startAnimation(scale);
			}else{
				GElfLog.logD(TAG, "onPageScrolled", "view["+(position + 1)+"]==null");
			}
		}

		@Override
		public void onPageSelected(int position) {
			GElfLog.logD(TAG, "onPageSelected", "pos="+position);
			// mCurIndex follows the selected page so the arrow buttons and onClick work from it.
			mCurIndex = position;
			if(position == 0)
				mLeftBtn.setVisibility(View.INVISIBLE);
			else
				mLeftBtn.setVisibility(View.VISIBLE);
			if(position>=(mApps.size()-1))
				mRightBtn.setVisibility(View.INVISIBLE);
			else
				mRightBtn.setVisibility(View.VISIBLE);
			// Logs an app only on its first selection; the start index was already flagged by the
			// constructor.
			if(!mLogRecode[mCurIndex]){
				ActionLog.getInstance().viewIntroduction(mInWay, mInWayExtra, mApps.get(mCurIndex).getName());
				mLogRecode[mCurIndex]=true;
			}
		}
	}
	
	/**
	 * Builds pages on demand. FragmentStatePagerAdapter destroys off-screen page fragments and
	 * keeps their saved state, so getItem may be called again for the same position.
	 */
	class MyFragmentAdapter extends FragmentStatePagerAdapter{
		
		public MyFragmentAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public void destroyItem(ViewGroup container, int position,
				Object object) {
			super.destroyItem(container, position, object);
			GElfLog.logD(TAG, "destroyItem", "==================position="+position);
		}

		@Override
		public int getCount() {
			return mApps.size();
		}

		@Override
		public Fragment getItem(int position) {
			GElfLog.logD(TAG, "getItem", "pos=="+position);
			// Each page gets its app, this fragment and its own index.
			return new GameCardFragment(mApps.get(position), GameInfoFragment.this, position);
		}
		
		@Override
		public int getItemPosition(Object object) {
			
			// POSITION_NONE makes the pager treat every existing page as gone whenever
			// notifyDataSetChanged is called, so all pages are rebuilt through getItem.
			return POSITION_NONE;
		}

	}
	
	@Override
	public void onDestroy() {
		GElfLog.logD(TAG, "onDestroy", "==================");
		// Drops the pager's page views and the image loader's in-memory bitmaps when the cards
		// close.
		mViewPager.removeAllViews();
		ImageLoader.getInstance().clearMemoryCache();
		super.onDestroy();
	}
	
	/**
	 * Returns the flag given to the constructor, which also chose the loading delay in
	 * initFragmentView.
	 */
	public boolean isSignal(){
		return mIsSignal;
	}

	@Override
	public void onResume() {
		super.onResume();
		
		GElfLog.logD(TAG, "onResume", ">>>>>>>>>>>>>>>>>>>>>");
	}
	
	@Override
	public void onPause() {
		super.onPause();
		GElfLog.logD(TAG, "onPause", ">>>>>>>>>>>>>>>>>>>>>");
	}
	
	@Override
	public void onStart() {
		super.onStart();
		GElfLog.logD(TAG, "onStart", ">>>>>>>>>>>>>>>>>>>>>");
	}
	
	@Override
	public void onStop() {
		super.onStop();
		GElfLog.logD(TAG, "onStop", ">>>>>>>>>>>>>>>>>>>>>");
	}
}
