/*
 * Downloads one app's APK over HTTP in ranges of about 2 MiB, appends each range to a partial
 * file, and renames that file to the final APK path once the byte count equals the app's APK size.
 * run() checks readiness with prepare(), opens the first range that the constructor built through
 * initMessenger(), and hands the stream to analyseData(). While the file is unfinished,
 * analyseData rebuilds the connection for the next offset and calls run2(), which calls
 * analyseData again, so each range nests one call deeper. The listener must be a DownloadAppTask:
 * reading halts on its isPause flag, and its canStop flag is cleared when the download completes.
 */
package com.pelneren.GameElf.Excuter;

import android.net.ConnectivityManager;

import com.pelneren.GameElf.ActionLog.ActionLog;
import com.pelneren.GameElf.Data.App;
import com.pelneren.GameElf.Data.AppStatus;
import com.pelneren.GameElf.Data.RequestDataBean;
import com.pelneren.GameElf.Manager.AppManager;
import com.pelneren.GameElf.Manager.ClientManager;
import com.pelneren.GameElf.Manager.GElfSettings;
import com.pelneren.GameElf.Task.DLstateTask;
import com.pelneren.GameElf.Task.DownloadAppTask;
import com.pelneren.GameElf.util.GElfLog;
import com.pelneren.io.FileHelper;
import com.pelneren.status.StatusCode;
import com.pelneren.task.TaskManager;
import com.pelneren.task.executer.Executer;
import com.pelneren.task.executer.ExecuterListener;
import com.pelneren.util.MyLogger;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadAppExcuter extends Executer {

	private final static String TAG = "InitAppExcuter";
	public static final int ACTION_GET = 0;
	public static final int ACTION_POST = 1;
	/**
	 * Partial file that getData appends to; once complete it is renamed to the path from
	 * ClientManager.getDownloadAkpPath.
	 */
	String path;
	/**
	 * Connection for the current range. initMessenger replaces it for each range and leaves it
	 * null when the APK URL does not start with http or https.
	 */
	HttpURLConnection messenger;
	/**
	 * Append-mode stream opened on the first getData call and reused by every nested range, until
	 * the completing call or stop() closes it.
	 */
	FileOutputStream fos = null;
	App app;
	protected int statusCode;
	protected long length;
	/**
	 * Bytes already in the partial file. This value is both the start of the next Range header and
	 * the numerator of the progress percentage.
	 */
	long sizeDownloaded;
	DownloadAppTask task;

	public DownloadAppExcuter(ExecuterListener eListener,App app , String path , long sizeDownloaded,boolean isautodownload) {
		GElfLog.logD(TAG,"DownloadAppExcuter","apk url=" + app.getApkUrl());
		this.app = app;
		this.path = path;
		this.sizeDownloaded = sizeDownloaded;
		// Throws ClassCastException unless the listener is a DownloadAppTask, whose pause and stop
		// flags are used during the download.
		task = (DownloadAppTask) eListener;
		try {
			// Builds the first range request here, so run() can connect without another setup
			// step.
			initMessenger();
		} catch (Exception e) {
			e.printStackTrace();
		}
		setExecuterListener(eListener);
		this.isautodownload = isautodownload;
	}

	/**
	 * Field initialisers run before the constructor body, so checkEnd sees the value the
	 * constructor assigns.
	 */
	boolean isautodownload = false;
	
	private void close() {
		try {
			if (messenger != null) {
				messenger.disconnect();
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * Returns the App once the last range completes, or null on failure or stop. A nested range
	 * passes its outcome back through the result field that run2 sets.
	 */
	public Object analyseData(InputStream is) {
		App response = null;
		
		try {
			if (is == null) {
				throw new NullPointerException();
			}
			// Reads this range until end of stream, a stop or a pause, and advances sizeDownloaded
			// by every byte written.
			getData(is);
			// A byte count still at zero after reading means the server sent nothing for the very
			// first range.
			if(sizeDownloaded == 0 && !isStopped) {
				if (executerListener != null) {
					executerListener
							.onExecuterFail(StatusCode.NO_DATA);
				}
				GElfLog.logD(TAG,
						"analyseData", "[analyseData] download fail,no data");
				if (fos != null) {
					try {
						fos.close();
					} catch (Exception e) {
					}
				}
				if (is != null) {
					try {
						is.close();
					} catch (Exception e) {
					}
				}
				return response;
			}
			GElfLog.logD(TAG,
					"analyseData", "downloaded = "+path);
			String apkPath = ClientManager.getInstance().getDownloadAkpPath(app);
			boolean isOk = true;
			
			// The download is done only when the byte count equals the APK size exactly. The
			// stream is closed and nulled before the rename, so the later close blocks skip it.
			if(sizeDownloaded == app.getApkSize()) {
				fos.close();
				fos = null;
				isOk = FileHelper.renameFile(path, apkPath);
				if (!isOk) {
					GElfLog.logD(TAG,
							"analyseData",
							"[analyseData] rename fail....");
				} else {
					app.setStatus(AppStatus.STATUS_DOWNLOADED);
					// The status is set to downloaded first, so checkEnd skips its idle shortcut
					// and pushes progress to 100.
					isOk = checkEnd(apkPath);
					report(2);
				}
				GElfLog.logD(TAG,
							"analyseData",
							"[analyseData] download finish,size="
									+ sizeDownloaded + "\napk:" + apkPath);
				if (!isOk) {
					executerListener
							.onExecuterFail(StatusCode.FILE_ERROR);
					 GElfLog.logD(TAG,
							 	"analyseData",
								"[add user log]->download game id="
										+ app.getName()
										+ " failed");
				} else {
					response = app;
				}

				if (fos != null) {
					try {
						fos.close();
					} catch (Exception e) {
					}
				}
				if (is != null) {
					try {
						is.close();
					} catch (Exception e) {
					}
				}
				return response;
			
			}
			// Not finished yet: this branch closes the connection, builds a Range from the new
			// sizeDownloaded and recurses through run2. When the server honours ranges, bytes
			// 0-2097152 leave sizeDownloaded at 2097153, and the next header asks for
			// bytes=2097153-4194305.
			if (!isStopped) {
				// fetch the next range of the file
				close();
				initMessenger();
				run2();
				close();
				// run2 stores the nested analyseData outcome in result, and this cast reads it
				// back.
				response = (App) result;
			}else {
				close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			executerListener.onExecuterFail(StatusCode.DATA_ERROR);
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (Exception e) {
				}
			}
			if (is != null) {
				try {
					is.close();
				} catch (Exception e) {
				}
			}
		}
		return response;
	}
	
	/**
	 * A state of 1 logs the start of the download in ActionLog, and any other value logs its end.
	 * In both cases a DLstateTask carrying the state, app id and server version is queued. The
	 * callers here pass 1 and 2.
	 */
	private void report(int state) {
		if (state == 1) {
			if (app.isNeedUpdate()) {
				ActionLog.getInstance().begainDownload(app.getName(), "update");			
			} else {
				ActionLog.getInstance().begainDownload(app.getName(), "new");		
			}
		} else {
			ActionLog.getInstance().endDownload(app.getName());		
		}
		RequestDataBean.RequestDLStateBean stateBean = new RequestDataBean.RequestDLStateBean(state, app.getId(), 
				app.getServerVersion());
		DLstateTask reportTask = new DLstateTask(null, state, stateBean.getRequestBody());
		TaskManager.getInstance().addTask(reportTask);
	}
	
	/**
	 * For an idle app it does nothing. Otherwise it blocks stopping, forces progress to 100 and
	 * saves the app unless the download is automatic. It returns true on both paths.
	 */
	boolean checkEnd(String apkPath) {
		if(app.getStatus() == AppStatus.STATUS_IDLE){
			return true;
		}
		task.canStop = false;
		app.setProgress(100);
		if(!isautodownload){
			AppManager.getInstance().updateApp(app);
		}
		executerListener.onExecuterProgress(100);
		GElfLog.logI(TAG, "checkEnd", "[modifyLog user log] primary download game name="+app.getName()+" sucess");
		
		return true;
	}
	
	/**
	 * Opens the range request and returns its HTTP status; getResponseCode waits for the response
	 * headers.
	 */
	int connect() throws IOException {
		messenger.connect();
		return messenger.getResponseCode();
	}

	/**
	 * HttpURLConnection reports -1 when the length is unknown.
	 */
	long getContentLength() {
		return messenger.getContentLength();
	}
	
	
	/**
	 * get data: writes the stream to the file and reports speed and progress
	 */
	void getData(InputStream is) 
			throws IOException {
		// Reads in chunks of 10240 bytes.
		final int SIZE = 10240;
		byte[] bb = new byte[SIZE];
		int len = 0;
		if (fos == null) {
			// Append mode keeps the bytes from earlier runs, which matches the offset passed in as
			// sizeDownloaded.
			fos = new FileOutputStream(path, true);
		}
		long begin = System.currentTimeMillis();
		long lastTime = System.currentTimeMillis();
		int progress = 0;
		int lastProgress = 0;
		int bytes = 0;
		boolean isSet = false;
		while (true) {
			len = is.read(bb, 0, bb.length);
			// End of stream, stop and pause all leave the loop through the else branch below.
			if (len != -1 && !isStopped && !task.isPause) {
				// The first non-empty chunk of a fresh download logs its start and queues the
				// state-1 report.
				if (sizeDownloaded == 0 && len > 0) {
					report(1);
				}
				// Traffic is counted per network type only in MODE_EXIT.
				if (ClientManager.getInstance().getMode() == ClientManager.MODE_EXIT) {
					if (GElfSettings.getInstans().checkNetWorkType() == ConnectivityManager.TYPE_WIFI) {
						ClientManager.getInstance().addWifiFlow(len);
					} else {
						ClientManager.getInstance().addGprsFlow(len);
					}
				}
				long end = System.currentTimeMillis();
				bytes += len;
				// When 2 s or more have passed, speed in KB/s is the integer bytes/1024 divided by
				// the seconds. For example, 409600 bytes in 2.5 s gives 400/2.5 = 160.
				float interval = (int) (end - begin) / 1000f;
				if (interval >= 2) {
					int speed = (int) (bytes / 1024 / interval);
					ClientManager.getInstance().setDownloadSpeed(speed);
					bytes = 0;
					begin = end;
					isSet = true;
				}
				// A chunk is written only while the download folder exists; otherwise the download
				// fails with FILE_ERROR.
				if (FileHelper.isExistFolder(path)) {
					if (fos != null) {
						fos.write(bb, 0, len);
					}
					sizeDownloaded += len;
					if (executerListener != null) {
						// Progress is the percentage of the APK size, so 2,550,000 of 10,000,000
						// bytes gives 25. It is reported on a rise of 2 points, otherwise after 2
						// s, otherwise once it reaches 100.
						progress = (int)(100 * ((double)sizeDownloaded / (double)app.getApkSize()));
						if (progress - lastProgress >= 2) {
							if (progress > 100) {
								app.setProgress(100);
								executerListener.onExecuterProgress(100);
							} else {
								app.setProgress(progress);
								executerListener.onExecuterProgress(progress);
							}
							lastProgress = progress;
						} else if (end - lastTime >= 2000) {
							app.setProgress(progress);
							executerListener.onExecuterProgress(progress);
							lastTime = end;
						} else if (progress >= 100){
							app.setProgress(100);
							executerListener.onExecuterProgress(100);
						}
					}
				} else {
					GElfLog.logD(TAG, "getData",
							"[analyseData] download apk folder not exist");
					executerListener
							.onExecuterFail(StatusCode.FILE_ERROR);
					// this executer ends here: analyseData fetches no further range
					stop();
					break;
				}
			} else {
				if (!isSet) {
					// No 2-second sample was taken, so speed comes from the whole read time in ms,
					// and intervals under 100 ms are first multiplied by ten. For example, 51200
					// bytes over 500 ms gives 50/500*1000 = 100 KB/s.
					int interval = (int) (System.currentTimeMillis() - begin);
					if (interval < 100) {
						interval *= 10;
					}
					GElfLog.logD(TAG, "getData", "interval=" + interval + "len=" + bytes);
					ClientManager.getInstance().setDownloadSpeed((int) ((float) bytes / 1024 / interval * 1000) );
				}
				break;
			}
		}
	}
	/**
	 * connects again and reads the next range
	 */
	void run2() {
		// Handles the response status the same way run() does, but for each later range. It never
		// calls onExecuterFinish; that call is left to the outermost run().
		if(!isStopped) {
			if (messenger == null ) {
				if (executerListener != null) {
					executerListener
							.onExecuterFail(StatusCode.NETWORK_ERROR);
				}
			} else {
				try {
					statusCode = connect();
					MyLogger.logD(TAG, "statusCode = " + statusCode);
					length = getContentLength();
					if (isStopped) {
						close();
					} else {
						if (statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
							if (executerListener != null) {
								executerListener
										.onExecuterFail(StatusCode.UNAUHORIZED);
							}
							close();
						} else if (statusCode / 100 != 2) {
							if (executerListener != null) {
								executerListener.onExecuterFail(StatusCode.NETWORK_ERROR);
							}
							close();
						} else {
							InputStream is = messenger.getInputStream();
							result = analyseData(is);
						} 
					}
				} catch (Exception e) {
					e.printStackTrace();
					if (executerListener != null) {
						executerListener.onExecuterFail(StatusCode.DATA_ERROR);
					}
				} 
			}
		}
	}

	/**
	 * Sends GET with browser-like headers and a 50 s connect timeout. A URL that does not start
	 * with http or https leaves messenger null, which run and run2 report as NETWORK_ERROR.
	 */
	protected void initMessenger() {
		try {
			if (app.getApkUrl() != null
					&& (app.getApkUrl().startsWith("http://") || app.getApkUrl().startsWith("https://"))) {
				URL messengerURL = new URL(app.getApkUrl());
				messenger = (HttpURLConnection) messengerURL.openConnection();
				messenger.setConnectTimeout(50000);
				messenger.setRequestMethod("GET");
				messenger.setRequestProperty("Accept",
						"image/gif, image/jpeg, image/pjpeg, image/pjpeg, application/x-shockwave-flash, application/xaml+xml, application/vnd.ms-xpsdocument, application/x-ms-xbap, application/x-ms-application, application/vnd.ms-excel, application/vnd.ms-powerpoint, application/msword, */*");
				messenger.setRequestProperty("Accept-Language", "zh-CN");
				messenger.setRequestProperty("Referer", app.getApkUrl());
				messenger.setRequestProperty("Charset", "UTF-8");
				messenger.setRequestProperty("User-Agent",
						"Mozilla/4.0 (compatible; MSIE 8.0; Windows NT 5.2; Trident/4.0; .NET CLR 1.1.4322; .NET CLR 2.0.50727; .NET CLR 3.0.04506.30; .NET CLR 3.0.4506.2152; .NET CLR 3.5.30729)");
				messenger.setRequestProperty("Connection", "Keep-Alive");
				// The range end is inclusive and capped at the APK size, so a request from 0 asks
				// for bytes=0-2097152, at most 2097153 bytes.
				long size = sizeDownloaded +  2097152L;
				if (size >= app.getApkSize()) {
					size = app.getApkSize();
				}
				messenger.setRequestProperty("Range","bytes=" + sizeDownloaded + "-" + size);// 设置获取实体数据的范围
			} else {
				messenger = null;
				GElfLog.logV(TAG, "initMessenger", "url is invalid");
			}
		} catch (Exception e) {
			e.printStackTrace();
		} 
	}
	
	/**
	 * If an APK already exists at the final path, the task finishes at once and false is returned,
	 * so no connection is made. Otherwise the download starts only when the task is not paused.
	 */
	protected boolean prepare() {// 判断下载前是否合法
		String apkPath = ClientManager.getInstance().getDownloadAkpPath(app);
		if(FileHelper.isExists(apkPath)){
			GElfLog.logD(TAG,
					"prepare",
					"[prepare] apk is exist....");
			if(!checkEnd(apkPath)){
				FileHelper.deleteFile(apkPath);
			}else{
				app.setStatus(AppStatus.STATUS_DOWNLOADED);
				app.setProgress(100);
				executerListener.onExecuterFinish(app);
				return false;
			}
		
		}
		
		if (!task.isPause) {
			GElfLog.logD(TAG,
					"prepare",
					"[prepare] start download apk...");
			return true;
		}
		
		return false;
	}
	
	/**
	 * onExecuterFinish is called only here, after the whole chain of nested ranges has unwound
	 * with a non-null App.
	 */
	@Override
	public void run() {
		try {
			if (isStopped) {
				return;
			} else if (!prepare()) {
				return;
			}
			if (isStopped) {
				return;
			}
			if (messenger == null) {
				if(executerListener!= null){
					executerListener.onExecuterFail(StatusCode.NETWORK_ERROR);
				}
				return;
			}
			// Connects the first range, which the constructor prepared.
			statusCode = connect();
			MyLogger.logD(TAG, "statusCode = " + statusCode);
			length = getContentLength();
			if (isStopped) {
				close();
				return;
			} else if (statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
				if (executerListener != null) {
					executerListener.onExecuterFail(StatusCode.UNAUHORIZED);
				}
				close();
				return;
			} else if (statusCode / 100 != 2) {
				if (executerListener != null) {
					executerListener.onExecuterFail(StatusCode.NETWORK_ERROR);
				}
				close();
			} else {
				InputStream is = messenger.getInputStream();
				result = analyseData(is);
				if (isStopped) {
					close();
					return;
				}
				// null: the download failed, and the fail callback has been called
				if (executerListener != null && result != null) {
					executerListener.onExecuterFinish(result);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (executerListener != null) {
				executerListener.onExecuterFail(StatusCode.DATA_ERROR);
			} 
			close();
			return;
		} catch (OutOfMemoryError error) {
			if (executerListener != null) {
				executerListener.onExecuterFail(StatusCode.DATA_ERROR);
			} 
			close();
			return;
		}finally {
			close();
		}
	}

	@Override
	public void stop() {
		super.stop();
		if(fos!=null)
			try {
				fos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		// Nulling the shared stream makes getData's null check skip any further writes.
		fos = null;
	}
}
