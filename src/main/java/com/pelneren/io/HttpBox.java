/*
 * Runs one HTTP request, a GET or a POST chosen at construction, through Apache HttpClient.
 * connect starts a worker thread that calls httpConnect, then polls the volatile connectCode until
 * the worker changes it or a time limit passes. httpConnect builds a new client with timeouts, no
 * redirects and a retry handler, passes it to the requester and keeps the response.
 * getInputstream, getHeaders and getContentLength read that response. close shuts down the
 * client's connection manager, so it belongs after the response has been read.
 */
package com.pelneren.io;

import com.pelneren.util.MyLogger;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.NoHttpResponseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HttpContext;

/** @did  http工具类 */
public class HttpBox {

    /**
     * Log tag for connection errors.
     */
    private static final String tag = "HttpBox";
    // 无效的错误码
    public static final int RESPONSE_ERROR = -1;
    // 连接操作方式
    public static final int ACTION_GET = 0;
    /**
     * Any action value other than ACTION_POST builds a GET.
     */
    public static final int ACTION_POST = 1;
    // 等待时间
    public static final int WAIT_TIME = 1000;
    // 最大等待时间
    public static final int MAX_WAIT_TIME = 60000;
    // 连接服务器返回的状态
    public volatile int connectCode = RESPONSE_ERROR;

    /**
     * Created anew on each httpConnect; close shuts down its connection manager.
     */
    private DefaultHttpClient httpClient = null;
    /**
     * The GET or POST strategy that httpConnect runs with its client.
     */
    private HttpRequester request = null;
    /**
     * Stays null until httpConnect gets a response, so the getters return their defaults before
     * then.
     */
    private HttpResponse response = null;

    /**
     * For a GET the body argument is ignored.
     */
    public HttpBox(String connect, int action, String body) {
        if (action == ACTION_POST) {
            request = new HttpPostRequester(connect, body, null);
        } else {
            request = new HttpGetRequester(connect);
        }
    }

    public HttpBox(String connect, int action, String body, Header[] headers) {
        if (action == ACTION_POST) {
            request = new HttpPostRequester(connect, body, headers);
        } else {
            request = new HttpGetRequester(connect, headers);
        }
    }

    public HttpBox(String connect, int action, byte[] body, Header[] headers) {
        if (action == ACTION_POST) {
            request = new HttpPostRequester(connect, body, headers);
        } else {
            request = new HttpGetRequester(connect, headers);
        }
    }

    /**
     * @did 关闭连接
     */
    public void close() {
        if (httpClient != null) {
            httpClient.getConnectionManager().shutdown();
        }
    }

    /**
     * @did 执行连接
     * @return  http的相应状态码
     */
    public int connect() {
        // 0xffff marks a result still pending; the worker replaces it with a status code or
        // RESPONSE_ERROR.
        connectCode = 0xffff;

        // 在子线程中连接http，当前线程轮询等待结果。
        Thread connetRun = new Thread() {

            @Override
            public void run() {
                try {
                    connectCode = httpConnect();
                } catch (IllegalArgumentException ex) {
                    MyLogger.logE(tag, "[HttpBox] hth ERR:" + ex);
                    connectCode = RESPONSE_ERROR;
                    interrupted();
                }
            }
        };
        connetRun.start();
        try {
            int allTime = 0;
            // Sleeps WAIT_TIME ms per round and adds it to allTime. The loop ends once allTime
            // exceeds MAX_WAIT_TIME: after 61 sleeps allTime is 61000, so it gives up after about
            // 61 seconds.
            while (connectCode == 0xffff) {
                if (allTime > MAX_WAIT_TIME) {
                    MyLogger.logE(tag, "[HttpBox] connect time out ... ");
                    break;
                }
                allTime += WAIT_TIME;
                Thread.sleep(WAIT_TIME);
            }
            // On timeout the worker is interrupted and RESPONSE_ERROR is returned in place of the
            // pending marker.
            if (connectCode == 0xffff) {
                MyLogger.logE(tag, "[HttpBox] connect ERR,need interrupt");
                connetRun.interrupt();
                return RESPONSE_ERROR;
            }
        } catch (InterruptedException ex) {
            ex.printStackTrace();
            connectCode = RESPONSE_ERROR;
        }
        return connectCode;
    }

    /** @did 获取http应答流内容长度 */
    public long getContentLength() {
        // 0 when there is no response or reading the entity throws. HttpClient itself reports -1
        // when the length is not known.
        long lengh = 0;
        try {
            if (response != null) {
                lengh = response.getEntity().getContentLength();
            }
        } catch (Exception ignore) {
        }
        return lengh;
    }

    /** @did 获取http应答头 */
    public Header[] getHeaders(String name) {
        Header[] headers = null;
        try {
            if (response != null) {
                headers = response.getHeaders(name);
            }
        } catch (Exception ignore) {
        }
        return headers;
    }

    /** @did 获取Http连接的流 */
    public InputStream getInputstream() {
        // Null without a response or when the entity cannot give its content.
        if (response != null) {
            try {
                return response.getEntity().getContent();
            } catch (IllegalStateException ex) {
                ex.printStackTrace();
            } catch (IOException ex) {
                ex.printStackTrace();
            } catch (Exception e) {
                System.out.println(e);
            }
        }
        return null;
    }

    /** @did 连接http服务器 */
    public int httpConnect() {
        BasicHttpParams httpParams = new BasicHttpParams();


        // Connect and read timeouts are 50 seconds each. Redirects are not followed, and the
        // Expect: 100-continue handshake is off.
        HttpConnectionParams.setConnectionTimeout(httpParams, 50000);
        HttpConnectionParams.setSoTimeout(httpParams, 50000);
        HttpClientParams.setRedirecting(httpParams, false);

        HttpProtocolParams.setUseExpectContinue(httpParams, false);

        // Plain sockets serve http on port 80, and the default SSL factory serves https on 443.
        SchemeRegistry schemeRegistry = new SchemeRegistry();
        schemeRegistry.register(new Scheme("http",
                PlainSocketFactory.getSocketFactory(), 80));

        schemeRegistry.register(new Scheme("https",
                SSLSocketFactory.getSocketFactory(), 443));
        ClientConnectionManager manager = new ThreadSafeClientConnManager(
                httpParams, schemeRegistry);
        httpClient = new DefaultHttpClient(manager, httpParams);

        // 重试策略：最多重试5次
        HttpRequestRetryHandler retryHandler =
            new HttpRequestRetryHandler() {
                // executionCount counts attempts made so far, so there are at most five in all.
                // Only NoHttpResponseException and ClientProtocolException are retried; any other
                // exception is printed and not retried.
                public boolean retryRequest(
                        IOException exception,
                        int executionCount,
                        HttpContext context) {
                    boolean retry = false;
                    if (executionCount >= 5) {
                        // 如果超过最大重试次数,那么就不要继续了
                        return retry;
                    }
                    if (exception instanceof NoHttpResponseException) {
                        // 如果服务器丢掉了连接,那么就重试
                        retry = true;
                    } else if (exception instanceof ClientProtocolException) {
                        // 客户端协议错误也重试
                        retry = true;
                    } else {
                        exception.printStackTrace();
                    }
                    return retry;
                }
            };

        HttpClientParams.setRedirecting(httpClient.getParams(), false);

        httpClient.setHttpRequestRetryHandler(retryHandler);


        // The response is kept for the getters. Its status code becomes the result, or
        // RESPONSE_ERROR when the requester gives null.
        response = request.connect(httpClient);
        return response != null ? response.getStatusLine().getStatusCode() : RESPONSE_ERROR;
    }

}
