/*
 * Shows the user's own games in a grid and can refresh a single cell after an app's state changes.
 * Alongside the inherited list, listMap keeps a map from each app id to its index, which
 * setDataList rebuilds. updateItme uses that map to find the index for an incoming App, stores the
 * App in the list, and redraws the cell only if it is on screen. Both initView and updateItme draw
 * a cell through setAppInfo, so the two paths always render an item the same way.
 */
package com.pelneren.GameElf.Adapter;

import android.content.Context;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelneren.GameElf.Activity.MainActivity;
import com.pelneren.GameElf.Data.App;
import com.pelneren.GameElf.Data.AppStatus;
import com.pelneren.GameElf.Manager.ClientManager;
import com.pelneren.GameElf.R;
import com.pelneren.GameElf.View.CustomIcon;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyGameAdapter extends ListAdapter<App> {

	/**
	 * Maps an app id to its index in dataList, stored as an Integer; when ids repeat, the last
	 * index wins because put overwrites. Guarded by synchronizing on the map itself.
	 */
	Map<String, Object> listMap = new HashMap<String, Object>();
	Context mCtx;

	public MyGameAdapter(List<App> list, Context ctx, int itemLayoutId) {
		super(list, ctx, itemLayoutId);
		// Runs the overriding setDataList on the list the superclass stored, so listMap is built
		// from the start and not only after a later reload.
		setDataList(getDataList());
		mCtx = ctx;
	}

	/**
	 * Writes one App into a cell's views. A game that is not installed is drawn dimmed at alpha
	 * 110 with a status label: the install text when it is downloaded, otherwise the downloading
	 * text. An installed game has full alpha and no label. The update flag shows only when an
	 * update is needed and the game is installed.
	 */
	void setAppInfo(Holder h, App removeApp) {

		// 加载图标
		ImageLoader.getInstance().displayImage(removeApp.getIconUrl(), h.icon,
				ClientManager.getInstance().getIconDisplayOptions());

		h.title.setText(removeApp.getName());

		// 设置下载状态显示
		if (removeApp.getStatus() != AppStatus.STATUS_INSTALLED) {
			h.icon.setAlpha(110);
			h.status.setVisibility(View.VISIBLE);
			if (removeApp.getStatus() == AppStatus.STATUS_DOWNLOADED){
				h.status.setText(mContext
						.getString(R.string.my_game_state_install));
			}
			else{
				h.status
						.setText(mContext
								.getString(R.string.my_game_state_downloading));
			}
		} else {
			h.status.setVisibility(View.GONE);
			h.icon.setAlpha(255);
		}

		// 是否需要更新
		if (removeApp.isNeedUpdate()
				&& removeApp.getStatus() == AppStatus.STATUS_INSTALLED) {
			h.updateFlag.setVisibility(View.VISIBLE);
		} else {
			h.updateFlag.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void initView(final int pos, View convertView) {
		App removeApp = dataList.get(pos);
		final Holder h;
		// A fresh convertView has no tag, so its child views are looked up once and cached in a
		// Holder; a recycled view reuses the cached Holder.
		if (convertView.getTag() == null) {
			h = new Holder();
			h.icon = (CustomIcon) convertView.findViewById(R.id.my_game_item_icon);
			h.title = (TextView) convertView.findViewById(R.id.my_game_item_text);
			h.status = (TextView) convertView.findViewById(R.id.my_game_item_statsus);
			h.updateFlag = (ImageView) convertView.findViewById(R.id.my_game_item_update_flag);
			//粗体
			h.status.getPaint().setFakeBoldText(true);
			convertView.setTag(h);
		} else {
			h = (Holder) convertView.getTag();
		}
		
		// The listener is set again on every bind, so a recycled view opens the game at this pos
		// rather than the one it showed before. The game is passed as a one-item list with index
		// 0.
		h.updateFlag.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ArrayList<App> list = new ArrayList<App>();
				list.add(dataList.get(pos));
				((MainActivity)mCtx).showGameInfo(list, 0, true,
						"mygame", "我的游戏");
			}
		});
		setAppInfo(h, removeApp);
	}

	class Holder extends BaseHolder {
		CustomIcon icon;
		TextView title;
		TextView status;
		ImageView updateFlag;
	}

	/**
	 * Replaces the list and rebuilds the id-to-index map under its lock. For example, ids [a, b,
	 * c] map to a→0, b→1, c→2.
	 */
	public void setDataList(List<App> list) {
		super.setDataList(list);
		synchronized (listMap) {
			listMap.clear();
			int pos = 0;
			for (App r : list) {
				listMap.put(r.getId(), pos++);
			}
		}
	}

	/**
	 * 更新item
	 * 
	 * @param gv
	 * @param app
	 */
	public void updateItme(GridView gv, App app) {
		if (app == null){
			return;
		}
		int pos;
		// The lookup, the replacement in dataList and the redraw all happen under the map lock, so
		// setDataList cannot change the indices partway through.
		synchronized (listMap) {
			if (!listMap.containsKey(app.getId())) {
				return;
			}
			pos = (Integer) listMap.get(app.getId());
			if (pos >= dataList.size()) {
				return;
			}
			// 更新app及页面
			dataList.set(pos, app);
			int first = gv.getFirstVisiblePosition();
			// Grid children are indexed from the first visible item. With first = 6 and pos = 8,
			// the cell is child 2. Any pos outside that window is off screen and is left alone,
			// and it is drawn from the updated list when it scrolls back.
			if (pos - first >= 0 && pos - first < gv.getChildCount()) {
				App removeApp = dataList.get(pos);
				View v = gv.getChildAt(pos - first);
				if (v != null) {
					setAppInfo((Holder)v.getTag(), removeApp);
				}
			}
		}
	}
}
