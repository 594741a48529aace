/*
 * Progress dialog that swaps in its own layout, centers its window without dimming what lies
 * behind it, passes 100 to Utility.dip2px for both width and height, and routes setTitle into the
 * layout's text view.
 */
package dalveria.CustomView;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.quarinex.R;

public class CustomProgressDialog extends ProgressDialog {
	public TextView progressText;

	public CustomProgressDialog(Context context, int theme) {
		super(context, theme);
	}

	public CustomProgressDialog(Context context) {
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.custom_progress_layout);
		// Stays null until onCreate runs, so a setTitle call made before the dialog is created
		// changes nothing.
		progressText = (TextView) findViewById(R.id.progress_text);
		getWindow().getAttributes().gravity = Gravity.CENTER;
		Window mWindow = getWindow();
		WindowManager.LayoutParams lp = mWindow.getAttributes();
		// Zero dim keeps the content behind the dialog fully visible.
		lp.dimAmount = 0.0f;
		lp.width = Utility.dip2px(getContext(), 100);
		lp.height = Utility.dip2px(getContext(), 100);

	}

	@Override
	public void setTitle(CharSequence content) {
		if (progressText != null) {
			progressText.setText(content);
		}
	}
}
