/*
 * Binds the rows of a download list, showing each App's name, progress, size, status text,
 * estimated time left and speed, and turns clicks on a row's status button into download state
 * changes. initView builds or reuses a DownloadHolder and tags both row buttons with the App.
 * setItem then works out progress from the partial file on disk, and setItemInfo picks the button
 * image, text and visibility from the status. A status-button click first goes through
 * downloadFragment.checkNetwork, whose callback runs onClickStatusIcon; that method changes the
 * status, calls DownloadManager, saves through AppManager and redraws the row. updateItemView
 * redraws a single visible row when a download reports progress.
 */
package com.pelneren.GameElf.Adapter;

import android.content.Context;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelneren.GameElf.Data.App;
import com.pelneren.GameElf.Data.AppStatus;
import com.pelneren.GameElf.Fragment.DownloadFragment;
import com.pelneren.GameElf.Fragment.DownloadHolder;
import com.pelneren.GameElf.Fragment.INetworkSelectListener;
import com.pelneren.GameElf.Manager.AppManager;
import com.pelneren.GameElf.Manager.ClientManager;
import com.pelneren.GameElf.Manager.DownloadManager;
import com.pelneren.GameElf.R;
import com.pelneren.GameElf.Service.GameElfService;
import com.pelneren.GameElf.util.BackGroundSelector;
import com.pelneren.GameElf.util.GElfLog;
import com.pelneren.io.FileHelper;
import com.pelneren.util.StringHelper;

import java.util.List;

public class DownloadAdapter extends ListAdapter<App> {

    /**
     * Position of the one row whose download_tips view initView shows; -1 means no row shows it.
     */
    public int download_tips_open_position = -1;
    public View download_tips_view = null;

    /**
     * Receives status-button clicks through checkNetwork, and delete clicks through
     * removeDelStatus.
     */
    DownloadFragment downloadFragment;

    public DownloadAdapter(List<App> dataList, Context context, int layout_ID, DownloadFragment fragment) {
        super(dataList, context, layout_ID);
        downloadFragment = fragment;
    }

    private static final String TAG = "DownloadAdapter";

    // 点击图标的逻辑处理
    private void onClickStatusIcon(DownloadHolder holder, View view) {
        // holder相当于当前项,view的tag中绑定的是app
        App refreshApp;
        // The App that initView put on the clicked icon's tag, so the click works on the row's
        // current App even when the view is reused.
        refreshApp = (App) view.getTag();

        // 根据app状态进行相应的处理
        AppStatus theStatus = refreshApp.getStatus();
        // DOWNLOADED installs; WAITING becomes DOWNLOADING and goes to the head of the queue;
        // DOWNLOADING becomes PAUSED and its task is removed; FAILED and PAUSED go back to WAITING
        // through addNewTask. Every other status, such as INSTALLED, falls to default and changes
        // nothing here.
        switch (theStatus) {
            case STATUS_DOWNLOADED:
                // 调用安装接口
                GElfLog.logI("DownloadAdapter", "onClick", "调用安装接口");
                AppManager.getInstance().installApp(mContext, refreshApp);
                break;
            case STATUS_DOWNLOAD_WAITING:
                // 开始下载
                refreshApp.setStatus(AppStatus.STATUS_DOWNLOADING);
                GElfLog.logI("DownloadAdapter", "onClick", "将任务插入到队头,开始下载");
                // 加入到队头；
                DownloadManager.getInstance().insertToHead(refreshApp, null);
                break;
            case STATUS_DOWNLOADING:
                refreshApp.setStatus(AppStatus.STATUS_DOWNLOAD_PAUSED);
                GElfLog.logI("DownloadAdapter", "onClick", "任务暂停，移除下载队列");
                DownloadManager.getInstance().delTask(refreshApp);
                break;
            case STATUS_DOWNLOAD_FAILED:
                // 重新进入下载队列
                refreshApp.setStatus(AppStatus.STATUS_DOWNLOAD_WAITING);
                GElfLog.logI("DownloadAdapter", "onClick", "重新加入下载队列");
                DownloadManager.getInstance().addNewTask(refreshApp, false);
                break;
            case STATUS_DOWNLOAD_PAUSED:
                // 重新下载，加入到下载队列
                refreshApp.setStatus(AppStatus.STATUS_DOWNLOAD_WAITING);
                GElfLog.logI("DownloadAdapter", "onClick", "将任务加到下载队列");
                DownloadManager.getInstance().addNewTask(refreshApp, false);
                break;
            default:
                break;
        }
        // Any status other than DOWNLOADED, as it stands after the switch, is saved through
        // AppManager.
        if (refreshApp.getStatus() != AppStatus.STATUS_DOWNLOADED) {
            AppManager.getInstance().updateApp(refreshApp);
        }
        // The row is redrawn straight away, so the button image and text match the new status
        // without waiting for the list to rebind.
        view.setTag(refreshApp);
        setItem(refreshApp, holder);
    }

    /**
     * Both arguments are required; a null App or holder is logged and the row is left as it was.
     */
    private void setItem(App app, DownloadHolder holder) {
        if (app == null || holder == null) {
            GElfLog.logE("DownloadAdapter", "setItem", " error:app == null");
            return;
        }

        // Bytes downloaded so far are read from the size of the ".tmp" file next to the target
        // path. With no such file, the count stays 0.
        long progress = 0;
        String userPath = ClientManager.getInstance().getDownloadAkpPath(app);
        String tmpFilePath = userPath + ".tmp";
        if (FileHelper.isExists(tmpFilePath)) {
            progress = FileHelper.getFileSize(tmpFilePath);
        }
        String progressStr = StringHelper.toUnitSize(progress);

        holder.name.setText(app.getName());
        // Only a stored progress of 0 is replaced by one computed from the file. For example, 5 MB
        // of a 20 MB APK gives (int)(25.0) = 25. Once nonzero, the stored percentage wins over the
        // file.
        if (app.getProgress() == 0) {
            app.setProgress((int) (progress * 100.0 / app.getApkSize()));
        }

        holder.progressBar.setProgress(app.getProgress());
        holder.percent.setText(app.getProgress() + "%");

        String size = StringHelper.toUnitSize(app.getApkSize());
        // Shows bytes downloaded over the total size, both formatted by StringHelper.toUnitSize.
        holder.size.setText(progressStr + "/" + size);

        String info = "";
        info = setItemInfo(app, holder, info, size);

        holder.summary.setText(info);
    }

    /**
     * Returns the summary text for the status and, as side effects, sets the button image, the
     * visibility of the progress views and the time and speed tips.
     */
    private String setItemInfo(App app, DownloadHolder holder, String info, String size) {
        StateListDrawable stateListDrawable = null;
        final AppStatus appStatus = app.getStatus();

        // Resets the views to visible first, because a reused view may have been hidden by a
        // DOWNLOADED row bound to it earlier.
        holder.progressBar.setVisibility(View.VISIBLE);
        holder.percent.setVisibility(View.VISIBLE);
        holder.size.setVisibility(View.VISIBLE);
        // The row in delete mode is found by comparing its displayed name with
        // DownloadFragment.mHolder's. Every row with that same name text therefore shows the
        // delete button in place of the status button.
        if (DownloadFragment.mHolder != null && DownloadFragment.mHolder.name.getText().equals(holder.name.getText())) {
            holder.statusIcon.setVisibility(View.INVISIBLE);
            holder.statusDelIcon.setVisibility(View.VISIBLE);
            BackGroundSelector.setSelector(mContext, holder.statusDelIcon, R.drawable.icon_manager_cancle,
                    R.drawable.icon_manager_cancle_pre, R.drawable.icon_manager_cancle_pre,
                    R.drawable.icon_manager_cancle);
            GElfLog.logI("DownloadAdapter", "setItemInfo", "设置删除按钮");
        }

        if (appStatus == AppStatus.STATUS_DOWNLOADING) {
            stateListDrawable = BackGroundSelector.newSelector(mContext, R.drawable.icon_manager_pause,
                    R.drawable.icon_manager_pause_pre, R.drawable.icon_manager_pause_pre, R.drawable.icon_manager_pause);
            info = "正在下载...";
        } else if (appStatus == AppStatus.STATUS_DOWNLOADED) {
            stateListDrawable = BackGroundSelector.newSelector(mContext, R.drawable.icon_manager_install,
                    R.drawable.icon_manager_install_pre, R.drawable.icon_manager_install_pre,
                    R.drawable.icon_manager_install);
            info = "下载完成，点击安装";
            // A finished row forces 100% and a full size text, then hides the progress bar,
            // percentage and size.
            holder.percent.setText("100%");
            holder.progressBar.setProgress(100);
            // 当下载完成时progressbar应该消失不见的
            holder.progressBar.setVisibility(View.GONE);
            holder.percent.setVisibility(View.GONE);
            holder.size.setVisibility(View.GONE);
            holder.size.setText(size + "/" + size);
        } else if (appStatus == AppStatus.STATUS_DOWNLOAD_FAILED) {
            stateListDrawable = BackGroundSelector.newSelector(mContext, R.drawable.icon_manager_retry,
                    R.drawable.icon_manager_retry_pre, R.drawable.icon_manager_retry_pre, R.drawable.icon_manager_retry);
            info = "下载失败!点击重试";
        } else if (appStatus == AppStatus.STATUS_DOWNLOAD_WAITING) {
            stateListDrawable = BackGroundSelector.newSelector(mContext, R.drawable.icon_manager_downloading,
                    R.drawable.icon_manager_downloading_pr, R.drawable.icon_manager_downloading_pr,
                    R.drawable.icon_manager_downloading);
            info = "排队中";
        } else if (appStatus == AppStatus.STATUS_DOWNLOAD_PAUSED) {
            stateListDrawable = BackGroundSelector.newSelector(mContext, R.drawable.icon_manager_downloading,
                    R.drawable.icon_manager_downloading_pr, R.drawable.icon_manager_downloading_pr,
                    R.drawable.icon_manager_downloading);
            info = "已暂停";
        } else if (appStatus == AppStatus.STATUS_INSTALLED) {
            // An installed app is removed from the adapter's list and the list is refreshed. The
            // early return leaves the status button's background and the time tips untouched.
            dataList.remove(app);
            notifyDataSetChanged();
            info = "";
            return info;
        }

        // APK size in MB. remSize is the remaining MB, truncated: 20 MB at 25% leaves (int)(20 -
        // 5) = 15.
        float left = app.getApkSize() / 1024.0F / 1024.0F;
        int progress = app.getProgress();
        int remSize = (int) (left - progress * left / 100.0F);

        int spd = ClientManager.getInstance().getDownloadSpeed();
        // A paused download with no connection gets speed 0, so time stays -1 and the text becomes
        // "很久后完成".
        if (app.getStatus() == AppStatus.STATUS_DOWNLOAD_PAUSED && !GameElfService.isConnect) {
            spd = 0;
        }
        GElfLog.logI("DownloadAdapter", "setItemInfo", "spd=" + spd + " remSize=" + remSize + " progress=" + progress);

        // time = 1024 * remSize / spd. For example, 15 MB left at spd 256 gives 60, which is shown
        // as "1分后完成". With spd at 0 or below, time stays -1.
        int time = -1;
        if (spd > 0) {
            time = 1024 * remSize / spd;
        }

        String timeStr = "";
        // Seconds are dropped once the time passes an hour. For example, 3725 gives hour 1 and min
        // 125/60 = 2, so the text is "1小时2分后完成".
        if (time >= 0 && time < 60) {
            timeStr += time + "秒后完成";
        } else if (time >= 60 && time < 3600) {
            int min = time / 60;
            int sec = time % 60;
            String unit = min + "分";
            if (sec > 0) {
                unit += sec + "秒";
            }
            timeStr += unit + "后完成";
        } else if (time >= 3600) {
            int hour = time / 3600;
            int min = (time % 3600) / 60;
            String unit = hour + "小时";
            if (min > 0) {
                unit += min + "分";
            }
            timeStr += unit + "后完成";
        } else {
            timeStr += "" + "很久后完成";
        }

        // The time and speed tips appear only for statuses outside these four; INSTALLED has
        // already returned, so in practice that means DOWNLOADING.
        if (app.getStatus() == AppStatus.STATUS_DOWNLOADED || app.getStatus() == AppStatus.STATUS_DOWNLOAD_FAILED
                || app.getStatus() == AppStatus.STATUS_DOWNLOAD_PAUSED
                || app.getStatus() == AppStatus.STATUS_DOWNLOAD_WAITING) {
            holder.timeTips.setVisibility(View.GONE);
            holder.netSpeed.setVisibility(View.GONE);
        } else {
            holder.timeTips.setVisibility(View.VISIBLE);
            holder.netSpeed.setVisibility(View.VISIBLE);
            holder.timeTips.setText(timeStr);
            // The speed text formats spd * 1000 with toUnitSize and adds "/S".
            holder.netSpeed.setText(StringHelper.toUnitSize(spd * 1000) + "/S");
        }
        // 设置状态按钮的图片
        holder.statusIcon.setBackgroundDrawable(stateListDrawable);
        return info;
    }

    /**
     * Creates the DownloadHolder once per inflated view and keeps it as the view's tag, so later
     * binds only look it up.
     */
    @Override
    public void initView(int position, View convertView) {
        App app = dataList.get(position);
        DownloadHolder holder = null;
        if (convertView.getTag() == null) {
            holder = new DownloadHolder();
            holder.appIcon = (ImageView) convertView.findViewById(R.id.app_icon);
            holder.name = (TextView) convertView.findViewById(R.id.app_name);
            holder.wifi_icon = (ImageView) convertView.findViewById(R.id.wifi_icon);
            holder.summary = (TextView) convertView.findViewById(R.id.app_summary);
            holder.percent = (TextView) convertView.findViewById(R.id.progress);
            holder.size = (TextView) convertView.findViewById(R.id.size);
            holder.progressBar = (ProgressBar) convertView.findViewById(R.id.progress_bar);
            holder.statusIcon = (ImageView) convertView.findViewById(R.id.state_button);
            holder.statusDelIcon = (ImageView) convertView.findViewById(R.id.state_del_button);
            holder.timeTips = (TextView) convertView.findViewById(R.id.download_time_tips);
            holder.netSpeed = (TextView) convertView.findViewById(R.id.network_speed);
            holder.download_tips = convertView.findViewById(R.id.download_tips);
            convertView.setTag(holder);
        } else {
            holder = (DownloadHolder) convertView.getTag();
        }
        // Only the row at download_tips_open_position shows its tips view; every other row hides
        // it, including reused views.
        if (download_tips_open_position == -1 || download_tips_open_position != position) {
            holder.download_tips.setVisibility(View.GONE);
        } else {
            holder.download_tips.setVisibility(View.VISIBLE);
        }
        // Both buttons carry the App for their click handlers, and each bind attaches new
        // listeners holding this row's holder.
        holder.statusIcon.setTag(app);
        holder.statusIcon.setOnClickListener(new IconListener(holder));
        holder.statusIcon.setVisibility(View.VISIBLE);

        holder.statusDelIcon.setOnClickListener(new IconListener(holder));
        holder.statusDelIcon.setTag(app);
        // The delete button is hidden by default here. setItem, called after this, shows it again
        // only for the row matching DownloadFragment.mHolder.
        holder.statusDelIcon.setVisibility(View.GONE);

        // Only download type 1 shows the wifi icon.
        if (app.getDownloadType() == 1) {
            holder.wifi_icon.setVisibility(View.VISIBLE);
        } else {
            holder.wifi_icon.setVisibility(View.GONE);
        }
        setItem(app, holder);

        final ImageLoader imageLoader = ImageLoader.getInstance();
        // The icon is loaded through Universal Image Loader with the display options shared from
        // ClientManager.
        imageLoader.displayImage(app.getIconUrl(), holder.appIcon, ClientManager.getInstance().getIconDisplayOptions());

    }

    /**
     * Redraws one App's row in place, without a full notifyDataSetChanged, if that row is on
     * screen.
     */
    public void updateItemView(GridView listView, App app) {
        int i = 0;
        // Linear search by id; i ends up at dataList.size() when no App matches.
        for (i = 0; i < dataList.size(); i++) {
            if (dataList.get(i).getId().equals(app.getId())) {
                break;
            }
        }

        if (i >= dataList.size()) {
            // 如果在列表中找不到相同id,则返回
            return;
        }

        // The child index is the data index minus the first visible position; for example, item 12
        // with item 10 at the top is child 2. Rows off screen are skipped and pick up the new
        // state on their next bind.
        int firstPosition = listView.getFirstVisiblePosition();

        if ((i - firstPosition) >= 0 && (i - firstPosition) < listView.getChildCount()) {
            View view = listView.getChildAt(i - firstPosition);
            if (view != null) {
                DownloadHolder holder = (DownloadHolder) view.getTag();
                setItem(app, holder);
            }
        }
    }

    // icon按钮的监听器
    private class IconListener implements View.OnClickListener {

        /**
         * The row this listener serves, used to tell which of its two buttons was clicked.
         */
        DownloadHolder holder;

        public IconListener(DownloadHolder holder) {
            this.holder = holder;
        }

        @Override
        public void onClick(final View v) {
            // The state change is deferred: onClickStatusIcon runs only if checkNetwork calls
            // back.
            if (v.equals(holder.statusIcon)) {
                GElfLog.logI("DownloadAdapter", "onClick", "点击了状态按钮");
                downloadFragment.checkNetwork(holder.download_tips, (App) v.getTag(), new INetworkSelectListener() {
                    @Override
                    public void callBack() {
                        onClickStatusIcon(holder, v);
                    }
                }, holder.position);
            } else if (v.equals(holder.statusDelIcon)) {
                GElfLog.logI("DownloadAdapter", "onClick", "点击了删除按钮");
                // Leaves delete mode, restores the status button, and deletes the App taken from
                // the status button's tag, which is the same App tagged on the delete button.
                downloadFragment.removeDelStatus();
                App refreshApp = (App) holder.statusIcon.getTag();
                holder.statusIcon.setVisibility(View.VISIBLE);
                holder.statusDelIcon.setVisibility(View.INVISIBLE);
                AppManager.getInstance().delApp(refreshApp);
            }
        }
    }
}
