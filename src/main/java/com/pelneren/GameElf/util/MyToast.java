/*
 * Shows a custom toast from R.layout.toast_view, centred and shifted 180 pixels down, and keeps
 * the last toast in static fields. createToast shows the toast at once. getToast cancels the
 * previous toast first when called again with the same context, so rapid messages replace each
 * other.
 */
package com.pelneren.GameElf.util;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.pelneren.GameElf.R;

public class MyToast {
	private static Context context = null;
	private static Toast toast = null;

	static Toast createToast(Context context, String str) {
		LayoutInflater layoutinflater = LayoutInflater.from(context);
		View view = layoutinflater.inflate(R.layout.toast_view, null);
		TextView textView = (TextView) view.findViewById(R.id.toast_text);
		textView.setText(str);
		Toast toast = new Toast(context);
		toast.setGravity(Gravity.CENTER, 0, 180);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(view);
		toast.show();
		return toast;
	}

	public static Toast getToast(Context context, String str) {
		if (MyToast.context == context && (toast != null)) {
			toast.cancel();
			toast = createToast(context, str);
		} else {
			MyToast.context = context;
			toast = createToast(context, str);
		}
		return toast;
	}
}
