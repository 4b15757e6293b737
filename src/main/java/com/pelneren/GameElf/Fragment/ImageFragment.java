/*
 * Shows one image in the guide_view layout, either a bundled drawable or one loaded from a URL
 * through the shared ImageLoader.
 */
package com.pelneren.GameElf.Fragment;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelneren.GameElf.Base.BaseFragment;
import com.pelneren.GameElf.Base.ViewInject;
import com.pelneren.GameElf.Manager.ClientManager;
import com.pelneren.GameElf.R;
import com.pelneren.GameElf.util.GElfLog;

public class ImageFragment extends BaseFragment {
	@ViewInject(id=R.id.guide_image)
	ImageView mImage;
	/**
	 * A positive id wins; zero or less means the image comes from mImgUrl.
	 */
	int mImageId;
	String mImgUrl;
	public ImageFragment(int imageid,String url) {
		mImageId = imageid;
		mImgUrl = url;
	}
	
	@Override
	public void initFragmentView(View rootView) {
		setImage();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		setContentView(R.layout.guide_view);
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void process(Message msg) {
	}
	
	public void setImage(){
		// Does nothing while mImage is null.
		if(mImage!=null){
			if(mImageId>0){
				mImage.setImageResource(mImageId);
			}
			else{
				GElfLog.logD("ImageFragment", "initFragmentView", "---==-=url=" + mImgUrl);
				// Uses ClientManager's shared display options; ImageLoader loads the image in the
				// background and sets it on the view when it arrives.
				ImageLoader.getInstance().displayImage(mImgUrl, mImage, ClientManager.getInstance().getImageDisplayOptions());
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if(mImage != null){
			// Drops the bitmap reference when the fragment is destroyed.
			mImage.setImageBitmap(null);
		}
		GElfLog.logD("ImageFragment", "onDestroy", "========ttttttt==========");
	}
}
