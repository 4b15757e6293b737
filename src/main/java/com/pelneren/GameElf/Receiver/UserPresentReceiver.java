/*
 * On each broadcast it receives, this posts a come-back notification if more than a week has
 * passed since the stored timestamp, then starts GameElfService. The timestamp is kept under "ts"
 * in the private "useclient" preferences. It is written only on the first run or when the
 * notification is posted, so the week is counted from then and not from the latest broadcast.
 */
package com.pelneren.GameElf.Receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.pelneren.GameElf.Activity.MainActivity;
import com.pelneren.GameElf.Data.Consts;
import com.pelneren.GameElf.R;
import com.pelneren.GameElf.Service.GameElfService;
import com.pelneren.util.MyLogger;

public class UserPresentReceiver extends BroadcastReceiver {

	public void onReceive(Context context, Intent intent) {
		MyLogger.logD(UserPresentReceiver.class.getSimpleName(),
				"=====User Present========");

		final SharedPreferences sp = context.getSharedPreferences("useclient", Context.MODE_PRIVATE);
		long ts = System.currentTimeMillis();
		long oldTime = sp.getLong("ts", 0);
		// 604800000 ms is 7 × 24 × 3600 × 1000, one week. Example: ts is stored on day 0,
		// broadcasts on days 3 and 6 change nothing, and one on day 8 notifies and resets ts to
		// day 8.
		if (ts - oldTime > 604800000 && oldTime != 0) {
			// 大于一周 未打开并且不是第一次启动
			// 我好想你啊
			NotificationManager nm = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			Notification n = new Notification(R.drawable.ic_launcher,
					context.getString(R.string.app_name),
					System.currentTimeMillis());
			n.flags = Notification.FLAG_AUTO_CANCEL;
			n.defaults = Notification.DEFAULT_SOUND;
			Intent i = new Intent();
			i.setClass(context, MainActivity.class);
			i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			PendingIntent p = PendingIntent.getActivity(context, 0, i,
					PendingIntent.FLAG_UPDATE_CURRENT);
			n.setLatestEventInfo(
					context,
					context.getString(R.string.app_name),
					context.getString(R.string.dear)
							+ context.getString(R.string.app_name)
							+ context.getString(R.string.miss_you), p);
			nm.notify(Consts.NOTIFICATION_TIP_LIVE, n);
			sp.edit().putLong("ts", ts).commit();
		}

		if (oldTime == 0) {
			// 初次启动
			sp.edit().putLong("ts", ts).commit();
		}

		// 启动服务
		Intent i = new Intent(context, GameElfService.class);
		context.startService(i);
	}
}
