/*
 * Shows a wallpaper picker for the settings screen. A background thread builds a thumbnail for
 * each background image id from GElfSettings and then sends an empty message 0 on mHandler.
 * process() handles what 0 by hiding the loading view, sliding the main view in and attaching the
 * thumbnail grid, which marks the wallpaper in use. Tapping a thumbnail opens a full-size
 * ViewPager at that position with a set button. Setting one saves the index, moves the mark,
 * unregisters the back listeners and closes the settings view. The loader thread and onDestroy
 * share mWallpapers under its own lock.
 */
package com.pelneren.GameElf.Fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelneren.GameElf.Activity.MainActivity;
import com.pelneren.GameElf.Adapter.ListAdapter;
import com.pelneren.GameElf.Base.BaseFragment;
import com.pelneren.GameElf.Base.ViewInject;
import com.pelneren.GameElf.Manager.GElfSettings;
import com.pelneren.GameElf.Message.MessageProcessor;
import com.pelneren.GameElf.R;
import com.pelneren.GameElf.View.LoadingView;
import com.pelneren.GameElf.View.ScrollGridView;
import com.pelneren.GameElf.util.GElfLog;
import com.pelneren.GameElf.util.MyToast;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class ChangeWallPaperFragment extends BaseFragment implements
		AdapterView.OnItemClickListener, View.OnClickListener, OnBackKeyDownListener,
		MessageProcessor {

	final String TAG = "ChangeWallPaperFragment";

	@ViewInject(id = R.id.change_grid_view, itemClick = "onItemClick")
	ScrollGridView mGride;

	/** 点击此页，使此页消失 */
	@ViewInject(id = R.id.change_root_view, click = "onClick")
	View mRootView;

	@ViewInject(id = R.id.change_main_view)
	View mMainView;

	@ViewInject(id = R.id.change_wallpaper_pager)
	ViewPager mPager;

	@ViewInject(id = R.id.set_wallpaper, click = "onClick")
	TextView mSetBtn;

	/**
	 * Thumbnails in imgIds order, with null where one could not be made. The loader thread adds to
	 * it, and onDestroy recycles and clears it.
	 */
	ArrayList<Bitmap> mWallpapers = new ArrayList<Bitmap>();

	@ViewInject(id = R.id.change_wallpaper_loading_view)
	LoadingView loadingView;

	MyGridAdapter mGridAdapter;

	/** 当前正在使用的壁纸位置索引，默认从gelfsetting里取出来；设置之后更新该值 */
	int mCurUse = GElfSettings.getInstans().getBgImageIndex();
	/**
	 * Set by the loader thread. The pager's getCount reads its length, and the pager only exists
	 * after a grid click, which needs the grid adapter that is attached once loading is done.
	 */
	int[] imgIds;

	/**
	 * The parent is kept so that setting a wallpaper can unregister it as a back-key listener.
	 */
	public ChangeWallPaperFragment(SettingFragment parent) {
		mParent = parent;
	}

	/**
	 * An id of 0 yields null without decoding. Otherwise the raw resource is decoded and reduced
	 * to a 105x126 thumbnail, and the full bitmap is recycled. An OutOfMemoryError is printed and
	 * also yields null, which onDestroy skips.
	 */
	Bitmap getThumb(int id) {
		Bitmap result = null;
		if (id != 0)
			try {
				Drawable d = new BitmapDrawable(getResources()
						.openRawResource(id));
				Bitmap bitmap = ((BitmapDrawable) d).getBitmap();
				result = ThumbnailUtils.extractThumbnail(bitmap, 105, 126);
				bitmap.recycle();
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			}
		return result;
	}

	/**
	 * The fade keeps its end state through setFillAfter. When it ends, the pager and button are
	 * set to GONE and the pager's animation is cleared, so the next card_show starts from a normal
	 * state.
	 */
	void hideBigImageView() {
		if (getActivity() == null) {
			return;
		}
		Animation an = AnimationUtils.loadAnimation(getActivity(),
				R.anim.fade);
		an.setFillAfter(true);
		an.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				mPager.setVisibility(View.GONE);
				mSetBtn.setVisibility(View.GONE);
				mPager.clearAnimation();
			}
		});
		mPager.setAnimation(an);
		mPager.startAnimation(an);
		mSetBtn.startAnimation(an);
	}

	@Override
	public void initFragmentView(View view) {
		// Until message 0 arrives only the loading view shows; the grid container and pager stay
		// hidden.
		loadingView.startAnimation();
		loadingView.setVisibility(View.VISIBLE);
		mGride.setSelector(R.color.transparent);
		mPager.setVisibility(View.GONE);
		mMainView.setVisibility(View.GONE);
	}

	@Override
	public void onBackKeyDown() {
		// The fragment is removed by the "change_wallpaper" tag only in onAnimationEnd, so the
		// slide-out plays before the view goes.
		Animation animation = AnimationUtils.loadAnimation(this.getActivity(),
				R.anim.from_right_out);
		animation.setFillAfter(true);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {

				FragmentManager fm = getFragmentManager();
				FragmentTransaction ft = fm.beginTransaction();
				Fragment fragment = fm.findFragmentByTag("change_wallpaper");
				ft.remove(fragment);
				ft.commit();

			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationStart(Animation animation) {
			}
		});

		mMainView.startAnimation(animation);
	}

	@Override
	public void onClick(View v) {
		// setUsed gets the old mCurUse before it is overwritten, so it can clear the old mark and
		// show the new one. The pager listener kept in the button tag is unregistered with this
		// fragment and the parent, so no stale listener is left once the settings view closes.
		if (v == mSetBtn) {
			GElfSettings.getInstans().setBgImage(mPager.getCurrentItem());
			mGridAdapter.setUsed(mCurUse, mPager.getCurrentItem());
			mCurUse = mPager.getCurrentItem();

			MyToast.getToast(getActivity(),
					getString(R.string.set_wallpaper_success)).show();
			((MainActivity) getActivity())
					.removeBackKeyDownListener((OnBackKeyDownListener) mSetBtn
							.getTag());
			((MainActivity) getActivity()).removeBackKeyDownListener(this);
			onBackKeyDown();
			((MainActivity) getActivity()).removeBackKeyDownListener(mParent);
			((MainActivity) getActivity()).closeSettingView();
		} else if (v == mRootView) {
			((MainActivity) getActivity()).removeBackKeyDownListener(this);
			onBackKeyDown();
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The thumbnails are built off the main thread, one per id, each added under the list's
		// lock.
		new Thread() {
			public void run() {
				imgIds = GElfSettings.getInstans().getAllBgImageId();
				for (int i = 0; i < imgIds.length; i++) {
					Bitmap thumb = getThumb(imgIds[i]);
					// onDestroy recycles the list under the same lock
					synchronized (mWallpapers) {
						mWallpapers.add(thumb);
					}
				}
				mHandler.sendEmptyMessage(0);
			};
		}.start();

		setContentView(R.layout.change_wallpaper_view);
		((MainActivity) this.getActivity()).addBackKeyDownListener(this);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onDestroy() {
		GElfLog.logD(TAG, "onDestroy", " =>>>>>>>>>>>>>");
		// Holding the lock keeps the loader thread from adding while the list is recycled and
		// cleared.
		synchronized (mWallpapers) {

			for (Bitmap b : mWallpapers) {
				// a thumbnail that could not be made is null
				if (b != null) {
					b.recycle();
				}
			}
			mWallpapers.clear();
			System.gc();
		}
		// The pager's image views drop their bitmaps so they stop referring to recycled or large
		// images.
		if (imageViews != null) {
			for (int i = 0; i < imageViews.size(); i++) {
				ImageView v = imageViews.get(i);
				if (v != null) {
					v.setImageBitmap(null);
				}
			}
			imageViews.clear();
		}
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		showBIgImageView(position);
		// Each open of the pager registers a new back listener that only hides the pager. It is
		// kept in the button's tag so the set action can remove it.
		OnBackKeyDownListener l = new OnBackKeyDownListener() {
			@Override
			public void onBackKeyDown() {
				hideBigImageView();
			}
		};

		((MainActivity) getActivity()).addBackKeyDownListener(l);
		mSetBtn.setTag(l);

	}

	@Override
	public void process(Message msg) {

		switch (msg.what) {
		case 0:
			loadingView.endAnimation();
			loadingView.setVisibility(View.GONE);
			mMainView.setVisibility(View.VISIBLE);
			Animation animation = AnimationUtils.loadAnimation(
					this.getActivity(), R.anim.from_right_in);
			animation.setFillAfter(true);
			mMainView.startAnimation(animation);
			mGridAdapter = new MyGridAdapter(mWallpapers, getActivity(),
					R.layout.change_wallpaper_grid_item);
			mGride.setAdapter(mGridAdapter);
			break;

		default:
			break;
		}
	}

	void showBIgImageView(int position) {
		Animation an = AnimationUtils.loadAnimation(getActivity(),
				R.anim.card_show);
		an.setFillAfter(true);
		an.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				mPager.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				mSetBtn.setVisibility(View.VISIBLE);
				mPager.clearAnimation();
			}
		});
		// The pager adapter is built once, on the first tap; later taps only move to the tapped
		// position.
		if (mPagerAdapter == null) {
			mPagerAdapter = new MyPagerAdapter();
			mPager.setAdapter(mPagerAdapter);
		}

		mPager.setAnimation(an);
		mPager.startAnimation(an);
		mSetBtn.startAnimation(an);
		mPager.setCurrentItem(position);
	}

	class MyPagerAdapter extends PagerAdapter {

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The page's bitmap is cleared as it leaves the container.
			container.removeView((View) object);
			View layout = (View) object;
			ImageView image = (ImageView) layout.findViewById(R.id.guide_image);
			image.setImageBitmap(null);
			if (position < imageViews.size()) {
				imageViews.remove(position);
			}
		}

		@Override
		public int getCount() {
			return imgIds.length;
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View layout = getActivity()
					.getLayoutInflater().inflate(R.layout.guide_view, null);
			ImageView image = (ImageView) layout.findViewById(R.id.guide_image);
			// The thumbnail shows first, then the full-size image decoded from the raw resource
			// replaces it. Each view is kept in imageViews so onDestroy can clear it.
			image.setImageBitmap(mWallpapers.get(position));
			ImageView v = ((ImageView) layout.findViewById(R.id.guide_image));
			imageViews.add(v);
			try {

				InputStream is = getResources().openRawResource(
						imgIds[position]);
				Drawable drawable = new BitmapDrawable(is);
				v.setImageDrawable(drawable);
				container.addView(layout);
				is.close();
			} catch (Exception e) {

			}
			return layout;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

	}

	class MyGridAdapter extends ListAdapter<Bitmap> {

		Context mCtx;

		public MyGridAdapter(List<Bitmap> data, Context ctx, int layout) {
			super(data, ctx, layout);
			mCtx = ctx;
			// setUsed later reads getCacheViewList to reach the views of bound cells.
			this.setLocCache(true);
		}

		@Override
		public void initView(int position, View v) {
			// The card background is set only on first binding; a reused view just gets its image
			// and in-use mark rebound.
			if (v.getTag() == null) {
				Holder holder = new Holder();
				holder.image = (ImageView) v.findViewById(R.id.image);
				holder.image.setImageBitmap(mWallpapers.get(position));
				holder.image.setBackgroundResource(R.drawable.bg_card);
				holder.text = (TextView) v.findViewById(R.id.text);
				if (position == mCurUse) {
					holder.text.setVisibility(View.VISIBLE);
				} else {
					holder.text.setVisibility(View.INVISIBLE);
				}
				v.setTag(holder);
			} else {
				Holder holder = (Holder) v.getTag();
				holder.image = (ImageView) v.findViewById(R.id.image);
				holder.image.setImageBitmap(mWallpapers.get(position));
				holder.text = (TextView) v.findViewById(R.id.text);
				if (position == mCurUse) {
					holder.text.setVisibility(View.VISIBLE);
				} else {
					holder.text.setVisibility(View.INVISIBLE);
				}
			}
		}

		/**
		 * Positions 2 and 5 map to cached entries 2 and 5, and position 32 would map to entry 2.
		 * If either index is beyond the cache, nothing changes here, and initView draws the mark
		 * from mCurUse on the next bind.
		 */
		public void setUsed(int removePos, int addPos) {
			// cached item views are reused per 30 positions
			if (removePos % 30 < getCacheViewList().size()
					&& addPos % 30 < getCacheViewList().size()) {
				View remove = (View) getCacheViewList().get(removePos % 30);
				View add = (View) getCacheViewList().get(addPos % 30);
				Holder removeHolder = (Holder) remove.getTag();
				Holder addHolder = (Holder) add.getTag();
				removeHolder.text.setVisibility(View.GONE);
				addHolder.text.setVisibility(View.VISIBLE);
			}
		}

		class Holder extends BaseHolder {
			public ImageView image;
			public TextView text;
		}

	}

	/**
	 * Stays null until the first thumbnail tap.
	 */
	MyPagerAdapter mPagerAdapter;
	/**
	 * Filled by instantiateItem and emptied in onDestroy after the bitmaps are cleared.
	 */
	List<ImageView> imageViews = new ArrayList<ImageView>();
	SettingFragment mParent;

}
