/*
 * Lets a pager page supply its middle button's icon and title and handle its click.
 */
package com.pelneren.GameElf.Fragment;

import android.content.Context;

public interface PagerMidButtonListener {
	void onClickMidButton();
	int getButtonIcon();
	String getButtonTitle(Context context);
}
