/*
 * Creates a CustomProgressDialog that ignores touches outside it and returns it without showing
 * it. The caller calls show and dismiss.
 */
package com.quarinex.ProgressDialog;

import android.app.Dialog;
import android.content.Context;

import dalveria.CustomView.CustomProgressDialog;

public class Dialog_loading {

	public static Dialog customLoading(Context context) {
		CustomProgressDialog dialog = new CustomProgressDialog(context);
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}
}
