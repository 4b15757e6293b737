/*
 * Sends a POST whose body is a UTF-8 string entity or raw bytes; each constructor sets only one of
 * the two. "Connection: Close" is set before the caller headers, which are applied with setHeader
 * and can replace it. Any exception, including from a null client, is printed and gives a null
 * response.
 */
package com.pelneren.io;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class HttpPostRequester
        implements
            HttpRequester {

    private HttpPost httpPost = null;
    private String body = null;
    private byte [] rawBody = null;
    private Header [] headers;

    public HttpPostRequester(String connect, String body) {
        this(connect, body,null);
    }

    public HttpPostRequester(String connect, String body,Header [] headers) {
        httpPost = new HttpPost(connect);
        this.body = body;
        this.headers = headers;
    }

    public HttpPostRequester(String connect, byte[] body, Header[] headers) {
        httpPost = new HttpPost(connect);
        this.rawBody = body;
        this.headers = headers;    
    }

    @Override
    public HttpResponse connect(DefaultHttpClient httpClient) {
        try {
            
            // The string body takes precedence over raw bytes. With neither set, the POST is sent
            // without an entity.
            if(this.body != null){
                StringEntity entity = new StringEntity(this.body, "UTF-8");
                httpPost.setEntity(entity);
            }
            else if(this.rawBody != null){
                ByteArrayEntity entity = new ByteArrayEntity(this.rawBody);
                httpPost.setEntity(entity);
            }
            
            httpPost.setHeader("Connection", "Close");
            if(null != headers && headers.length > 0){
                    for (Header h : headers) {
                            httpPost.setHeader(h);
                    }
            }
            // The client's response is returned directly; HttpBox reads its status code and
            // content.
            return httpClient.execute(httpPost);
        } catch (UnsupportedEncodingException ex) {
            ex.printStackTrace();
        } catch (ClientProtocolException ex) {
            ex.printStackTrace();
        } catch (IOException ex) {
            ex.printStackTrace();
        } catch (Exception e) {
            System.out.println(e);
        }
        return null;
    }

}
