/*
 * GridView that measures to its full content height. Inside a scrolling parent, every row is laid
 * out and the grid itself never needs to scroll.
 */
package dalveria.CustomView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 在可滚动的父布局中显示全部行的GridView
 */
public class GridView_ShowAll extends GridView {

	public GridView_ShowAll(Context context) {
		super(context);
	}

	public GridView_ShowAll(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GridView_ShowAll(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Integer.MAX_VALUE >> 2 is a size far beyond any screen that still fits beside the mode
		// bits. Used with AT_MOST, it lets the grid take as much height as its rows need.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
