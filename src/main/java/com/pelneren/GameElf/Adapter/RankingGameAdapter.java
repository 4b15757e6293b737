/*
 * Shows a ranking grid of AppRanking entries, each holding an App plus a ranking value printed
 * with a unit suffix. initView caches a cell's views in a Holder, and setViewParam fills them from
 * the entry's App under a lock on dataList. setDownloadState either shows a download button for an
 * idle app or a status label for the other states. Pressing the button queues the app with
 * AppManager after a delay and opens the game info screen on every ranked app. updateItme
 * refreshes the counts and state of one visible cell.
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
import com.pelneren.GameElf.Data.AppRanking;
import com.pelneren.GameElf.Data.AppStatus;
import com.pelneren.GameElf.Manager.AppManager;
import com.pelneren.GameElf.Manager.ClientManager;
import com.pelneren.GameElf.Manager.GElfSettings;
import com.pelneren.GameElf.R;
import com.pelneren.GameElf.util.GElfLog;

import java.util.ArrayList;
import java.util.List;

public class RankingGameAdapter extends ListAdapter<AppRanking> {

	private static final String TAG = "RankingGameAdapter";
	Context mCtx;
	/**
	 * Unit text appended after each ranking value: a value of 5 with unit U is shown as "5U".
	 */
	public String mUtil = "";// 排名数值后的单位
	/**
	 * Ranking name passed to the game info screen; setRinkingName can change it later.
	 */
	public String mRankingName = "";

	public RankingGameAdapter(List<AppRanking> list, Context ctx,
			int itemLayoutId, String util, String catName) {
		super(list, ctx, itemLayoutId);
		mCtx = ctx;
		mUtil = util;
		mRankingName = catName;
	}

	class Holder extends BaseHolder {
		ImageView app_intro_pic;
		ImageView app_download;
		TextView app_name;
		TextView app_ranking;
		TextView app_like_num;
		TextView app_unlike_num;
		TextView app_introduction;
		TextView app_state;
	}

	@Override
	public void initView(int pos, View convertView) {
		Holder holder;
		if (convertView.getTag() == null) {
			holder = new Holder();
			holder.app_intro_pic = (ImageView) convertView
					.findViewById(R.id.rinking_grid_item_img_icon);
			holder.app_download = (ImageView) convertView
					.findViewById(R.id.rinking_grid_item_download_btn);
			holder.app_name = (TextView) convertView
					.findViewById(R.id.ranking_grid_item_tv_app_name);
			holder.app_ranking = (TextView) convertView
					.findViewById(R.id.ranking_grid_item_tv_app_ranking);
			holder.app_introduction = (TextView) convertView
					.findViewById(R.id.rinking_grid_item_tv_app_introduct);
			holder.app_like_num = (TextView) convertView
					.findViewById(R.id.ranking_grid_item_tv_good_num);
			holder.app_unlike_num = (TextView) convertView
					.findViewById(R.id.ranking_grid_item_tv_bad_num);
			holder.app_state = (TextView) convertView
					.findViewById(R.id.rinking_grid_item_state);
			holder.position = pos;
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		setViewParam(holder, pos);
	}

	void setDownloadState(final App app, final Holder h, final int pos) {
		// An idle app shows the download button and hides the state label. Any other status hides
		// the button and shows installed, download finished, or, for any remaining status,
		// downloading.
		if (app.getStatus() == AppStatus.STATUS_IDLE) {
			h.app_download.setVisibility(View.VISIBLE);
			h.app_state.setVisibility(View.GONE);
			// The listener is bound on each draw, so a recycled cell uses its current pos. In the
			// non-idle branch the button is hidden, so an old listener cannot be tapped.
			h.app_download.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// pos is captured at bind time, so a list that has since shrunk makes the
					// click do nothing.
					if (pos >= dataList.size())
						return;
					// show game info activity
					final App app = dataList.get(pos).getApp();
					ArrayList<App> list = new ArrayList<App>();
					// Unwraps every ranking entry into its App, so the info screen receives plain
					// Apps in ranking order, and pos still selects the tapped one.
					for (int i = 0; i < dataList.size(); ++i) {
						list.add(dataList.get(i).getApp());
					}
					app.setDownloadType(GElfSettings.getInstans()
							.checkNetWorkType());
					// Queues the app with AppManager one second later on a separate thread; the
					// info screen opens at once.
					new Thread() {

						public void run() {
							try {
								sleep(1000);
							} catch (Exception e) {
							}
							AppManager.getInstance().addApp(app);
						};
					}.start();
					((MainActivity) mContext).showGameInfo(list, pos, false,
							"ranking",
							mRankingName);
				}
			});
		} else {
			h.app_download.setVisibility(View.GONE);
			h.app_state.setVisibility(View.VISIBLE);
			if (app.getStatus() == AppStatus.STATUS_INSTALLED) {
				h.app_state.setText("已安装");
			} else if (app.getStatus() == AppStatus.STATUS_DOWNLOADED) {
				h.app_state.setText("下载完成");
			} else {
				h.app_state.setText("下载中");
			}
		}
	}

	public void setRinkingName(String name) {
		this.mRankingName = name;
	}

	void setViewParam(Holder holder, int pos) {
		// Rejects -1 as well as indices past the end, logs the bad index, and leaves the cell as
		// it was.
		if (pos == -1 || pos >= dataList.size()) {
			GElfLog.logE(TAG, "setViewParam", "error: pos=" + pos
					+ " dataList.size=" + dataList.size());
			return;
		}
		synchronized (dataList) {
			App app = dataList.get(pos).getApp();
			ImageLoader.getInstance().displayImage(app.getIconUrl(),
					holder.app_intro_pic,
					ClientManager.getInstance().getIconDisplayOptions());
			holder.app_name.setText(app.getName());
			// The ranking text comes from the AppRanking wrapper, while every other field comes
			// from its App.
			holder.app_ranking.setText(dataList.get(pos).getRanking() + mUtil);
			holder.app_introduction.setText(app.getLabel());
			// Negative good and bad counts are shown as 0.
			holder.app_like_num.setText(""
					+ (app.getGood() < 0 ? 0 : app.getGood()));
			holder.app_unlike_num.setText(""
					+ (app.getBad() < 0 ? 0 : app.getBad()));

			setDownloadState(app, holder, pos);
		}
	}

	/**
	 * Redraws only the good and bad counts and the download state of one visible cell. Off-screen
	 * positions are skipped, and the child index is pos minus the first visible position.
	 */
	public void updateItme(GridView gv, int pos) {
		if (pos >= dataList.size()) {
			GElfLog.logE(TAG, "updateItemView", "error:position=" + pos);
			return;
		}

		// 更新页面
		int first = gv.getFirstVisiblePosition();
		if (pos - first >= 0 && pos - first < gv.getChildCount()) {
			View v = gv.getChildAt(pos - first);
			if (v == null) {
				return;
			}
			Holder h = (Holder) v.getTag();
			App app = dataList.get(pos).getApp();
			// 赞
			h.app_like_num.setText(""
					+ (app.getGood() < 0 ? 0 : app.getGood()));
			// 差
			h.app_unlike_num.setText(""
					+ (app.getBad() < 0 ? 0 : app.getBad()));

			setDownloadState(app, h, pos);
		}
	}

}
