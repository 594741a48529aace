/*
 * Converts dp to whole pixels using the screen density, rounding half up. For example, 60 dp at
 * density 1.5 gives 90.
 */
package dalveria.CustomView;

import android.content.Context;

public class Utility {

	public static int dip2px(Context context, int dip) {
		float density = context.getResources().getDisplayMetrics().density;
		return (int) (dip * density + 0.5f);
	}
}
