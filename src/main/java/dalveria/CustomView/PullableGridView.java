/*
 * GridView that reports to a pull layout whether it is at its very top or bottom, so that a pull
 * may begin. An empty grid allows pulling both ways.
 */
package dalveria.CustomView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

import com.jingchen.pulltorefresh.pullableview.Pullable;

/**
 * 可拉动的GridView
 */
public class PullableGridView extends GridView implements Pullable {

	public PullableGridView(Context context) {
		super(context);
	}

	public PullableGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PullableGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean canPullDown() {
		if (getCount() == 0) {
			return true;
		}
		View first = getChildAt(0);
		// A null first child, meaning nothing is laid out yet, blocks pulling down.
		return getFirstVisiblePosition() == 0 && first != null && first.getTop() >= 0;
	}

	@Override
	public boolean canPullUp() {
		if (getCount() == 0) {
			return true;
		}
		if (getLastVisiblePosition() != getCount() - 1) {
			return false;
		}
		// The child index is the last visible adapter position minus the first. Pulling up is
		// allowed only if that item's bottom lies within the grid's measured height.
		View last = getChildAt(getLastVisiblePosition() - getFirstVisiblePosition());
		return last != null && last.getBottom() <= getMeasuredHeight();
	}
}
