/*
 * A callback that receives the chosen category id and its display text.
 */
package com.pelneren.GameElf.Fragment;

public interface OnSelectCategoryListener {
	void onSelectedCategory(long catId ,String catString);
}
