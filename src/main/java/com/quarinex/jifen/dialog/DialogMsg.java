/*
 * Builds fixed-width, non-cancelable popups around a view supplied by the caller. Each call
 * creates a new Dialog with the add_dialog style, shows it, sizes its window to seven-eighths of
 * the screen width, and sets the view as the content. It then makes the view's child with id
 * cancel dismiss the dialog, so that child must exist. showMiaoSha also returns the dialog so the
 * caller can close it later.
 */
package com.quarinex.jifen.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.quarinex.R;

public class DialogMsg {
	
	
	
	/**手机验证弹窗
	 */
	public static void showSendMsg(Context mContext, LinearLayout view) {
		int width = mContext.getResources().getDisplayMetrics().widthPixels;
		final Dialog dialog = new Dialog(mContext, R.style.add_dialog);
		Window dialogWindow = dialog.getWindow();
		
		if(dialog == null || !dialog.isShowing()){
			dialog.show();
			WindowManager.LayoutParams lp = dialogWindow.getAttributes();
			// Integer math truncates the result: a 1080-pixel-wide screen gives 1080*7/8 = 945
			// pixels.
			lp.width = width * 7 / 8;
			// Makes the popup window half transparent and dims the screen behind it to half,
			// unlike showMiaoSha, which keeps the default opacity.
			lp.alpha = 0.5f;
			lp.dimAmount = 0.5f;
			dialogWindow.setAttributes(lp);
			// With cancel turned off, the back key and outside touches do nothing, so the cancel
			// child is the only way to close the dialog.
			dialog.setCancelable(false);
			dialog.getWindow().setContentView(view);
			view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
		}
	}
	
	
	/**秒杀弹窗
	 */
	public static Dialog showMiaoSha(Context mContext,View view) {
		int width = mContext.getResources().getDisplayMetrics().widthPixels;
		final Dialog dialog = new Dialog(mContext, R.style.add_dialog);
		Window dialogWindow = dialog.getWindow();
		
		if(dialog == null || !dialog.isShowing()){
			dialog.show();
			WindowManager.LayoutParams lp = dialogWindow.getAttributes();
			lp.width = width * 7 / 8;
			dialogWindow.setAttributes(lp);
			
			dialog.setCancelable(false);
			dialog.getWindow().setContentView(view);
			
			view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
		}
		return dialog;
	}
}
