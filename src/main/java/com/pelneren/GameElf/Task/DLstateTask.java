/*
 * Posts a request body to the server through DLstateExecuter. When the task is built with load
 * type 1, it copies the first returned download-state record into the app evaluations held by
 * AppManager. onExecute checks the link, optionally gzips and encrypts the body, and starts the
 * executer with this task as the callback target. Any other load type ignores the response. Either
 * way the task listener is told the task finished.
 */
package com.pelneren.GameElf.Task;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.pelneren.GameElf.Data.ResponseData;
import com.pelneren.GameElf.Excuter.DLstateExecuter;
import com.pelneren.GameElf.Io.RequestHelper;
import com.pelneren.GameElf.Manager.AppManager;
import com.pelneren.GameElf.Manager.GElfSettings;
import com.pelneren.GameElf.Message.TaskHandler;
import com.pelneren.GameElf.Parser.AppGradeParser;
import com.pelneren.GameElf.Parser.DLstateParser;
import com.pelneren.GameElf.util.DataZipAndEncode;
import com.pelneren.status.StatusCode;
import com.pelneren.task.Task;
import com.pelneren.task.executer.NetExecuter;

import java.util.ArrayList;

public class DLstateTask extends Task {

	String mbody = null;
	int mState = 0;

	public DLstateTask(Handler handler, int loadType, String body) {
		super(handler);
		mbody = body;
		mState = loadType;
		tag = DLstateTask.class.getSimpleName();
	}

	@Override
	protected void onDestroy() {

	}

	@Override
	protected Object onExecute() {

		// With no link the request is skipped and onFail reports NETWORK_ERROR.
		if (!GElfSettings.getInstans().isLinked()) {
			onFail(StatusCode.NETWORK_ERROR);
			return null;
		}
		DLstateExecuter exe;
		if (GElfSettings.getInstans().isSencryptAndZip()) {
			// Compression comes before encryption; a null body would throw in getBytes.
			byte[] resp = DataZipAndEncode.encrypt(DataZipAndEncode
					.gzipByteArray(mbody.getBytes()));
			exe = new DLstateExecuter(RequestHelper.SERVER_INTERFACE, NetExecuter.ACTION_POST, resp,
					this);
		} else {
			exe = new DLstateExecuter(RequestHelper.SERVER_INTERFACE, NetExecuter.ACTION_POST, mbody,
					this);

		}

		exe.start();

		return null;
	}

	@Override
	protected void onFail(int errorCode) {
		Message msg = new Message();
		Bundle args = new Bundle();
		args.putInt("status", errorCode);
		msg.setData(args);
		// Only failures reach the handler, as WHAT_DOWNLOAD_STATE with the error code in status;
		// success sends no message.
		msg.what = TaskHandler.WHAT_DOWNLOAD_STATE;
		if (handler != null) {
			handler.sendMessage(msg);
		}
		taskListener.onTaskFinish(this, null);
	}

	@Override
	protected void onFinish(Object param) {
		ResponseData rData = (ResponseData) param;
		// Only load type 1 uses the response, and only its first element. With three records in
		// the list, the second and third are ignored.
		if (mState == 1) {
			if (rData.getDateList() != null && rData.getDateList().size() > 0) {
				ArrayList<AppGradeParser.AppArgsbean> list = new ArrayList<AppGradeParser.AppArgsbean>();
				// The first element must be a DLstateBean. If it is null, an empty list is still
				// passed to updateAppEvaluation.
				DLstateParser.DLstateBean db = (DLstateParser.DLstateBean) rData.getDateList().get(0);
				if (db != null) {
					AppGradeParser.AppArgsbean ab = new AppGradeParser.AppArgsbean();
					ab.qualified = db.qualified;
					ab.dltimes = db.dltimes;
					ab.grades_0 = db.grades_0;
					ab.grades_1 = db.grades_1;
					ab.grades_2 = db.grades_2;
					list.add(ab);
				}
				AppManager.getInstance().updateAppEvaluation(list, true);
			}
		}
		taskListener.onTaskFinish(this, null);
	}

	@Override
	protected void onPause(boolean isCompletely) {

	}

	@Override
	protected void onProgress(int progress) {

	}

}
