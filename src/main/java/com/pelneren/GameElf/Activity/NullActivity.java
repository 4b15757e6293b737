/*
 * Relays a notification tap to whichever part of the app is running, then finishes at once from
 * both onCreate and onNewIntent. When ClientManager holds no EntryActivity, it starts
 * EntryActivity with the app_id, entry_tag and notify_type extras. When the entry screen exists
 * and MainActivity does too, it broadcasts those extras as action_click_notify instead.
 */
package com.pelneren.GameElf.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.pelneren.GameElf.Manager.ClientManager;
import com.pelneren.GameElf.Message.Broadcaster;
import com.pelneren.GameElf.util.GElfLog;
import com.pelneren.GameElf.Data.Consts;

/**
 * 只是接收由通知栏传来的信息，再转交给enterActivity
 */
public class NullActivity extends Activity {
	final String TAG = "NullActivity";
	int type = -1;
	String sharecid;

	private void gotoActivity() {
		Intent tmp = getIntent();

		if (ClientManager.getInstance().getEntryActivity() == null) {// 程序已被杀死
			// With an intent the three extras are copied, defaulting entry_tag to ENTRY_TAG_NORMAL
			// and notify_type to PUSH_NOTIFY, the same keys and defaults
			// EntryActivity.gotoMainView reads.
			if (tmp != null) {
				GElfLog.logD(TAG, "gotoActivity", "EntryActivity==null intent!=null");
				Intent intent = new Intent();
				intent.putExtra("app_id", tmp.getStringExtra("app_id"));
				intent.putExtra("entry_tag", tmp.getIntExtra("entry_tag", Consts.ENTRY_TAG_NORMAL));
				intent.putExtra("notify_type",
						tmp.getIntExtra("notify_type", Consts.PUSH_NOTIFY));

				intent.setClass(this, EntryActivity.class);
				startActivity(intent);
			} else {
				GElfLog.logD(TAG, "gotoActivity", "EntryActivity==null intent==null");
				Intent intent = new Intent(this, EntryActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
			}
		} else {
			GElfLog.logD(TAG, "gotoActivity", "do nothing");
			// If EntryActivity exists but MainActivity does not, nothing is forwarded.
			if (ClientManager.getInstance().isMainActivityExist()) { // main
																		// activity
																		// exist
				if (tmp == null) {
					GElfLog.logD(TAG, "gotoActivity", "intent==null");
				} else {
					GElfLog.logD(TAG, "gotoActivity", "intent!=null");
					Intent intent = new Intent("action_click_notify");
					intent.putExtra("app_id", tmp.getStringExtra("app_id"));
					intent.putExtra("entry_tag", tmp.getIntExtra("entry_tag", Consts.ENTRY_TAG_NORMAL));
					intent.putExtra("notify_type", tmp.getIntExtra("notify_type",
							Consts.PUSH_NOTIFY));
					Broadcaster.sendBroadcaster(intent);
				}
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		GElfLog.logD(TAG, "onCreate", "do nothing");
		gotoActivity();
		// Finishing right away leaves no screen of this activity on the stack.
		finish();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		GElfLog.logD(TAG, "onNewIntent", "do nothing");
		gotoActivity();
		finish();
	}

}
