/*
 * Stores a context, a view and the caller's list of string maps by reference, and declares no
 * methods.
 */
package com.lanveria.service;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;

public class JsInterface {

	private Context context;
	private View view;
	private ArrayList<HashMap<String, String>> sends;

	public JsInterface(Context context, View view, ArrayList<HashMap<String, String>> sends) {
		this.context = context;
		this.view = view;
		this.sends = sends;
	}

}
