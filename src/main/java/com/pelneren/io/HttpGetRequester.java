/*
 * Sends a GET to a URL fixed at construction, using the client that HttpBox passes in.
 * "Connection: Close" is set first, so a caller header with that name replaces it. Any exception
 * is printed and gives a null response, as does a null client.
 */
package com.pelneren.io;

import java.io.IOException;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class HttpGetRequester
        implements
            HttpRequester {

    private HttpGet httpGet = null;
    private Header[] headers = null;

    public HttpGetRequester(String connect) {
        this(connect,null);
    }

    public HttpGetRequester(String connect, Header [] headers) {
        httpGet = new HttpGet(connect);
        this.headers = headers;
    }
    
    
    @Override
    public HttpResponse connect(DefaultHttpClient httpClient) {
        HttpResponse response = null;
        if (httpClient != null && httpGet != null) {
            try {
                
                httpGet.setHeader("Connection", "Close");
                if(null != headers && headers.length > 0){
                    for (Header h : headers) {
                            httpGet.setHeader(h);
                    }
                }
                response = httpClient.execute(httpGet);
            } catch (ClientProtocolException ex) {
                ex.printStackTrace();
            } catch (IOException ex) {
                ex.printStackTrace();
            } catch (Exception e) {
                System.out.println(e);
            }

        }
        return response;
    }
}
