/*
 * Shows either a grid of categories or a grid of rankings, chosen by the flag given to the
 * constructor, and remembers which cell the user picks. onCreate fills the list for that mode
 * through initData, and initFragmentView binds the same list to an adapter. A click stores the
 * chosen id and name and asks MainActivity to close the category menu. onDestroy reports the last
 * choice to the registered listener. Both lists are padded with empty items, which the adapters
 * hide and clicks ignore.
 */
package com.pelneren.GameElf.Fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelneren.GameElf.Activity.MainActivity;
import com.pelneren.GameElf.Adapter.ListAdapter;
import com.pelneren.GameElf.Base.BaseFragment;
import com.pelneren.GameElf.Base.ViewInject;
import com.pelneren.GameElf.Data.CategoryBean;
import com.pelneren.GameElf.Data.Ranking;
import com.pelneren.GameElf.Manager.CategoryManager;
import com.pelneren.GameElf.Manager.ClientManager;
import com.pelneren.GameElf.Manager.DataManager;
import com.pelneren.GameElf.R;
import com.pelneren.GameElf.util.GElfLog;

import java.util.ArrayList;
import java.util.List;

public class CategoryFragment extends BaseFragment implements
		AdapterView.OnItemClickListener {
	final String TAG = "CategoryFragment";
	CategoryAdapter mCategoryAdapter;
	RankingAdapter mRankingAdapter;
	/** grid View的gridSelector要用transparent图片去掉 */
	@ViewInject(id = R.id.grade_grid_view, itemClick = "onItemClick")
	GridView mGridView;
	/**
	 * Owned by the fragment and passed to RankingAdapter, whose initView reads this field directly
	 * rather than the list it was given.
	 */
	ArrayList<Ranking> mRankList = new ArrayList<Ranking>();
	/**
	 * Same list object that CategoryAdapter is built on; initView indexes this field by grid
	 * position.
	 */
	ArrayList<CategoryBean> mCategoryList = new ArrayList<CategoryBean>();
	public static final int FLAG_RANKING = 1;
	public static final int FLAG_GRADE = 2;
	/**
	 * Only FLAG_GRADE and FLAG_RANKING lead to any data or adapter; any other value leaves the
	 * grid empty.
	 */
	int mFlag;
	public static final int DEFALUT_CATEGORY_ID = 0;
	OnSelectCategoryListener mListener;
	/**
	 * -1 and the empty name mean nothing was picked; onDestroy passes them on unchanged in that
	 * case.
	 */
	long mSelectId = -1;
	String mSelectName = "";
	String mDefaultName = "默认";
	/**
	 * The default name labels the first cell of the category grid, whose id is
	 * DEFALUT_CATEGORY_ID.
	 */
	public CategoryFragment(int flag,String defaultCategoryName) {
		mFlag = flag;
		mDefaultName = defaultCategoryName;
	}

	/**
	 * Clearing first means a repeated call rebuilds the list instead of appending. In grade mode
	 * the default item goes first, then the manager's categories, then the 摇一摇 item with id -2.
	 * Those two extra items store a drawable resource id as text in the icon URL, so the URL is
	 * non-empty and their cells stay visible.
	 */
	void initData() {
		if (mFlag == FLAG_GRADE) {
			mCategoryList.clear();
			// default category,the grid first item;
			CategoryBean cb = new CategoryBean();
			cb.setCategory_icon_url(String.valueOf(R.drawable.icon_tag_moren));
			cb.setCategory_id(DEFALUT_CATEGORY_ID);
			cb.setCategory_name(mDefaultName);
			mCategoryList.add(cb);
			mCategoryList.addAll(CategoryManager.getInstance()
					.getArrayCategory());
			CategoryBean yaoBean = new CategoryBean();
			yaoBean.setCategory_icon_url(String.valueOf(R.drawable.yaoyao));
			yaoBean.setCategory_name("摇一摇");
			yaoBean.setCategory_id(-2);
			mCategoryList.add(yaoBean);
			// Padding gives at least 12 cells, and above 12 a multiple of four. With 3 categories
			// there are 5 items, so 7 empty ones make 12. With 14 items, 14 % 4 = 2, so 2 are
			// added to reach 16. Exactly 12, or a multiple of four, is left as is.
			int size = mCategoryList.size();
			int mod = 12 - size;
			if (mCategoryList.size() < 12) {
				// pad with empty items up to 12
				for (int i = 0; i < mod; i++) {
					mCategoryList.add(new CategoryBean());
				}
			} else if (mCategoryList.size() > 12) {
				int a = mCategoryList.size() % 4;
				if(a > 0){
					int addSize = 4 - mCategoryList.size() % 4;
					for(int i = 0; i < addSize; i++){
						mCategoryList.add(new CategoryBean());
					}
				}
			}
		} else if (mFlag == FLAG_RANKING) {
			// Rankings follow the same padding rule: 13 entries get 3 empty ones to make 16.
			mRankList.clear();
			mRankList.addAll(DataManager.getInstance().getRankingList());
			GElfLog.logI(TAG, "initData", "ranking list size :"
					+ mRankList.size());
			int size = mRankList.size();

			int mod = 12 - size;
			if (mRankList.size() < 12) {
				// pad with empty items up to 12
				for (int i = 0; i < mod; i++) {
					mRankList.add(new Ranking());
				}
			} else if (mRankList.size() > 12) {
				int a = mRankList.size() % 4;
				if(a > 0){
					int addSize = 4 - mRankList.size() % 4;
					for(int i = 0; i < addSize; i++){
						mRankList.add(new Ranking());
					}
				}
			}
		}
	}

	/**
	 * The listener is only called from onDestroy, so it learns the choice once the fragment goes
	 * away.
	 */
	public void setOnSelecterListener(OnSelectCategoryListener l) {
		mListener = l;
	}

	@Override
	public void process(Message msg) {

	}

	@Override
	public void initFragmentView(View view) {
		// The transparent selector hides the grid's press highlight on these cells.
		if (mFlag == FLAG_GRADE) {
			mCategoryAdapter = new CategoryAdapter(mCategoryList,
					getActivity(), R.layout.grade_grideview_item);
			mGridView.setAdapter(mCategoryAdapter);
			mGridView.setSelector(R.color.transparent);
		} else if (mFlag == FLAG_RANKING) {
			mRankingAdapter = new RankingAdapter(mRankList, getActivity(),
					R.layout.grade_grideview_item);
			mGridView.setAdapter(mRankingAdapter);
			mGridView.setSelector(R.color.transparent);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initData();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout id is set before super.onCreateView, which returns the view for this
		// fragment.
		setContentView(R.layout.grade_grideview);
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onDestroy() {
		// This reports whatever was stored by the last accepted click, or -1 and "" if there was
		// none.
		if (mListener != null) {
			mListener.onSelectedCategory(mSelectId, mSelectName);
		}
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position,
			long id) {
		if (mFlag == FLAG_GRADE) {
			// Position indexes the padded list directly, because the adapter shows exactly its
			// items in order.
			CategoryBean cb = mCategoryList.get(position);
			// Padding items have no icon and are hidden. A click on one is ignored, as for the
			// rankings below.
			if (cb.getCategory_icon_url() == null || cb.getCategory_icon_url().length() < 1) {
				return;
			}
			mSelectId = cb.getCategory_id();
			mSelectName = cb.getCategory_name();
		} else if (mFlag == FLAG_RANKING) {
			Ranking r = mRankList.get(position);
			if (r.getIcon().length() < 1){
				return;
			}
			mSelectId = r.getId();
			mSelectName = r.getName();
		}
		((MainActivity) getActivity()).closeCategoryMenu(false);
	}

	class CategoryAdapter extends ListAdapter<CategoryBean> {
		Context mCtx;

		public CategoryAdapter(List<CategoryBean> data, Context ctx, int layout) {
			super(data, ctx, layout);
			mCtx = ctx;
		}

		@Override
		public void initView(int position, View v) {
			// A view's Holder is kept in its tag, so the child lookups run only when the view is
			// first bound.
			CategoryBean cb = mCategoryList.get(position);
			Holder holder = null;
			if (v.getTag() == null) {
				holder = new Holder();
				holder.icon = (ImageView) v.findViewById(R.id.grade_grideview_item_imageview);
				holder.title = (TextView) v.findViewById(R.id.grade_grideview_item_textview);
				v.setTag(holder);
			} else {
				holder = (Holder) v.getTag();
			}
			if (cb.getCategory_icon_url() == null
					|| cb.getCategory_icon_url().length() < 1) {
				holder.icon.setVisibility(View.INVISIBLE);
				holder.title.setVisibility(View.INVISIBLE);
			} else {
				holder.icon.setVisibility(View.VISIBLE);
				holder.title.setVisibility(View.VISIBLE);
			}
			// Position 0 (the default item) and id -2 (摇一摇) hold a resource id instead of a URL,
			// so they are drawn from local drawables. This test relies on the default item staying
			// at index 0.
			if(position != DEFALUT_CATEGORY_ID && cb.getCategory_id() != -2){
				ImageLoader.getInstance().displayImage(
						cb.getCategory_icon_url(), holder.icon,
						ClientManager.getInstance().getIconDisplayOptions());
			}else{
				int id=position == DEFALUT_CATEGORY_ID?R.drawable.icon_tag_moren:R.drawable.yaoyao;
				holder.icon.setImageResource(id);
			}
			holder.title.setText(cb.getCategory_name());
		}

		class Holder extends BaseHolder {
			ImageView icon;
			TextView title;
		}
	}

	class RankingAdapter extends ListAdapter<Ranking> {
		Context mCtx;

		public RankingAdapter(List<Ranking> data, Context ctx, int layout) {
			super(data, ctx, layout);
			mCtx = ctx;
		}

		@Override
		public void initView(int position, View v) {
			Ranking cb = mRankList.get(position);
			Holder holder = null;
			if (v.getTag() == null) {
				holder = new Holder();
				holder.icon = (ImageView) v.findViewById(R.id.grade_grideview_item_imageview);
				holder.title = (TextView) v.findViewById(R.id.grade_grideview_item_textview);
				v.setTag(holder);
			} else {
				holder = (Holder) v.getTag();
			}
			if (cb.getIcon() == null || cb.getIcon().length() < 1) {
				holder.icon.setVisibility(View.INVISIBLE);
				holder.title.setVisibility(View.INVISIBLE);
			} else {
				holder.icon.setVisibility(View.VISIBLE);
				holder.title.setVisibility(View.VISIBLE);
			}
			ImageLoader.getInstance().displayImage(cb.getIcon(), holder.icon,
					ClientManager.getInstance().getIconDisplayOptions());
			holder.title.setText(cb.getName());
		}

		class Holder extends BaseHolder {
			ImageView icon;
			TextView title;
		}
	}

}
