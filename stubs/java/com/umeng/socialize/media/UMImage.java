package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Stand-in for the Umeng share SDK's image: a URL or a bitmap.
 */
public class UMImage {
	String mUrl;
	Bitmap mBitmap;

	public UMImage(Context context, String url) {
		mUrl = url;
	}

	public UMImage(Context context, Bitmap bitmap) {
		mBitmap = bitmap;
	}
}
