/*
 * Shows one web page, given as the url extra, in a WebView with a close button and a loading
 * overlay. onCreate finishes at once when the intent or url is missing. Otherwise it wires the
 * views, enables JavaScript and plugins, and loads the page, and its WebViewClient shows the
 * overlay while each page loads. Back walks the WebView history before closing. onDestroy clears
 * the view, its cache and all WebStorage data, then ends the process.
 */
package com.pelneren.GameElf.Activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelneren.GameElf.R;
import com.pelneren.GameElf.View.LoadingView;

public class WebViewActivity extends Activity implements View.OnClickListener
{
	WebView mWebView;
	View mLoadingView;
	TextView mLoadingText;
	LoadingView mLoading;
	ImageView mCloseBtn;

	/**
	 * Stays null when the activity finishes early, which also leaves every view field unset.
	 */
	String mUrl = null;

	@Override
	public void onClick(View v)
	{
		// Close uses the same transition pair as back and as the opening in onCreate.
		if (v == mCloseBtn)
		{
			finish();
			overridePendingTransition(R.anim.main_pager_show, R.anim.main_pager_fade);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview);

		Intent intent = getIntent();
		if (intent == null)
		{
			finish();
		}
		else
		{
			mUrl = intent.getStringExtra("url");
			if (mUrl == null)
			{
				finish();
			}
			else
			{
				// find views
				mWebView = (WebView) findViewById(R.id.web_view);
				mLoadingView = findViewById(R.id.loading_root);
				mLoadingText = (TextView) findViewById(R.id.loading_title);
				mLoading = (LoadingView) findViewById(R.id.loading_view);
				mCloseBtn = (ImageView) findViewById(R.id.close_btn);

				// set listeners
				mCloseBtn.setOnClickListener(this);

				// set settings
				WebSettings settings = mWebView.getSettings();
				settings.setJavaScriptEnabled(true);
				settings.setPluginsEnabled(true);
				mWebView.setWebChromeClient(new WebChromeClient());

				mWebView.setOverScrollMode(WebView.OVER_SCROLL_NEVER); // 禁止过度滚动
				mWebView.setScrollbarFadingEnabled(true);// 设置滚动条滚动时可见，默认开启

				// load
				mWebView.loadUrl(mUrl);
				mWebView.setWebViewClient(new WebViewClient()
				{
					@Override
					public void onPageStarted(WebView view, String url, Bitmap favicon)
					{
						super.onPageStarted(view, url, favicon);
						// The overlay appears for every page start, including links followed
						// below, and is hidden again in onPageFinished.
						mLoadingView.setVisibility(View.VISIBLE);
						mLoading.startAnimation();
					}

					@Override
					public boolean shouldOverrideUrlLoading(WebView view, String url)
					{
						// Loading the url here and returning true keeps every followed link inside
						// this WebView instead of handing it to another app.
						view.loadUrl(url);
						return true;
					}

					@Override
					public void onPageFinished(WebView view, String url)
					{
						super.onPageFinished(view, url);
						mLoadingView.setVisibility(View.GONE);
						mLoading.endAnimation();
					}
				});

				overridePendingTransition(R.anim.main_pager_show, R.anim.main_pager_fade);
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean result;
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			// Back goes one page back while history exists and only closes at the first page;
			// either way the key is consumed.
			if (mWebView.canGoBack())
			{
				mWebView.goBack();
			}
			else
			{
				finish();
				overridePendingTransition(R.anim.main_pager_show, R.anim.main_pager_fade);
			}
			result = true;
		}
		else
		{
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	protected void onDestroy()
	{
		// mWebView is only created when a url was passed
		if (mWebView != null)
		{
			mWebView.removeAllViews();
			mWebView.clearView();
			mWebView.clearCache(true);
			mWebView.destroyDrawingCache();
			WebStorage.getInstance().deleteAllData();

			mWebView.destroy();
		}

		super.onDestroy();
		// Ends the whole process after the WebView teardown.
		System.exit(0);
	}
}
