/*
 * Keeps references to the child views of one download grid item, so the adapter and fragment can
 * set its icons, texts, progress bar and inline network tips panel directly.
 */
package com.pelneren.GameElf.Fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelneren.GameElf.Adapter.ListAdapter;

public class DownloadHolder extends ListAdapter.BaseHolder{
	public ImageView appIcon;
	public ImageView statusIcon;
	public ImageView statusDelIcon;
	public ImageView wifi_icon;
	public TextView name;
	public TextView size;
	public TextView summary;
	public TextView percent;
	public TextView netSpeed;
	public TextView timeTips;
	public ProgressBar progressBar;
	public View download_tips ;
	
}
