package com.dorvivia.snail.runner;

import android.content.Context;

/**
 * The host's hand-over to the plugin runtime when it starts.
 */
public class SnailLoader {

	public static void runByHost(Context context) {
	}
}
