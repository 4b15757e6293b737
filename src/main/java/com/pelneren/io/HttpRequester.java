/*
 * Lets callers supply how one request is built and sent on a shared client.
 */
package com.pelneren.io;

import org.apache.http.HttpResponse;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Sends one request through the given client; returns null on any failure.
 */
public interface HttpRequester {

	public HttpResponse connect(DefaultHttpClient client);
}
