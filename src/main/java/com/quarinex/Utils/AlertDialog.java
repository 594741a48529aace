/*
 * Builds a dialog with an optional title, message and up to two buttons by chaining builder, the
 * setters, then show. builder must run first because it inflates the views and creates the dialog.
 * Each setter fills its view and raises a flag, and show hides every part whose flag was never
 * raised.
 */
package com.quarinex.Utils;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.quarinex.R;

public class AlertDialog {
	private Context context;
	private Dialog dialog;
	private TextView txt_title;
	private TextView txt_msg;
	private Button btn_neg;
	private Button btn_pos;
	private View img_line;
	private boolean showTitle = false;
	private boolean showMsg = false;
	private boolean showPosBtn = false;
	private boolean showNegBtn = false;

	public AlertDialog(Context context) {
		this.context = context;
	}

	public AlertDialog builder() {
		View view = LayoutInflater.from(context).inflate(R.layout.alert_dialog_layout, null);
		txt_title = (TextView) view.findViewById(R.id.alert_dialog_title);
		txt_msg = (TextView) view.findViewById(R.id.alert_dialog_msg);
		btn_neg = (Button) view.findViewById(R.id.alert_dialog_neg);
		btn_pos = (Button) view.findViewById(R.id.alert_dialog_pos);
		img_line = view.findViewById(R.id.alert_dialog_line);
		dialog = new Dialog(context, R.style.add_dialog);
		dialog.setContentView(view);
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		// Four fifths of the screen width; on a 1080-pixel screen that is 1080 * 4 / 5 = 864.
		lp.width = context.getResources().getDisplayMetrics().widthPixels * 4 / 5;
		dialog.getWindow().setAttributes(lp);
		return this;
	}

	public AlertDialog setTitle(String title) {
		showTitle = true;
		txt_title.setText(title);
		return this;
	}

	public AlertDialog setMsg(String msg) {
		showMsg = true;
		txt_msg.setText(msg);
		return this;
	}

	public AlertDialog setPositiveButton(String text, OnClickListener listener) {
		showPosBtn = true;
		btn_pos.setText(text);
		btn_pos.setOnClickListener(dismissThen(listener));
		return this;
	}

	public AlertDialog setNegativeButton(String text, OnClickListener listener) {
		showNegBtn = true;
		btn_neg.setText(text);
		btn_neg.setOnClickListener(dismissThen(listener));
		return this;
	}

	/**
	 * Every button closes the dialog first, then calls the caller's listener if there is one. A
	 * null listener makes the button a plain close.
	 */
	private OnClickListener dismissThen(final OnClickListener listener) {
		return new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (listener != null) {
					listener.onClick(v);
				}
			}
		};
	}

	public void show() {
		// Visibility is applied here rather than in the setters, so setters can be called in any
		// order before show.
		txt_title.setVisibility(showTitle ? View.VISIBLE : View.GONE);
		txt_msg.setVisibility(showMsg ? View.VISIBLE : View.GONE);
		btn_pos.setVisibility(showPosBtn ? View.VISIBLE : View.GONE);
		btn_neg.setVisibility(showNegBtn ? View.VISIBLE : View.GONE);
		// The divider between the buttons shows only when both buttons are set.
		img_line.setVisibility(showPosBtn && showNegBtn ? View.VISIBLE : View.GONE);
		dialog.show();
	}
}
