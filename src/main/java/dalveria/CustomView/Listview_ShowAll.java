/*
 * A ListView that measures its height against a huge AT_MOST bound, so it grows to fit every row
 * instead of scrolling.
 */
package dalveria.CustomView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 在可滚动的父布局中显示全部行的ListView
 */
public class Listview_ShowAll extends ListView {

	public Listview_ShowAll(Context context) {
		super(context);
	}

	public Listview_ShowAll(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public Listview_ShowAll(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// MAX_VALUE >> 2 fits the 30 size bits of a MeasureSpec, whose top two bits hold the mode;
		// the width spec passes through unchanged.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
