/*
 * Shows a grid of tribes, each cell with an image and a name, and routes a tap on a cell to either
 * a web page or the tribe's own view. initView caches a cell's views in a Holder, and
 * setViewParams draws it through loadViewImage. loadViewImage stores the TribeBean as the tag on
 * the touch target, and the touch listener reads it back and passes it to onItemClick. onItemClick
 * expects the context to be a MainActivity and the fragment to be a TribeFragment, because it
 * casts both.
 */
package com.pelneren.GameElf.Adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelneren.GameElf.ActionLog.ActionLog;
import com.pelneren.GameElf.Activity.MainActivity;
import com.pelneren.GameElf.Activity.WebViewActivity;
import com.pelneren.GameElf.Data.App;
import com.pelneren.GameElf.Data.TribeBean;
import com.pelneren.GameElf.Fragment.TribeFragment;
import com.pelneren.GameElf.Manager.ClientManager;
import com.pelneren.GameElf.Manager.TribeManager;
import com.pelneren.GameElf.R;

import java.util.List;

public class TirbeAdapter extends ListAdapter<TribeBean> {

	Context mCtx;
	/**
	 * The fragment is registered with MainActivity as a back-key listener when a tribe's own view
	 * is opened.
	 */
	Fragment mFragment;

	public TirbeAdapter(List<TribeBean> list, Context ctx, Fragment fragment,
			int itemLayoutId) {
		super(list, ctx, itemLayoutId);
		mCtx = ctx;
		mFragment = fragment;
	}

	class Holder extends BaseHolder {
		ImageView tribe_intro_pic_1;
		RelativeLayout tribe_intro_ff_1;
		TextView tribe_intro_tv_1;
		View tribe_intro_view_1;
	}

	/**
	 * For a null bean the container is made INVISIBLE, so it keeps its space in the layout.
	 * Otherwise the image comes from the first app of the tribe when isFromApp is true, or from
	 * the tribe's icon URL when it is false. If isFromApp is true and the tribe has no apps, no
	 * image is requested.
	 */
	private void loadViewImage(TribeBean b, ImageView iv,
			RelativeLayout rl, View v, boolean isFromApp) {
		if (b == null) {
			rl.setVisibility(View.INVISIBLE);
		} else {
			if (isFromApp){
				List<App> appList = TribeManager.getInstance().getAppByTribe(b.getTribe_id());
				if (appList.size() > 0){	
					ImageLoader.getInstance().displayImage(
							appList.get(0).getIconUrl(), iv,
							ClientManager.getInstance().getImageDisplayOptions());
				}
			}
			else{
				ImageLoader.getInstance().displayImage(
						b.getTribe_icon_url(), iv,
						ClientManager.getInstance().getImageDisplayOptions());
			}
			// The bean is stored on the view rather than captured in the listener, so a recycled
			// view opens whichever tribe it was last bound to.
			v.setTag(b);
			v.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Opens the tribe when the finger is released. Returning false leaves the
					// event to other handlers, such as grid scrolling.
					if (event.getAction() == MotionEvent.ACTION_UP) {
						onItemClick((TribeBean) v.getTag());
					}
					return false;
				}
			});
		}
	}

	@Override
	public void initView(int pos, View convertView) {
		Holder holder;
		if (convertView.getTag() == null) {
			holder = new Holder();
			holder.tribe_intro_pic_1 = (ImageView) convertView
					.findViewById(R.id.tribe_grideview_item_imageview);
			holder.tribe_intro_ff_1 = (RelativeLayout) convertView
					.findViewById(R.id.tribe_grideview_item_fl);
			holder.tribe_intro_tv_1 = (TextView) convertView
					.findViewById(R.id.tribe_grideview_item_textview);
			holder.tribe_intro_view_1 = convertView
					.findViewById(R.id.tribe_grideview_item_view);
			holder.position = pos;
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		setViewParams(holder, pos);
	}

	public void onItemClick(TribeBean b) {
		if (b == null)
			return;
		String url = b.getTribe_introduction().trim();
		// 统计
		ActionLog.getInstance().intoTribe(b.getTribe_name());

		// 跳转
		if (url.startsWith("http://")) {
			Intent i = new Intent(mCtx, WebViewActivity.class);
			i.putExtra("url", url);
			mCtx.startActivity(i);
		} else {
			((MainActivity) mCtx).showSignalTribeView(b);
			((MainActivity) mCtx).addBackKeyDownListener((TribeFragment) mFragment);

		}
	}

	void setViewParams(Holder holder, int pos) {
		TribeBean b = dataList.get(pos);
		// Grid cells always pass false, so they use the tribe's own icon URL.
		loadViewImage(b, holder.tribe_intro_pic_1, holder.tribe_intro_ff_1,
				holder.tribe_intro_view_1, false);
		holder.tribe_intro_tv_1.setText(b.getTribe_name());
	}

	/**
	 * Rebinds the whole cell for pos when it is on screen, using child index pos minus the first
	 * visible position.
	 */
	public void updateItme(int pos, GridView gv) {
		if (pos >= dataList.size()) {
			return;
		}

		int first = gv.getFirstVisiblePosition();
		if (pos - first >= 0 && pos - first < gv.getChildCount()) {
			View v = gv.getChildAt(pos - first);
			Holder h = (Holder) v.getTag();
			setViewParams(h, pos);
		}
	}
}
