/*
 * Sends one request body to RequestHelper.SERVER_INTERFACE as a POST through AppGradeExecuter and
 * reports back to a Handler under TaskHandler.WHAT_APP_GRADE. onExecute builds the executer and
 * passes this task to it as its callback target. onFinish forwards a ResponseData and onFail an
 * error code; each posts a message to the handler when there is one, then tells the task listener
 * the task is finished. The pause, progress and destroy hooks do nothing.
 */
package com.pelneren.GameElf.Task;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.pelneren.GameElf.Data.ResponseData;
import com.pelneren.GameElf.Excuter.AppGradeExecuter;
import com.pelneren.GameElf.Io.RequestHelper;
import com.pelneren.GameElf.Manager.GElfSettings;
import com.pelneren.GameElf.Message.TaskHandler;
import com.pelneren.GameElf.util.DataZipAndEncode;
import com.pelneren.status.StatusCode;
import com.pelneren.task.Task;
import com.pelneren.task.executer.NetExecuter;

public class AppGradeTask extends Task {

	String mbody = null;

	public AppGradeTask(Handler handler, String body) {
		super(handler);
		mbody = body;
		tag = AppGradeTask.class.getSimpleName();
	}

	@Override
	protected void onDestroy() {

	}

	@Override
	protected Object onExecute() {

		// Without a link nothing is sent and failure is reported as a network error.
		if (!GElfSettings.getInstans().isLinked()) {
			onFail(StatusCode.NETWORK_ERROR);
			return null;
		}
		AppGradeExecuter exe;
		if (GElfSettings.getInstans().isSencryptAndZip()) {
			// The body is gzipped before it is encrypted, so a reader must decrypt first. getBytes
			// uses the platform default charset, and the body must not be null.
			byte[] resp = DataZipAndEncode.encrypt(DataZipAndEncode
					.gzipByteArray(mbody.getBytes()));
			exe = new AppGradeExecuter(RequestHelper.SERVER_INTERFACE, NetExecuter.ACTION_POST, resp,
					this);
		} else {
			exe = new AppGradeExecuter(RequestHelper.SERVER_INTERFACE, NetExecuter.ACTION_POST,
					mbody, this);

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
		// Success and failure share WHAT_APP_GRADE; status tells them apart, 0 meaning success,
		// so error codes must be nonzero.
		msg.what = TaskHandler.WHAT_APP_GRADE;
		// Without a handler the result is dropped, but the listener is still told the task
		// finished.
		if (handler != null) {
			handler.sendMessage(msg);
		}
		taskListener.onTaskFinish(this, null);
	}

	@Override
	protected void onFinish(Object param) {
		// Assumes the caller passes a ResponseData or null; null ends up as a null "data" entry in
		// the success message.
		ResponseData rData = (ResponseData) param;

		returnLocList(rData);
		taskListener.onTaskFinish(this, null);

	}

	@Override
	protected void onPause(boolean isCompletely) {

	}

	@Override
	protected void onProgress(int progress) {

	}

	public void returnLocList(ResponseData returnParame) {
		Message msg = new Message();
		Bundle args = new Bundle();
		args.putInt("status", StatusCode.SUCCESSFUL);
		args.putParcelable("data", returnParame);
		msg.setData(args);
		msg.what = TaskHandler.WHAT_APP_GRADE;
		if (handler != null) {
			handler.sendMessage(msg);
		}
	}
}
