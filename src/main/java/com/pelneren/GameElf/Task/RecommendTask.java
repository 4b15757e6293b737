/*
 * Sends a recommend request body to the server interface by POST through a RecommendExecuter,
 * which is given this task, and reports the outcome to the handler. onExecute checks that the
 * settings report a link. If the zip-and-encrypt setting is on, the body is gzipped and then
 * encrypted; otherwise the plain string is sent. Both the failure path (onFail) and the success
 * path (onFinish into returnLocList) post a WHAT_RECOMMEND message when a handler exists, and then
 * tell the task listener with a null result.
 */
package com.pelneren.GameElf.Task;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.pelneren.GameElf.Data.ResponseData;
import com.pelneren.GameElf.Excuter.RecommendExecuter;
import com.pelneren.GameElf.Io.RequestHelper;
import com.pelneren.GameElf.Manager.GElfSettings;
import com.pelneren.GameElf.Message.TaskHandler;
import com.pelneren.GameElf.util.DataZipAndEncode;
import com.pelneren.status.StatusCode;
import com.pelneren.task.Task;
import com.pelneren.task.executer.NetExecuter;

/**
 * Sends the recommend request to the server interface. The handler gets message WHAT_RECOMMEND,
 * with "status" 0 and "data" on success, or "status" set to the error number on failure.
 */
public class RecommendTask extends Task{
	/**
	 * Body as given to the constructor; with zip-and-encrypt on, getBytes is called on it, so a
	 * null body throws there.
	 */
	String mbody = null;
	
	public RecommendTask(Handler h, String body) {
		super(h);
		mbody = body;	
		tag = "RecommendTask";

	}
	
	@Override
	protected void onDestroy() {
	}

	@Override
	protected Object onExecute() {
		if (GElfSettings.getInstans().isLinked()) {
			String url = RequestHelper.SERVER_INTERFACE;
			RecommendExecuter executer;
			if (GElfSettings.getInstans().isSencryptAndZip()) {
				// Compression comes before encryption, so encrypt receives gzip output; getBytes
				// uses the platform default charset.
				byte[] bt  = DataZipAndEncode.gzipByteArray(mbody.getBytes());
				bt = DataZipAndEncode.encrypt(bt);
				executer = new RecommendExecuter(url, NetExecuter.ACTION_POST, bt , this);
			}
			else{
				executer = new RecommendExecuter(url, NetExecuter.ACTION_POST, mbody , this);
			}	
			// onExecute returns null on both branches, so any response has to come through the
			// executer, which holds this task.
			executer.start();
		}
		else{
			// not linked
			onFail(StatusCode.NETWORK_ERROR);
		}
		return null;
	}

	@Override
	protected void onFail(int errorno) {
		
		Message msg = new Message();  
		Bundle data = new Bundle();
		// Failure bundles carry only "status", with no "data" key, so receivers must check status
		// before reading data.
		data.putInt("status", errorno);
        msg.setData(data);
		msg.what = TaskHandler.WHAT_RECOMMEND;  
		if (handler != null) {
			handler.sendMessage(msg);  
		}
		// The listener is told even when no handler is set, so taskListener must be assigned
		// before this runs.
		taskListener.onTaskFinish(this, null);
	}

	@Override
	protected void onFinish(Object result) {
		// The cast requires a ResponseData; any other type throws ClassCastException, while null
		// passes on as the parcelable.
		returnLocList((ResponseData) result);
		taskListener.onTaskFinish(this, null);
	}

	@Override
	protected void onPause(boolean bt) {		
	}

	@Override
	protected void onProgress(int result) {
	}


	public void returnLocList(ResponseData data) {
		Message msg = new Message();  
		Bundle b = new Bundle();  
		b.putInt("status", StatusCode.SUCCESSFUL);  
		b.putParcelable("data", data);
		msg.setData(b);
		msg.what = TaskHandler.WHAT_RECOMMEND;  
		if (handler != null) {
			handler.sendMessage(msg);  
		}
	}
}
