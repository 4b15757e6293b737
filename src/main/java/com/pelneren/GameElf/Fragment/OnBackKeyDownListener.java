/*
 * A callback for a back-key press, with no arguments and no result.
 */
package com.pelneren.GameElf.Fragment;

public interface OnBackKeyDownListener {
	 void onBackKeyDown();
}
