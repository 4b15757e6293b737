/*
 * Keeps batches of log lines as files in a submit folder under the data directory and encodes each
 * file's metadata in its name, sub_<version>_<uuid>_<line count>_<failure count>.bat.
 * saveLogsToSubmit writes a batch, evicting the oldest file once the folder holds the configured
 * maximum. The name parsers recover the UUID, line count and failure count, and sortLogFileBySize
 * plus getSubmitLogsOnce carve the stored files into size-limited upload batches. File reads and
 * writes go through FileWrapper with the config's encryption flag.
 */
package com.pelneren.log.data;

import com.pelneren.encrypt.XXTEACommon;
import com.pelneren.io.FileHelper;
import com.pelneren.log.LogManagerConfig;
import com.pelneren.log.config.ConfigManager;
import com.pelneren.wrapper.FileWrapper;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LogFileManager {
	private LogManagerConfig mConfig;
	private static final String SUBMIT_LOG_DIR_NAME="sl";
	private static final String LOG_SUBMIT_FILENAME_FMT="sub_%s_%s_%d_%d.bat";//ver_uuid_num_times.bat;
	private static final String SUBMIT_LOG_FILE_MARK="sub";

	private String getSubmitDir(){
		String submitDir = mConfig.mDataDir+"/"+SUBMIT_LOG_DIR_NAME;
		if(!FileHelper.isExistFolder(submitDir)){
			FileHelper.createFolder(submitDir);
		}
		return submitDir;
	}
	
	public String getSubmitFileName(String filename){
		return this.getSubmitDir()+"/"+filename;
	}

	/**
	 * Returns the index just past the second underscore, where the UUID starts; for
	 * "sub_1.0_ab-cd_25_3.bat" the underscores sit at 3 and 7, so the result is 8. The version
	 * must contain no underscore for the later fields to line up.
	 */
	private int getUUIDIndexFromFileName( String fileName )
	{
		int underScoreCounter = 2;

		int index = fileName.indexOf( "_" );

		while ( underScoreCounter > 1 )
		{
			index = fileName.indexOf( "_", index + 1 );
			index += "_".length();

			underScoreCounter--;
		}

		return index;
	}

	/**
	 * The UUID runs from just past the second underscore up to the underscore before the line
	 * count, so the example above yields "ab-cd".
	 */
	public String getUUID( String fileName )
	{
		int begin_index = getUUIDIndexFromFileName( fileName );
		int end_index = getLogSizeIndexFromFileName( fileName );
		end_index -= "_".length();
		return fileName.substring( begin_index, end_index );
	}
	
	private int getLogSizeIndexFromFileName( String fileName )
	{
		int index = getUUIDIndexFromFileName( fileName );
		index = fileName.indexOf( "_", index + 1 );
		index += "_".length();
		return index;
	}	
	
	/**
	 * Returns where the failure count begins, 17 in the example, one past the fourth underscore.
	 */
	private int getSubmitFailureTimesFromFileName( String fileName )
	{
		int index = getLogSizeIndexFromFileName( fileName );
		index = fileName.indexOf( "_", index + 1 );
		index += "_".length();
		return index;
	}

	/**
	 * Strips every non-digit from the tail, so "3.bat" becomes 3; a freshly saved file reports 0.
	 */
	public int getSubmitFailureTimes( String fileName )
	{
		String temp = fileName.substring( getSubmitFailureTimesFromFileName( fileName ));
		String regEx = "[^0-9]";
		Pattern pat = Pattern.compile( regEx );
		Matcher m = pat.matcher( temp );
		String filterTemp = m.replaceAll( "" ).trim();
		return Integer.parseInt( filterTemp );
	}

	/**
	 * Parses the field between the third and fourth underscores, 25 in the example;
	 * saveLogsToSubmit stores logs.size() there, so it counts lines, not bytes.
	 */
	private int getLogSize(String fileName){
		int begin_index = getLogSizeIndexFromFileName( fileName );
		int end_index = getSubmitFailureTimesFromFileName( fileName );
		end_index -= "_".length();

		String logSize = fileName.substring( begin_index, end_index );
		return Integer.parseInt( logSize );
	}

	/**
	 * Replaces the single character at the failure-count position with newTime and keeps the rest,
	 * so "..._25_0.bat" with newTime 1 becomes "..._25_1.bat".
	 */
	public void renameSubmitFileNameByFailureTimes(String oldSubmitFileName,int newTime){
		int index = getSubmitFailureTimesFromFileName(oldSubmitFileName);
		String newSubmitFileName = oldSubmitFileName.substring( 0, index )+newTime+
				oldSubmitFileName.substring( index + 1 );
		
		FileHelper.renameFile(getSubmitFileName(oldSubmitFileName), 
				getSubmitFileName(newSubmitFileName));
		
	}	

	public LogFileManager(LogManagerConfig config){
		mConfig = config;
	}

	/**
	 * Returns null when the folder is absent or cannot be listed, otherwise only names beginning
	 * with "sub", possibly an empty list; callers must check both cases.
	 */
	public List<String> getSubmitLogs(){

		String submitFolderPathname = getSubmitDir();
		List<String> submitFilenames=null;
		if(FileHelper.isExistFolder(submitFolderPathname)){
			File dirFile = new File(submitFolderPathname);	
			String[] allFiles = dirFile.list();
			if(allFiles!=null){
				submitFilenames = new ArrayList<String>();
				for(String filename : allFiles){
					if(filename.startsWith(SUBMIT_LOG_FILE_MARK)){
						submitFilenames.add(filename);
					}
				}
			}				
		}
		return submitFilenames;
	}
	

	private boolean isLogFilesFull(){
		String[] fileNames = FileHelper.getFiles(getSubmitDir());
		if(fileNames!=null&&fileNames.length>=mConfig.mLogFilesMaxNum){
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * Picks the file with the smallest last-modified time earlier than now, the least recently
	 * written one, and deletes it to free a slot.
	 */
	private void deleteOldesdtLogFile(){
		File file;
		String oldestFileName=null;
		long oldestLastModified=System.currentTimeMillis();
		File[] listFiles = new File(getSubmitDir()).listFiles();
		for(int i = 0 ; i < listFiles.length ; i++){//查寻最小的, 即修改时间最久远的
			file = listFiles[i];
	        long lastModified=file.lastModified();
	        if(lastModified<oldestLastModified){
	        	oldestLastModified=lastModified;
	        	oldestFileName=file.getAbsolutePath();
	        }
	    }
	
		FileHelper.deleteFile(oldestFileName);
	}
	/**
	 * 把指定的一批数据保存起来
	 * @param logs
	 * @return 保存的文件名
	 */
	public String saveLogsToSubmit(List<String> logs){
		OutputStream output;
		String logFileName = null;
		// Only one file is evicted per save, making room for the one about to be written.
		if(isLogFilesFull()){//如果缓存满了,删除一个老的
			deleteOldesdtLogFile();
		}
		
		try {	
			String uuid = UUID.randomUUID().toString();
			// The name records the line count and a failure count of 0; the random UUID is what
			// dealResponse matches against the server receipt.
			logFileName = String.format( LOG_SUBMIT_FILENAME_FMT, mConfig.mVersion, uuid,logs.size(),0 );			
			FileWrapper wrapper = new FileWrapper(getSubmitFileName(logFileName),mConfig.mEnableDataEnCrypt);			
			output = wrapper.getOutputStream();
			
			Iterator<String> i = logs.iterator();
			while(i.hasNext()){
				String log = i.next();
				// Each log is written as UTF-8 followed by the line separator, so the file holds
				// exactly logs.size() lines.
				output.write(log.getBytes("utf-8"));
				output.write(ConfigManager.LOG_LINE_END.getBytes("utf-8"));
			}			
			output.close();
			wrapper.save();
		} catch (IOException e) {
			e.printStackTrace();
			mConfig.mTracer.fmtE("moveTempToSubmit fail", "encrypt submit file fail");
			return null;
		}
		return logFileName;
		
	}

	/**
	 * 把日志文件按照 LogSize 进行排序，并返回该列表
	 * @param sl_filenames 系统中缓存的日志文件列表
	 * @return 按照LogSize从小到大排列
	 */
	public List<LogFileInfo> sortLogFileBySize( List<String> sl_filenames )
	{
		List<LogFileInfo> infos = new ArrayList<LogFileInfo>();

		for ( String itor: sl_filenames )
		{
			LogFileInfo info = new LogFileInfo();
			info.fileName = itor;
			info.logSize = getLogSize( itor );
			infos.add( info );
		}

		sortLogInfos( infos );

		return infos;
	}

	private void sortLogInfos( List<LogFileInfo> infos )
	{
		Collections.sort( infos, new Comparator<LogFileInfo>()
		{
			@Override
			public int compare( LogFileInfo a, LogFileInfo b )
			{
				return ( a.logSize - b.logSize );
			}
		} );
	}
	
	public class LogFileInfo {
		public String fileName;
		public int logSize;
	}

	/**
	 * 获取一次提交的日志列表并从infos中删除已提交的日志信息条目
	 * @param infos 已按日志条数升序排列的日志信息列表
	 * @return 提交的日志文件名列表
	 */
	public List<String> getSubmitLogsOnce( List<LogFileInfo> infos )
	{
		if ( infos == null || infos.size() == 0 )
		{
			return null;
		}
		else
		{
			// Takes the largest file first, included even if it alone exceeds mLogMaxSize, then
			// adds the smallest files from the front while the running total stays within the
			// limit; chosen entries are removed from infos, so repeated calls drain it. Sizes 10,
			// 20, 50, 100 with a limit of 140: 100 is taken, 10 gives 110, 20 gives 130, 50 would
			// give 180 and ends the batch, leaving 50 for the next call.
			List<String> ret = new ArrayList<String>();
			int len = infos.size() - 1;
			LogFileInfo infoItor = infos.get( len );
			int total_size = infoItor.logSize;
			ret.add( infoItor.fileName );
			infos.remove( len );

			while ( infos.size() > 0 )
			{
				infoItor = infos.get( 0 );

				total_size += infoItor.logSize;
				if ( total_size > mConfig.mLogMaxSize )
				{
					break;
				}
				else
				{
					ret.add( infoItor.fileName );
					infos.remove( 0 );
				}
			}

			return ret;
		}
	}

	public void deleteAllSubmitFiles(){
        mConfig.mTracer.fmtI( "log file manager delete all log files", null );
		FileHelper.deleteAllFile(getSubmitDir());
	}

	/**
	 * Sums the line counts encoded in the submit file names; no file is opened.
	 */
	public int getTotalLogNum(){
		int total=0;
		List<String> files = getSubmitLogs();
		if(files!=null){
			Iterator<String> it = files.iterator();
			while( it.hasNext() ){
				total += getLogSize( it.next() );
			}
		}
		return total;
	}
	
	/**
	 * Reads the whole file, replaces one 1-based line and rewrites the file; returns false when
	 * reading fails or writing throws, otherwise the result of save().
	 */
	public boolean modifyLogByLine(String fileName, int lineNumber, String newStr){
		String path = getSubmitFileName(fileName);
		String dst = readLogFromFile(path);
		if(dst!=null){
			dst = replaceStringOfLineNum(newStr, lineNumber, dst);
		}

		if(dst!=null){
			FileWrapper fileWrap= new FileWrapper(path, mConfig.mEnableDataEnCrypt);
			OutputStream outputStream  = fileWrap.getOutputStream();
			try {
				outputStream.write(dst.getBytes("utf-8"));
				outputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}		
			return fileWrap.save();
		}
		return false;

	}
	private String replaceStringOfLineNum(String newStr, int lineNumber,
			String dst) {
		int i,k;
		//被替换行的起始位置
		int lineStart = 0;
		boolean found = false;
		for( i=0,k=0; i<dst.length(); i++ ){
			i = dst.indexOf(ConfigManager.LOG_LINE_END, i);
			if( i < 0 ){
				break;
			}
			k++;
			if(k==lineNumber-1){//前一行的结尾
				lineStart=i+1;
			}else if(k==lineNumber){//找到被替换行的结尾
				found = true;
				break;
			}
		}
		if(!found){
			i=0;
		}

		String result = dst.substring(0, lineStart)+newStr+ConfigManager.LOG_LINE_END;
		if(i != dst.length()-1){//被替换行之后还有内容, 追加到后面
			result += dst.substring(i+1);
		}
		return result;
	}

	/**
	 * Lines are 1-based; returns null if the file has fewer than lineIndex lines or reading
	 * throws. A failed load is only traced and reading still goes ahead.
	 */
	private String readLineData(String path, int lineIndex){
		String readline=null;
		BufferedReader br;
		try {
			FileWrapper fileWrap = new FileWrapper(path,mConfig.mEnableDataEnCrypt);
			if(!fileWrap.load())
			{
				mConfig.mTracer.fmtE( " readLineData log file", "file encrypt load fail" );
			}		
			br = new BufferedReader(new InputStreamReader(fileWrap.getInputStream()));
			int line=1;
			readline=br.readLine();
			while(readline!=null && line != lineIndex){
				readline=br.readLine();
				line++;			
			}		
			br.close();
			
		} catch (Exception e) {
			e.printStackTrace();
			readline=null;
		}	

		return readline;		
	}

	public String readDataByLine(String filename, int lineIndex){
		String path = getSubmitFileName(filename);
		return readLineData(path, lineIndex);
	}

	/**
	 * Decodes the wrapper's whole input stream as UTF-8; a failed load is traced but the stream is
	 * still read, and an IOException yields null.
	 */
	private String readLogFromFile(String path){
		StringWriter writer = new StringWriter();

		InputStream input;
		try {
			FileWrapper fileWrap = new FileWrapper(path,mConfig.mEnableDataEnCrypt);
			if(!fileWrap.load())
				mConfig.mTracer.fmtE( " readLogFromFile", "file encrypt load fail" );
			input = fileWrap.getInputStream();
			writer.write(new String(XXTEACommon.inputStreamTOByte(input), "utf-8"));

			input.close();
			writer.close();
		} catch (IOException e) {
			e.printStackTrace();
			mConfig.mTracer.fmtE( " readLogFromFile fail, e", e.getMessage() );
			return null;
		}


		return writer.toString();
	}

}
