/*
 * Single callback with no arguments and no return value.
 */
package com.pelneren.GameElf.Fragment;

public interface INetworkSelectListener {
	void callBack();
}
