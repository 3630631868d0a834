/*
 * Opens ImageBrowserActivity from image addresses handed over by page script, after trimming each
 * address.
 */
package com.lanveria.service;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.lanveria.activity.ImageBrowserActivity;

public class JavascriptInterface {

	private Context context;
	private View view;

	public JavascriptInterface(Context context, View view) {
		this.context = context;
		this.view = view;
	}

	public void openImage(String[] imgs) {

		for (int i = 0; i < imgs.length; i++) {

			int length = imgs[i].length();

			// Cuts the first nine characters from each entry, changing the caller's array; an
			// entry shorter than nine characters throws StringIndexOutOfBoundsException.
			imgs[i] = imgs[i].substring(9, length);

		}

		Intent intent = new Intent();

		Bundle map = new Bundle();

		map.putSerializable("images", imgs);

		// The array sits in a Bundle under "images", and that Bundle is the intent extra also
		// named "images", so the receiver must unwrap both.
		intent.putExtra("images", map);

		intent.setClass(context, ImageBrowserActivity.class);

		context.startActivity(intent);
	}

}
