/*
 * Variant of the custom progress dialog that uses a second layout, centers the window and turns
 * off background dimming, but leaves the window size to the layout and theme; setTitle fills the
 * layout's text view.
 */
package dalveria.CustomView;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.widget.TextView;

import com.quarinex.R;

public class CustomProgressDialog2 extends ProgressDialog {
	public TextView progressText;
	public CustomProgressDialog2(Context context, int theme) {
		super(context, theme);
	}

	public CustomProgressDialog2(Context context) {
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Window mWindow = getWindow();
		mWindow.getAttributes().dimAmount = 0.0f;
		setContentView(R.layout.custom_progress_layout2);
		progressText = (TextView) findViewById(R.id.progress_text);
		getWindow().getAttributes().gravity = Gravity.CENTER;
	}
	@Override
	public void setTitle(CharSequence content) {
		// Before onCreate the text view is unset, so a title given early is dropped rather than
		// stored.
		if (progressText != null) {
			progressText.setText(content);
		}
	}
}
