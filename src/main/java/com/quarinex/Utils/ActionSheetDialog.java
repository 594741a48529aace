/*
 * Builds a full-width menu of text rows anchored at the screen bottom, with a cancel button.
 * Callers chain builder, then optional setTitle, setCancelable, setCanceledOnTouchOutside and
 * addSheetItem calls, then show. builder must come first because it creates the dialog and the
 * views the setters touch. Items are only collected until show turns each one into a TextView and
 * opens the dialog.
 */
package com.quarinex.Utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarinex.R;

import java.util.ArrayList;
import java.util.List;

public class ActionSheetDialog {
	private Context context;
	private Dialog dialog;
	private TextView txt_title;
	private TextView txt_cancel;
	private LinearLayout lLayout_content;
	/**
	 * Kept across shows, so calling show again rebuilds the same rows, plus any items added in
	 * between.
	 */
	private List<SheetItem> sheetItemList = new ArrayList<SheetItem>();

	public ActionSheetDialog(Context context) {
		this.context = context;
	}

	public ActionSheetDialog builder() {
		View view = LayoutInflater.from(context).inflate(R.layout.action_sheet_layout, null);
		txt_title = (TextView) view.findViewById(R.id.action_sheet_title);
		lLayout_content = (LinearLayout) view.findViewById(R.id.action_sheet_content);
		txt_cancel = (TextView) view.findViewById(R.id.action_sheet_cancel);
		txt_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog = new Dialog(context, R.style.add_dialog);
		dialog.setContentView(view);
		Window window = dialog.getWindow();
		// Bottom gravity plus a MATCH_PARENT width makes the sheet span the foot of the screen.
		window.setGravity(Gravity.LEFT | Gravity.BOTTOM);
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		window.setAttributes(lp);
		return this;
	}

	public ActionSheetDialog setTitle(String title) {
		txt_title.setVisibility(View.VISIBLE);
		txt_title.setText(title);
		return this;
	}

	public ActionSheetDialog setCancelable(boolean cancel) {
		dialog.setCancelable(cancel);
		return this;
	}

	public ActionSheetDialog setCanceledOnTouchOutside(boolean cancel) {
		dialog.setCanceledOnTouchOutside(cancel);
		return this;
	}

	public ActionSheetDialog addSheetItem(String strItem, SheetItemColor color, OnSheetItemClickListener listener) {
		sheetItemList.add(new SheetItem(strItem, color, listener));
		return this;
	}

	private void setSheetItems() {
		// Clearing first keeps repeated show calls from stacking duplicate rows.
		lLayout_content.removeAllViews();
		float density = context.getResources().getDisplayMetrics().density;
		// Starts at 1 so the index passed to the listener is 1-based: the first added item reports
		// which = 1.
		for (int i = 1; i <= sheetItemList.size(); i++) {
			final int index = i;
			final SheetItem sheetItem = sheetItemList.get(index - 1);
			TextView textView = new TextView(context);
			textView.setText(sheetItem.name);
			textView.setTextSize(18);
			textView.setGravity(Gravity.CENTER);
			textView.setBackgroundColor(Color.WHITE);
			textView.setTextColor(Color.parseColor(sheetItem.color == SheetItemColor.Red ? "#FD4A2E" : "#037BFF"));
			// Row height is 45 dp converted to pixels and rounded. At density 3 that is (int)(135
			// + 0.5) = 135.
			textView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (45 * density + 0.5f)));
			textView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The sheet closes before the item's listener runs, so it is gone whatever the
					// listener does.
					dialog.dismiss();
					sheetItem.itemClickListener.onClick(index);
				}
			});
			lLayout_content.addView(textView);
		}
	}

	public void show() {
		setSheetItems();
		dialog.show();
	}

	public interface OnSheetItemClickListener {
		void onClick(int which);
	}

	public enum SheetItemColor {
		Blue, Red
	}

	/**
	 * Pairs a row's label, colour choice and click listener until show builds the row.
	 */
	private static class SheetItem {
		String name;
		SheetItemColor color;
		OnSheetItemClickListener itemClickListener;

		SheetItem(String name, SheetItemColor color, OnSheetItemClickListener itemClickListener) {
			this.name = name;
			this.color = color;
			this.itemClickListener = itemClickListener;
		}
	}
}
