/*
 * Decides when stored log files are due for upload and uploads them in size-limited batches.
 * isNeedSubmit gates on the time since the last recorded submit and on the number of pending logs;
 * doSubmit takes batches from LogFileManager, checks connectivity, and submitLogOnce builds a text
 * body of header lines plus each file's UUID and content, gzips it, optionally encrypts it and
 * posts it. dealResponse deletes the files whose UUIDs the server echoes back, and
 * dealSubmitFailure raises the failure count in the names of the rest, deleting a file once it
 * reaches mSubmutTryMaxTimes.
 */
package com.pelneren.log.data;

import com.pelneren.encrypt.UtilsEncrypt;
import com.pelneren.encrypt.XXTEACommon;
import com.pelneren.io.FileHelper;
import com.pelneren.io.HttpBox;
import com.pelneren.io.NetConnectTester;
import com.pelneren.log.LogManagerConfig;
import com.pelneren.log.config.ConfigManager;
import com.pelneren.log.db.IndexDB;
import com.pelneren.log.db.TempLogDB;
import com.pelneren.util.GzipHelper;
import com.pelneren.util.MyLogger;
import com.pelneren.wrapper.FileWrapper;
import com.pelneren.wrapper.UtilsEncryptWrapper;

import java.io.InputStream;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

public class LogSubmitManager {
	private LogManagerConfig mConfig;
	private LogFileManager mFileMgr;
	private ConfigManager mCfgMgr;
	private IndexDB mIndexDB;
	private TempLogDB mLogDB;
	/**
	 * Left null, doSubmit sends without any connectivity check.
	 */
	private NetConnectTester mNetTester = null;
	
	public LogSubmitManager(LogFileManager fileMgr,IndexDB indexDB, TempLogDB logDB,LogManagerConfig config,ConfigManager cfgMgr){
		mConfig = config;
		mCfgMgr = cfgMgr;
		mFileMgr = fileMgr;
		mIndexDB = indexDB;
		mLogDB = logDB;
	}
	

	
	/**
	 * 提交成功后调用，保存当前系统时间
	 */
	public void submitSucc(){
		this.saveSubmitLogTime();
	}
	
    private void saveSubmitLogTime(){
		long now = System.currentTimeMillis();
		mCfgMgr.setLastSubmitTime(now);
	}
    

	/**
	 * FAIL_FOR_SERVICE makes doSubmit stop at once, while FAIL lets the remaining batches go
	 * ahead.
	 */
	private enum SubmitResult{
		SUCC,
		FAIL,
		FAIL_FOR_SERVICE//客户端无法处理的异常
	}

    
    public void setNetConnectTester(NetConnectTester tester){
    	mNetTester = tester;
    }

    
    /**
     * Returns true when there is nothing to send or every batch succeeds, false otherwise. Each
     * pass removes at least one entry from sortedFiles, so looping at most once per file is enough
     * to drain it, and a null batch ends the loop early.
     */
    public boolean doSubmit(){
        boolean success = true;
        List<String> allSubmitFiles = mFileMgr.getSubmitLogs();

        if(allSubmitFiles==null||allSubmitFiles.size() == 0 ){
            mConfig.mTracer.fmtI( "no log file need submit", "now return" );
    		return true;
        }

        mConfig.mTracer.fmtI( "submit log file, file num", String.valueOf( allSubmitFiles.size() ) );

		List<LogFileManager.LogFileInfo> sortedFiles = mFileMgr.sortLogFileBySize( allSubmitFiles );

        for ( int i = 0 ; i < allSubmitFiles.size() ; i++ )
        {
            List<String> batchFiles = mFileMgr.getSubmitLogsOnce( sortedFiles );
            if(batchFiles==null){
                break;
            }
    		//判断网络状态，不可用则 退出
    		if(mNetTester!=null){
    			mConfig.mTracer.fmtI( "is need to net connect try test", mNetTester.getIsNeedToTry()?"yes":"no" );
    			// Connectivity is tested before every batch, so a drop mid-run stops before the
    			// next upload while batches already sent keep their result.
    			if(!mNetTester.test()){
    				mConfig.mTracer.fmtI("can not submit log", "net is not connected" );
    				return false;
    			}
    		}
            mConfig.mTracer.fmtI( " submit log", "net is connected" );
    		SubmitResult res=submitLogOnce(batchFiles);
            //提交一次完成，判断结果后，查看下一次是否要提交,即外面的循环.如果还有，则继续
            if(res!=SubmitResult.SUCC){
                // dealResponse has already removed acknowledged names from batchFiles, so only
                // unacknowledged files get their failure count raised.
                dealSubmitFailure(batchFiles);
                if(res==SubmitResult.FAIL_FOR_SERVICE){
                    return false;
                }
                success = false;
            }
        }

        return success;
    }
    

    
    /**
     * With mSubmutTryMaxTimes of 3, a file whose name carries failure count 2 reaches 3 and is
     * deleted, while count 0 becomes 1 through a rename.
     */
    private void dealSubmitFailure(List<String> filenames){
        if(mNetTester!=null){
        	mNetTester.reset();
        }
        Iterator<String> it = filenames.iterator();
        while(it.hasNext()){
            String filename = it.next();
            int time = mFileMgr.getSubmitFailureTimes( filename )+1;
            if(time>=mConfig.mSubmutTryMaxTimes){
                mConfig.mTracer.fmtI("submit Log failed", "failure times is full");
                FileHelper.deleteFile(mFileMgr.getSubmitFileName(filename));
            }else{
                mConfig.mTracer.fmtI("submit Log failed, failure times : ", ""+time);
                mFileMgr.renameSubmitFileNameByFailureTimes(filename, time);
            }
        }
    }
    /**
     * 删除一次提交，成功了，需要把 与该提交 内容对应的 KEY 的索引，也全部删除
     * @param filename 提交的文件名
     */
    private void deleteIndexDBData( String filename )
    {
    	mIndexDB.deleteDataByFileName(filename);
    }

    private SubmitResult submitLogOnce(List<String> allSubmitFiles){
		byte[] bytes = null;

        String body = buildRequireBody(allSubmitFiles);
        try {
			// A file that cannot be read leaves no body, and the batch then fails below.
			byte[] temp = body == null ? null : GzipHelper.gzipByteArray(body.getBytes("utf-8"));
			if(mConfig.mEnableDataEnCrypt)
			{
				bytes = UtilsEncrypt.encryptByteArray(temp);
			}
			else
			{
				bytes = temp;
			}			
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		if(bytes==null){
			mConfig.mTracer.fmtE( " submit log once fail", "body is empty" );
			return SubmitResult.FAIL;

		}
    	// Encryption, when on, is applied to the already gzipped bytes, and these headers are sent
    	// either way.
    	BasicHeader gzipHeader = new BasicHeader("Content-Encoding","gzip");
    	BasicHeader octocHeader = new BasicHeader("Content-Type","application/binary");

    	HttpBox box = new HttpBox(mConfig.mServerURL,HttpBox.ACTION_POST,
                bytes,new Header[]{gzipHeader,octocHeader});
        
    	int serverResCode = box.connect();
    	if(serverResCode!=HttpURLConnection.HTTP_OK)
    	{
            mConfig.mTracer.fmtE("submitLogOnce fail, server response code", String.valueOf(serverResCode));
    		box.close();
    		//另外两种应该是重试后可以解决的，比如客户端链接不稳定
    		if(serverResCode==HttpURLConnection.HTTP_NOT_FOUND||serverResCode>=HttpURLConnection.HTTP_INTERNAL_ERROR){
    			return SubmitResult.FAIL_FOR_SERVICE;
    		}
    		return SubmitResult.FAIL;
    	}
        SubmitResult res = dealResponse(box.getInputstream(),allSubmitFiles);
        box.close();        
	    return res;
    }
    
    /**
     * Body layout: "##<version>", then optional "#IMSI=", "#TS=<seconds>", optional "#UID=" and
     * "#SS=" lines, then for each file a "#<uuid>" line, the file's content and one extra
     * separator. A file holding "a\nb\n" contributes "#<uuid>\na\nb\n\n". Any exception discards
     * the whole body and returns null.
     */
    private String buildRequireBody(List<String> filenames){
    	InputStream input;
    	StringWriter writer = new StringWriter();
    	try {
            writer.write(bulidVersionItem());

            String imsi = this.buildImsiItem();
            if(imsi!=null){
                writer.write(imsi);
            }
            writer.write(buildTimestampItem());
            String uid = buildUidItem();
            if(uid!=null){
                writer.write(uid);
            }

            String session = buildSessionItem();
            if(session!=null){
                writer.write(session);
            }
            
            Iterator<String> i = filenames.iterator();
            while (i.hasNext()){
            	String filename = i.next();
            	String uuid = buildUUIDItem(mFileMgr.getUUID(filename));
            	
                writer.write(uuid);
            	
    			mConfig.mTracer.fmtI( " buildRequirBody log file",  filename );
    			FileWrapper fileWrap = new FileWrapper(mFileMgr.getSubmitFileName( filename ),mConfig.mEnableDataEnCrypt);
    			// A failed load is only traced; the content is still read from the wrapper.
    			if(!fileWrap.load())
    				mConfig.mTracer.fmtE( " buildRequirBody log file", "file encrypt load fail" );
   
            	input = fileWrap.getInputStream();

                writer.write(new String(XXTEACommon.inputStreamTOByte(input), "utf-8"));
                writer.write(ConfigManager.LOG_LINE_END);//结尾需要换行符

                input.close();
            }
        	
            writer.close();
            
        } catch (Exception e) {
            e.printStackTrace();
            mConfig.mTracer.fmtE( " buildRequirBody log fail, e", e.getMessage() );
            return null;
        }

        return writer.toString();
    }
    /**
     * files is the caller's batch list and is changed here: acknowledged names are removed so
     * dealSubmitFailure sees only the rest.
     */
    private SubmitResult dealResponse(InputStream input, List<String> files){
    	if(input==null){
    		mConfig.mTracer.fmtE("deal server response", "inputStream is null");
    		return SubmitResult.FAIL;
    	}

    	String receipt = UtilsEncryptWrapper.decryptStreamToString(input,mConfig.mEnableDataEnCrypt);
    	
    	if(receipt==null||receipt.length()==0){
    		mConfig.mTracer.fmtE( "deal server response", "receipt is null" );
    		return SubmitResult.FAIL;
    	}
		// Each receipt line is taken as one acknowledged UUID and matched by substring against
		// every file name in the batch.
		String[] uuids = receipt.split("\n");
		int deleted=0, filenum = files.size();
		List<String> deletedFileNameList = new ArrayList<String>();
		for(String uuid : uuids){
			mConfig.mTracer.fmtI( "deal server response uuid",  uuid);
        	Iterator<String> it = files.iterator();
			while(it.hasNext()){
				String filename = it.next();
				if(filename.contains(uuid)){
					FileHelper.deleteFile(mFileMgr.getSubmitFileName(filename));
	                if(mConfig.mEableKeyIndex){ 
	                	deleteIndexDBData(filename);
	                }
	                deletedFileNameList.add(filename);
                    mConfig.mTracer.fmtI("deal server response",  filename);
				    deleted++;
				}
			}
		}
		if(deletedFileNameList.size()>0){			
			files.removeAll(deletedFileNameList);
            mConfig.mTracer.fmtI(" delete submit files size", String.valueOf(deletedFileNameList.size()));
         }

        mConfig.mTracer.fmtI(" del num : " + deleted + " submit files size", String.valueOf(filenum));
		// SUCC needs every file acknowledged: with 3 files and 2 matched the result is FAIL, and
		// only the unmatched file goes on to dealSubmitFailure.
		if(deleted == filenum)
		{
			return SubmitResult.SUCC;
		}
		else
		{
			return SubmitResult.FAIL;
		}
		
    }
    
   private String bulidVersionItem(){
    	return "##"+mConfig.mVersion+ConfigManager.LOG_LINE_END;
    }
   
   private String buildUUIDItem(String uuid){
    	return "#"+uuid+ConfigManager.LOG_LINE_END;
    }
   
    private String buildTimestampItem(){
    	// Seconds, not milliseconds.
    	return "#TS="+System.currentTimeMillis()/1000L+ConfigManager.LOG_LINE_END;
    }
    
    private String buildSessionItem(){
    	if(mConfig.mSessionID!=null){
    		return "#SS="+mConfig.mSessionID+ConfigManager.LOG_LINE_END;
    	}else{
    		return null;
    	}
    }
    
    private String buildUidItem(){
    	if(mConfig.mUID!=null){
    		return "#UID="+mConfig.mUID+ConfigManager.LOG_LINE_END;
    	}else{
    		return null;
    	}
    }
    private String buildImsiItem(){
    	if(mConfig.mImsi!=null){
    		return "#IMSI="+mConfig.mImsi+ConfigManager.LOG_LINE_END;  		
    	}else{
    		return null;
    	}
    	
    }
    
    /**
     * Pending logs are the line counts encoded in submit file names plus the count reported by the
     * temp log database.
     */
    private int getTotalLogNum(){
    	return (mFileMgr.getTotalLogNum()+mLogDB.getTempLogCount());
    }
    
    
    /**
     * A stored time of 0 means never submitted: now is stored, so the first submit waits a full
     * interval. The absolute difference is used, so a clock moved backwards still counts as
     * elapsed time. With an interval of 3600000 ms and 4000000 ms elapsed, 30 pending logs against
     * a minimum of 50 still returns false.
     */
    public boolean isNeedSubmit(){
    	long submitInterval = mConfig.mSubmitTimeInterval;        	
        long lastSubmitTime = mCfgMgr.getLastSubmitTime();        
        if(lastSubmitTime == 0 ){//如果为零 则说明没有提交过 , 那么不需要submit , 等下次让它到达这个值 
        	mConfig.mTracer.fmtI("isNeedSubmitLog last time is not set,now set it and return... ","no set time");
        	mCfgMgr.setLastSubmitTime( System.currentTimeMillis());
        	
        	return false;
        }
        
        long now = System.currentTimeMillis();
        long offset = Math.abs(lastSubmitTime - now);
        mConfig.mTracer.fmtI("getSubmitTimeInterval ",submitInterval+", interval = "+offset+" ==>"+MyLogger.formatLongToTimeStr(Long.valueOf( offset )));
        
        if(offset<submitInterval){//时间未到,不能提交 
        	return false;
        }
        
		int minsize = mConfig.mLogMinSize;
		int logSize = getTotalLogNum();

		mConfig.mTracer.fmtI("get submit total logs num", String.valueOf(logSize));
        //日志条数未达到最小提交数量则不提交
        if(logSize<minsize){
        	return false;
        }
        
        return true;
        
    }
}
