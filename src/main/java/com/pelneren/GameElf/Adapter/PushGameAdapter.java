/*
 * Shows a grid of recommended games, each with a preview image, name, download count, good and bad
 * counts, a seen marker and a download control. initView caches a cell's views in a Holder and
 * fills them through setViewParam, which ends in setDownloadState. The public update methods
 * redraw only cells on screen, mapping a list index to a grid child by subtracting the first
 * visible position. A tap on the download area of an idle game queues the app with AppManager on a
 * background thread and opens the game info screen on the full list.
 */
package com.pelneren.GameElf.Adapter;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelneren.GameElf.Activity.MainActivity;
import com.pelneren.GameElf.Data.App;
import com.pelneren.GameElf.Data.AppStatus;
import com.pelneren.GameElf.Data.Snapshot;
import com.pelneren.GameElf.Manager.AppManager;
import com.pelneren.GameElf.Manager.ClientManager;
import com.pelneren.GameElf.Manager.GElfSettings;
import com.pelneren.GameElf.R;
import com.pelneren.GameElf.util.GElfLog;

import java.util.ArrayList;
import java.util.List;

public class PushGameAdapter extends ListAdapter<App> {

	Context mCtx;
	/**
	 * Category name passed to the game info screen when a download is started; setCatName can
	 * change it later.
	 */
	String mCatName = "";

	public PushGameAdapter(List<App> list, Context context, int itemLayoutId,
			String name) {
		super(list, context, itemLayoutId);
		mCtx = context;
		mCatName = name;
	}

	class Holder extends BaseHolder {
		ImageView app_intro_pic;
		ImageView app_yiyue;
		ImageView app_download;
		View app_download_area;
		TextView app_name;
		TextView app_size;
		TextView app_like_num;
		TextView app_unlike_num;
		TextView app_introduction;
		TextView app_downlaod_txt;
	}

	@Override
	public void initView(int pos, View convertView) {
		Holder holder;
		if (convertView.getTag() == null) {
			holder = new Holder();
			holder.app_intro_pic = (ImageView) convertView
					.findViewById(R.id.app_grid_item_img_icon);
			holder.app_yiyue = (ImageView) convertView
					.findViewById(R.id.app_yiyue);
			holder.app_download = (ImageView) convertView
					.findViewById(R.id.app_grid_item_img_download);
			holder.app_name = (TextView) convertView
					.findViewById(R.id.app_grid_item_tv_app_name);
			holder.app_size = (TextView) convertView
					.findViewById(R.id.app_grid_item_tv_app_size);
			holder.app_introduction = (TextView) convertView
					.findViewById(R.id.app_grid_item_tv_app_introduct);
			holder.app_like_num = (TextView) convertView
					.findViewById(R.id.app_grid_item_tv_good_num);
			holder.app_unlike_num = (TextView) convertView
					.findViewById(R.id.app_grid_item_tv_bad_num);
			holder.app_downlaod_txt = (TextView) convertView
					.findViewById(R.id.app_grid_item_download_text);
			holder.app_download_area = convertView
					.findViewById(R.id.app_grid_item_download_area);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		setViewParam(holder, pos);
	}

	public void setCatName(String name) {
		this.mCatName = name;
	}

	/**
	 * Draws the download control for one of four cases: idle, installed, downloaded, or any other
	 * status, which is shown as downloading. Only the idle case installs a touch listener. The
	 * other cases remove it, so a recycled cell that once showed an idle game does not keep
	 * starting downloads.
	 */
	void setDownloadState(final App app, final Holder h, final int pos) {
		if (app.getStatus() == AppStatus.STATUS_IDLE) {
			h.app_downlaod_txt.setText("下载");
			h.app_download.setVisibility(View.VISIBLE);
			h.app_download_area.setClickable(true);
			h.app_download_area.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// pos is captured when the listener is bound; if the list has since shrunk,
					// the touch is ignored.
					if (pos >= dataList.size()) {
						return false;
					}
					// Consuming ACTION_DOWN is needed to receive the matching ACTION_UP; meanwhile
					// the icon is shown pressed.
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						h.app_download.setPressed(true);
						return true;
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						h.app_download.setPressed(false);
						// show game info activity
						final App app = dataList.get(pos);
						// A copy of the whole list is handed to the info screen together with pos,
						// which is the index to show.
						ArrayList<App> list = new ArrayList<App>();
						list.addAll(dataList);
						// The network type is checked before queuing, and the app records it as
						// its download type.
						app.setDownloadType(GElfSettings.getInstans()
								.checkNetWorkType());
						// The app is added to AppManager after a one-second delay on its own
						// thread, while the info screen is opened immediately on the UI thread.
						new Thread() {

							public void run() {
								try {
									sleep(1000);
								} catch (Exception e) {
								}
								AppManager.getInstance().addApp(app);
							};
						}.start();
						((MainActivity) mContext)
								.showGameInfo(
										list,
										pos,
										false,
										"ranking",
										mCatName);
						return true;
					} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
						// a scroll takes the touch over
						h.app_download.setPressed(false);
					}
					// Returning false for cancel and other events lets the grid handle scrolling.
					return false;
				}
			});

		} else if (app.getStatus() == AppStatus.STATUS_INSTALLED) {
			h.app_downlaod_txt.setText("已安装");
			h.app_download.setVisibility(View.GONE);
			h.app_download_area.setClickable(false);
			h.app_download_area.setOnTouchListener(null);
		} else if (app.getStatus() == AppStatus.STATUS_DOWNLOADED) {
			h.app_downlaod_txt.setText("下载完成");
			h.app_download.setVisibility(View.GONE);
			h.app_download_area.setClickable(false);
			h.app_download_area.setOnTouchListener(null);
		} else {
			h.app_downlaod_txt.setText("下载中");
			h.app_download.setVisibility(View.GONE);
			h.app_download_area.setClickable(false);
			h.app_download_area.setOnTouchListener(null);
		}
	}

	/**
	 * Fills every view of a cell from dataList[pos]. An index at or beyond the list size draws
	 * nothing.
	 */
	void setViewParam(Holder holder, int pos) {
		if (pos >= dataList.size()) {
			return;
		}
		App app = dataList.get(pos);
		GElfLog.logD(tag, "setViewParam", "pos = " + pos + "app name="
				+ app.getName());

		// 加载图片
		String url = "";
		// The preview uses the first snapshot's image. With no snapshots, or a null first entry,
		// url keeps its initial value.
		ArrayList<Snapshot> sslist = app.getSnapshots();
		if (sslist != null && sslist.size() > 0) {
			Snapshot ss = app.getSnapshots().get(0);
			if (ss != null) {
				url = ss.getImage();
			}
		}
		ImageLoader.getInstance().displayImage(url, holder.app_intro_pic,
				ClientManager.getInstance().getImageDisplayOptions());

		// 标题
		holder.app_name.setText(app.getName());

		// 下载次数
		long download_times = app.getDownloadTimes();
		// Counts above 10000 are shown in units of 10000 with the larger unit string, using
		// integer division: 25000 becomes "2" followed by that string. Exactly 10000 stays "10000"
		// with the plain unit.
		if (download_times > 10000) {
			holder.app_size.setText(download_times / 10000
					+ mContext.getResources().getString(
							R.string.download_time_big));
		} else {
			holder.app_size.setText(download_times
					+ mContext.getResources().getString(R.string.download_time));
		}

		// 推荐语
		holder.app_introduction.setText(app.getLabel());
		// 赞
		holder.app_like_num.setText(""
				+ (app.getGood() < 0 ? 0 : app.getGood()));
		// 差
		holder.app_unlike_num.setText(""
				+ (app.getBad() < 0 ? 0 : app.getBad()));

		// 已阅
		if (AppManager.getInstance().isAppSee(app.getId())) {
			holder.app_yiyue.setVisibility(View.VISIBLE);
		} else {
			holder.app_yiyue.setVisibility(View.GONE);
		}

		// The download state is drawn last, and it also rebinds or clears the touch listener for
		// this cell.
		setDownloadState(app, holder, pos);
	}

	/**
	 * Redraws only the download controls of every visible cell. Child index i - first matches list
	 * index i, and the loop stops at the last visible item or at the first missing child.
	 */
	public void updateDownloadState(GridView gv) {
		int first = gv.getFirstVisiblePosition();
		int last = gv.getLastVisiblePosition();
		int i = first;
		View v;
		// 子视图下标相对于第一个可见项
		while (i <= last && (v = gv.getChildAt(i - first)) != null) {
			Holder h = (Holder) v.getTag();
			setDownloadState(dataList.get(i), h, i);
			i++;
		}
	}

	/**
	 * Redraws the download count, the good and bad counts, and the download state of one visible
	 * cell; the image, name and introduction are left as they are.
	 */
	public void updateItme(int pos, GridView gv) {
		if (pos >= dataList.size()) {
			return;
		}

		int first = gv.getFirstVisiblePosition();
		if (pos - first >= 0 && pos - first < gv.getChildCount()) {
			View v = gv.getChildAt(pos - first);
			if (v == null) {
				return;
			}
			Holder h = (Holder) v.getTag();
			GElfLog.logD(tag, "updateItme", "pos=" + pos + "h.pos=" + h.position);
			// 显示下载次数
			App app = dataList.get(pos);

			long download_times = app.getDownloadTimes();
			if (download_times > 10000) {
				h.app_size.setText(download_times / 10000
						+ mContext.getResources().getString(
								R.string.download_time_big));
			} else {
				h.app_size
						.setText(download_times
								+ mContext.getResources().getString(
										R.string.download_time));
			}

			// 赞
			h.app_like_num.setText(""
					+ (app.getGood() < 0 ? 0 : app.getGood()));
			// 差
			h.app_unlike_num.setText(""
					+ (app.getBad() < 0 ? 0 : app.getBad()));

			setDownloadState(app, h, pos);
		}
	}

	// 更新应用已阅状态
	public void updateSeeState(int pos, GridView gv) {
		// Refreshes only the seen marker of one visible cell, for when AppManager's seen state for
		// that app changes.
		if (pos >= dataList.size()) {
			return;
		}

		int first = gv.getFirstVisiblePosition();
		if (pos - first >= 0 && pos - first < gv.getChildCount()) {
			View v = gv.getChildAt(pos - first);
			if (v == null) {
				return;
			}
			Holder h = (Holder) v.getTag();
			App app = dataList.get(pos);

			// 已阅
			if (AppManager.getInstance().isAppSee(app.getId())) {
				h.app_yiyue.setVisibility(View.VISIBLE);
			} else {
				h.app_yiyue.setVisibility(View.GONE);
			}
		}
	}

}
