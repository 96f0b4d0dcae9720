package com.dradetia.core.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.dradetia.core.AppResources;
import com.dradetia.core.helpers.DateParser;

/**
 * This view handles displaying and layout for {@link BlockView} objects in a
 * WYSIWYG manner. See {@link #setColumnCount(int)} and {@link #setTimeRulerView(TimeRulerView)}.
 */
public class BlocksLayout extends ViewGroup {

	/**
	 * Width (in px) of a single column.
	 */
	private int blockWidth = 0;

	/**
	 * Number of columns that should be laid out.
	 */
	private int columnCount;

	private boolean sortAsc;

	/**
	 * The TimeRulerView used to find positions based on time.
	 */
	private TimeRulerView timeRulerView;

	/**
	 * The view representing the current time.
	 */
	private View nowView;

	// SECTION: Lifecycle Methods -----------------------------------------------------------------

	public BlocksLayout(Context context) {
		this(context, null);
		blockWidth = context.getResources().getDimensionPixelSize(
				AppResources.DimenRes.schedule_x_width);
	}

	public BlocksLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		blockWidth = context.getResources().getDimensionPixelSize(
				AppResources.DimenRes.schedule_x_width);
	}

	public BlocksLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		blockWidth = context.getResources().getDimensionPixelSize(
				AppResources.DimenRes.schedule_x_width);

		TypedArray a = context.obtainStyledAttributes(
				attrs, AppResources.StyleableRes.BlocksLayout, defStyle, 0);
		// Index 0 of the BlocksLayout styleable. When the attribute is absent the current
		// columnCount is kept, which is 0 unless set earlier.
		columnCount = a.getInt(0, columnCount);
		a.recycle();
	}

	/**
	 * Looks up the child with id blocks_now on every measure, layout and reset, and throws if it
	 * is missing.
	 */
	@SuppressWarnings("ConstantConditions")
	private void bindNowView() {
		nowView = findViewById(AppResources.IdRes.blocks_now);
		if (nowView == null) {
			throw new IllegalStateException("Must include a R.id.blocks_now view.");
		}

		nowView.setDrawingCacheEnabled(true);
	}

	public void resetViews() {
		// Bind before removeAllViews. Once the now view is detached, findViewById can no longer
		// find it and bindNowView would throw.
		bindNowView();
		removeAllViews();
		// Always add the nowView first.
		addView(nowView);
	}

	/**
	 * Adds the {@link BlockView} to this layout.
	 */
	public void addBlockView(BlockView blockView) {
		blockView.setDrawingCacheEnabled(true);
		// Index 1 keeps nowView at index 0. Each new block goes ahead of earlier ones, so blocks
		// sit in reverse order of adding.
		addView(blockView, 1); // 1 is first index after nowView.
	}
	// !SECTION

	// SECTION: Getters & Setters -----------------------------------------------------------------

	/**
	 * Configure the number of columns.
	 */
	public void setColumnCount(int count) {
		columnCount = count;
	}

	public void setTimeRulerView(TimeRulerView view) {
		timeRulerView = view;
	}

	public void setSortAsc(boolean sortAsc) {
		this.sortAsc = sortAsc;
	}
	// !SECTION

	// SECTION: Layout ----------------------------------------------------------------------------

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		bindNowView();

		nowView.measure(widthMeasureSpec, heightMeasureSpec);

		// The width is one block width per column, e.g. 120 px * 3 columns = 360 px, then resolved
		// against the parent's spec.
		int maxWidth = blockWidth * columnCount;
		// setTimeRulerView must be called before the first measure. The height follows the ruler
		// so that ruler pixels and block positions line up.
		int desiredHeight = timeRulerView.getMeasuredHeight();


		int w = resolveSize(maxWidth, widthMeasureSpec);
		int h = resolveSize(desiredHeight, heightMeasureSpec);
		setMeasuredDimension(w, h);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		bindNowView();

		TimeRulerView rulerView = this.timeRulerView;
		int width = blockWidth;
		int maxWidth = width * columnCount;

		// Arrange and bound the views..

		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View v = getChildAt(i);
			int vis = v.getVisibility();

			if ((vis != GONE) && (v instanceof BlockView)) {
				BlockView bv = (BlockView) v;
				/**
				 * When not sorted ascending, blocks are laid out in reverse
				 * chronological order.
				 */

				int top, bottom;
				// When sortAsc is false the end time gives the top edge, so this flag and the
				// ruler's direction must agree for top to stay above bottom.
				if (sortAsc) {
					//Default sort case
					top = rulerView.timeToPixel(bv.getStartTime());
					bottom = rulerView.timeToPixel(bv.getEndTime());
				} else {
					//Reverse Sorting
					top = rulerView.timeToPixel(bv.getEndTime());
					bottom = rulerView.timeToPixel(bv.getStartTime());
				}

				// For example, width 120 and column 2 give left 240 and right 360. The column is
				// not checked against columnCount.
				int left = width * bv.getColumn();
				int right = left + width;
				v.layout(left, top, right, bottom);
			}
		}

		// Layout now View
		int top = rulerView.timeToPixel(DateParser.getCurrentTime(getContext()));
		int bottom = top + nowView.getMeasuredHeight();
		int right = maxWidth;
		nowView.layout(0, top, right, bottom);
	}
	// !SECTION
}
