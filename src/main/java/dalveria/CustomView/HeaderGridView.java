/*
 * GridView that can show one full-width header above its items. addHeaderView wraps the view in a
 * container that is measured to the grid's inner width. setAdapter then wraps the given adapter so
 * the first numColumns positions hold the header and invisible fillers, and real items follow
 * them. Fillers copy the header's height so the first row matches it. Call setNumColumns and
 * addHeaderView before setAdapter, because the filler count is fixed when the adapter is wrapped.
 */
package dalveria.CustomView;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

/**
 * 带头部的GridView：头部占满第一行，第一行占numColumns个位置，数据项从第numColumns个位置开始
 */
public class HeaderGridView extends GridView {
	private int mRequestedNumColumns;
	private FrameLayout mHeaderContainer;
	private View[] mFillers;

	public HeaderGridView(Context context) {
		super(context);
	}

	public HeaderGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public HeaderGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void setNumColumns(int numColumns) {
		super.setNumColumns(numColumns);
		// The requested count is stored because the filler count depends on it. Zero or negative
		// values, such as AUTO_FIT, are treated as one column in setAdapter.
		mRequestedNumColumns = numColumns;
	}

	public void addHeaderView(View v) {
		// The container forces its width to the grid's width minus padding. This lets the header
		// span the whole row rather than one column cell.
		mHeaderContainer = new FrameLayout(getContext()) {
			@Override
			protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
				int width = HeaderGridView.this.getMeasuredWidth() - HeaderGridView.this.getPaddingLeft() - HeaderGridView.this.getPaddingRight();
				super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
				// This relies on setAdapter having already created mFillers. Each filler is
				// re-laid out so it picks up the header's new height.
				for (View filler : mFillers) {
					filler.forceLayout();
				}
			}
		};
		mHeaderContainer.addView(v, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// With no header, the adapter is used as is and nothing is wrapped.
		if (mHeaderContainer == null) {
			super.setAdapter(adapter);
			return;
		}
		// One filler per column after the first. For example, 3 columns give 2 fillers, and a
		// column count of 0 gives none.
		mFillers = new View[(mRequestedNumColumns > 0 ? mRequestedNumColumns : 1) - 1];
		for (int i = 0; i < mFillers.length; i++) {
			mFillers[i] = new View(getContext()) {
				@Override
				protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
					// A filler takes the width it is offered and the header container's measured
					// height, so every cell in the first row is the same height.
					setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), mHeaderContainer.getMeasuredHeight());
				}
			};
			// INVISIBLE rather than GONE, so each filler still takes up its cell.
			mFillers[i].setVisibility(View.INVISIBLE);
		}
		super.setAdapter(new HeaderViewGridAdapter(adapter));
	}

	private class HeaderViewGridAdapter implements ListAdapter {
		private final ListAdapter mAdapter;
		/**
		 * This is read when the wrapper is built, so it matches the filler array made just before
		 * it. For example, 2 fillers give 3.
		 */
		private final int mColumns = mFillers.length + 1;

		HeaderViewGridAdapter(ListAdapter adapter) {
			mAdapter = adapter;
		}

		@Override
		public int getCount() {
			// The header row's slots are added to the wrapped count. For example, 3 columns and 10
			// items give 13.
			return mColumns + mAdapter.getCount();
		}

		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}

		@Override
		public boolean isEnabled(int position) {
			// The header and filler slots can never be clicked. Real items keep their own enabled
			// state, shifted by mColumns.
			return position >= mColumns && mAdapter.isEnabled(position - mColumns);
		}

		@Override
		public Object getItem(int position) {
			return position < mColumns ? null : mAdapter.getItem(position - mColumns);
		}

		@Override
		public long getItemId(int position) {
			// The header slots report id -1. Real items report their wrapped id.
			return position < mColumns ? -1 : mAdapter.getItemId(position - mColumns);
		}

		@Override
		public boolean hasStableIds() {
			return mAdapter.hasStableIds();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Position 0 is the header and positions 1 to mColumns-1 are the fillers. These are
			// single shared views, so convertView is ignored for them.
			if (position == 0) {
				return mHeaderContainer;
			}
			if (position < mColumns) {
				return mFillers[position - 1];
			}
			return mAdapter.getView(position - mColumns, convertView, parent);
		}

		@Override
		public int getItemViewType(int position) {
			if (position < mColumns) {
				// Each header slot gets its own view type after the wrapped adapter's types, so
				// the grid never recycles them into other positions. For example, with 1 inner
				// type and 3 columns, positions 0 to 2 get types 1 to 3, and the total is 4.
				return mAdapter.getViewTypeCount() + position;
			}
			return mAdapter.getItemViewType(position - mColumns);
		}

		@Override
		public int getViewTypeCount() {
			return mAdapter.getViewTypeCount() + mColumns;
		}

		@Override
		public boolean isEmpty() {
			// Only the wrapped data counts toward isEmpty; the header and fillers do not make the
			// grid non-empty.
			return mAdapter.isEmpty();
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			// Observers go to the inner adapter, so its notifyDataSetChanged refreshes the grid.
			mAdapter.registerDataSetObserver(observer);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			mAdapter.unregisterDataSetObserver(observer);
		}
	}
}
