package com.pelneren.task.executer;

import com.pelneren.io.HttpBox;
import com.pelneren.status.StatusCode;
import com.pelneren.util.MyLogger;

import java.io.InputStream;
import java.net.HttpURLConnection;

import org.apache.http.Header;

/**
* <strong>功能描述</strong>  通过网络执行相关操作的执行器抽象类<br/>
*/
public abstract class NetExecuter extends Executer {
    /**
     * Action codes passed unchanged to the HttpBox constructor as its action argument.
     */
    public static final int ACTION_GET = 0;
    public static final int ACTION_POST = 1;
    static String TAG = "NetExecuter";
    
    /**
     * Set by run after connect and before analyseData, so a subclass can read it inside
     * analyseData to size buffers or track progress.
     */
    protected long length;
    /**
     * HTTP status returned by connect; run handles 401 separately from every other non-2xx code.
     */
    protected int statusCode;
    
    HttpBox messenger;
    int connect() {
        return messenger.connect();
    }
    
    long getContentLength(){
        return messenger.getContentLength();
    }
    /**
     * This constructor never creates messenger, so unless a subclass calls initMessenger before
     * run, run reports NETWORK_ERROR.
     */
    public NetExecuter( ExecuterListener listener) {
    	super();   	
    	this.setExecuterListener(listener);
    }
    
    /**
     * 构造函数
     * @param method
     * @param action
     * @param xml
     * @param listener
     */
    public NetExecuter(String method, int action, String xml, ExecuterListener listener) {
    	// Same as the header-taking constructor, with no extra headers.
    	this(method,action,xml,null,listener);
    	
    }
    public NetExecuter(String method, int action, String sText,Header [] head, ExecuterListener listener) {
        super();
        initMessenger(method,action,sText,head);
        this.setExecuterListener(listener);
    }
    /**
     * Byte-body variant that repeats initMessenger inline, because initMessenger only accepts a
     * String body.
     */
    public NetExecuter(String method, int action, byte [] sText,Header [] head, ExecuterListener listener) {
        super();
        try {
        if(method != null && method.startsWith("http://"))
        	messenger = new HttpBox(method,action,sText,head);
        else
        {
        	messenger = null;
            MyLogger.logV("initMessenger", "url is invalid");
        }
        MyLogger.logV("initMessenger", method + " XML = " + sText);
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.setExecuterListener(listener);
    }
    /**
     * 初始化消息发送接收器
     * @param method url
     * @param action
     * @param sText
     */
    protected void  initMessenger(String method, int action, String sText,Header [] head){
        try {
        if(method != null && method.startsWith("http://"))
            messenger = new HttpBox(method,action,sText,head);
        else
        {
        	messenger = null;
            MyLogger.logV("initMessenger", "url is invalid");
        }
        MyLogger.logV("initMessenger", method + " XML = " + sText);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    

    /**
     * Hook run before connecting; returning false makes run exit without any listener callback.
     */
    protected boolean prepare() {
        return true;
    }
    /**
     * Receives the response stream only after a 2xx status. Its return value becomes result for
     * onExecuterFinish, and any exception it throws is reported as DATA_ERROR.
     */
    public abstract Object analyseData(InputStream inputstream);
    /**
     * Swallows every exception so it can be called from each exit path and from finally.
     */
    private void close() {
        try {
            if(messenger != null)
                messenger.close();
        } catch (Exception e) {}
    }
    
    @Override
	public void run() {
		try {
			// Stop is checked before and after prepare because prepare may take time; a stopped
			// run returns with no callback.
			if(isStopped || !prepare())return ;
            if(isStopped) return ;
            if(messenger==null){
            	if(executerListener!=null)executerListener.onExecuterFail(StatusCode.NETWORK_ERROR);
                return ;
            }
            // connect must run before getContentLength, since the length comes from the opened
            // response.
            statusCode = connect();
            MyLogger.logD(TAG, "statusCode = "+statusCode);
            length =  getContentLength();
            // A stop that arrives during connect discards the response silently.
            if (isStopped) {
                close();
                return;
            } else if (statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
    			if (executerListener != null) {
    				executerListener.onExecuterFail(StatusCode.UNAUHORIZED);
    			}
    			close();
    			return ;
    		} else if (statusCode / 100 != 2) {
                if (executerListener != null) {
                    executerListener.onExecuterFail(StatusCode.NETWORK_ERROR);
                }
                close();
                return ;
            }
            result = analyseData(messenger.getInputstream());
            // A stop during analysis skips onExecuterFinish, although result has already been
            // assigned.
            if (isStopped) {
                close();
                return;
            }
            if (executerListener != null) {
                executerListener.onExecuterFinish(result);
            }
        } catch (Exception e ) {
            // Any Exception from connecting, reading or the listener callback is reported as
            // DATA_ERROR.
            e.printStackTrace();
            if (executerListener != null) {
                executerListener.onExecuterFail(StatusCode.DATA_ERROR);
            }
            close();
            return;
        }
        catch (OutOfMemoryError e) {
        	if (executerListener != null) {
                executerListener.onExecuterFail(StatusCode.DATA_ERROR);
            }
            close();
            return;
		}finally{
			close();
		}
	}
}
