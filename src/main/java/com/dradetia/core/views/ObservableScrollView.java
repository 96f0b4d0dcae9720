package com.dradetia.core.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.OverScroller;
import android.widget.ScrollView;

/**
 * Scrolls its one child in both directions and draws a grid behind it: horizontal lines every
 * horizontal line interval, vertical lines every vertical line interval. Two axis headers, set with
 * setXAxisHeader and setYAxisHeader, are kept scrolled in step with the content. Every scroll is
 * reported to the OnScrollListener.
 */
public class ObservableScrollView extends FrameLayout {

	/**
	 * Told about every change of the scroll position
	 */
	public interface OnScrollListener {
		void onScrollChanged(ObservableScrollView view);
	}

	/** Same grey as the hour dividers of TimeRulerView */
	private static final int LINE_COLOR = 0xFF888888;

	private OnScrollListener scrollListener;

	private boolean horizontalScrollEnabled = true;
	private boolean verticalScrollEnabled = true;

	/** Distance in px between two horizontal grid lines (one row) */
	private int horizontalLineInterval;
	/** Distance in px between two vertical grid lines (one column) */
	private int verticalLineInterval;
	/** Number of rows, so horizontalLineCount + 1 horizontal lines */
	private int horizontalLineCount;
	/** Number of columns, so verticalLineCount + 1 vertical lines */
	private int verticalLineCount;

	/** Follows the vertical scroll position */
	private ScrollView yAxisHeader;
	/** Follows the horizontal scroll position */
	private HorizontalScrollView xAxisHeader;

	private final Paint linePaint = new Paint();

	private final OverScroller scroller;
	private VelocityTracker velocityTracker;
	private final int touchSlop;
	private final int minFlingVelocity;
	private final int maxFlingVelocity;

	private float lastX, lastY;
	private boolean dragging;

	public ObservableScrollView(Context context) {
		this(context, null);
	}

	public ObservableScrollView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ObservableScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// The grid is drawn in onDraw, under the child.
		setWillNotDraw(false);
		linePaint.setColor(LINE_COLOR);
		linePaint.setStyle(Paint.Style.STROKE);

		scroller = new OverScroller(context);
		ViewConfiguration configuration = ViewConfiguration.get(context);
		touchSlop = configuration.getScaledTouchSlop();
		minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
		maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
	}

	public void setOnScrollListener(OnScrollListener listener) {
		scrollListener = listener;
	}

	public void setHorizontalScrollEnabled(boolean enabled) {
		horizontalScrollEnabled = enabled;
	}

	public void setVerticalScrollEnabled(boolean enabled) {
		verticalScrollEnabled = enabled;
	}

	public void setHorizontalLineInterval(int interval) {
		horizontalLineInterval = interval;
		invalidate();
	}

	public void setVerticalLineInterval(int interval) {
		verticalLineInterval = interval;
		invalidate();
	}

	public int getVerticalLineInterval() {
		return verticalLineInterval;
	}

	public void setHorizontalLineCount(int count) {
		horizontalLineCount = count;
		invalidate();
	}

	public void setVerticalLineCount(int count) {
		verticalLineCount = count;
		invalidate();
	}

	public void setYAxisHeader(ScrollView header) {
		yAxisHeader = header;
		syncHeaders();
	}

	public void setXAxisHeader(HorizontalScrollView header) {
		xAxisHeader = header;
		syncHeaders();
	}

	/**
	 * Scrolls the content (and the headers with it) to a point. The position is brought within
	 * range at the next layout, so it may be set before the content is laid out.
	 */
	public void scrollToPosition(int x, int y) {
		scroller.forceFinished(true);
		scrollTo(x, y);
	}

	public void scrollHorizontallyTo(int x) {
		scrollToPosition(x, getScrollY());
	}

	public void scrollVerticallyTo(int y) {
		scrollToPosition(getScrollX(), y);
	}

	// SECTION: Layout and drawing ---------------------------------------------------------------

	@Override
	protected void measureChildWithMargins(View child, int parentWidthMeasureSpec, int widthUsed,
			int parentHeightMeasureSpec, int heightUsed) {
		// The child takes the size it wants in both directions; what does not fit is scrolled.
		MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
		int widthSpec = MeasureSpec.makeMeasureSpec(lp.leftMargin + lp.rightMargin, MeasureSpec.UNSPECIFIED);
		int heightSpec = MeasureSpec.makeMeasureSpec(lp.topMargin + lp.bottomMargin, MeasureSpec.UNSPECIFIED);
		child.measure(widthSpec, heightSpec);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// The content size may have changed: bring the position back within range and the headers
		// in step, which could not follow while they were not laid out.
		scrollTo(clampX(getScrollX()), clampY(getScrollY()));
		syncHeaders();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int gridWidth = verticalLineInterval * verticalLineCount;
		int gridHeight = horizontalLineInterval * horizontalLineCount;
		if (horizontalLineInterval > 0) {
			for (int i = 0; i <= horizontalLineCount; i++) {
				int y = i * horizontalLineInterval;
				canvas.drawLine(0, y, gridWidth, y, linePaint);
			}
		}
		if (verticalLineInterval > 0) {
			for (int i = 0; i <= verticalLineCount; i++) {
				int x = i * verticalLineInterval;
				canvas.drawLine(x, 0, x, gridHeight, linePaint);
			}
		}
	}

	// SECTION: Scrolling ------------------------------------------------------------------------

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		syncHeaders();
		if (scrollListener != null) {
			scrollListener.onScrollChanged(this);
		}
	}

	private void syncHeaders() {
		if (yAxisHeader != null) {
			yAxisHeader.scrollTo(0, getScrollY());
		}
		if (xAxisHeader != null) {
			xAxisHeader.scrollTo(getScrollX(), 0);
		}
	}

	private int getMaxScrollX() {
		if (getChildCount() == 0) {
			return 0;
		}
		View child = getChildAt(0);
		return Math.max(0, child.getRight() - (getWidth() - getPaddingLeft() - getPaddingRight()));
	}

	private int getMaxScrollY() {
		if (getChildCount() == 0) {
			return 0;
		}
		View child = getChildAt(0);
		return Math.max(0, child.getBottom() - (getHeight() - getPaddingTop() - getPaddingBottom()));
	}

	private int clampX(int x) {
		return Math.max(0, Math.min(x, getMaxScrollX()));
	}

	private int clampY(int y) {
		return Math.max(0, Math.min(y, getMaxScrollY()));
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			ViewCompat.postInvalidateOnAnimation(this);
		}
	}

	/**
	 * Scrolls just enough to bring the rectangle on screen, as ScrollView does.
	 */
	@Override
	public boolean requestChildRectangleOnScreen(View child, Rect rectangle, boolean immediate) {
		rectangle.offset(child.getLeft() - child.getScrollX(), child.getTop() - child.getScrollY());
		int dx = horizontalScrollEnabled ? deltaToShow(rectangle.left, rectangle.right, getScrollX(), getWidth()) : 0;
		int dy = verticalScrollEnabled ? deltaToShow(rectangle.top, rectangle.bottom, getScrollY(), getHeight()) : 0;
		if (dx == 0 && dy == 0) {
			return false;
		}
		if (immediate) {
			scrollBy(dx, dy);
		} else {
			scroller.startScroll(getScrollX(), getScrollY(), dx, dy);
			ViewCompat.postInvalidateOnAnimation(this);
		}
		return true;
	}

	/**
	 * The scroll change that shows start..end in a window of size starting at scroll. A range
	 * longer than the window is shown from its start.
	 */
	private static int deltaToShow(int start, int end, int scroll, int size) {
		if (end > scroll + size) {
			return Math.min(start - scroll, end - scroll - size);
		}
		if (start < scroll) {
			return start - scroll;
		}
		return 0;
	}

	// SECTION: Touch ----------------------------------------------------------------------------

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastX = ev.getX();
			lastY = ev.getY();
			// A touch during a fling stops it and takes over the scrolling.
			dragging = !scroller.isFinished();
			break;
		case MotionEvent.ACTION_MOVE:
			if (!dragging && passedSlop(ev)) {
				dragging = true;
				lastX = ev.getX();
				lastY = ev.getY();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			dragging = false;
			break;
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(ev);

		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			scroller.forceFinished(true);
			lastX = ev.getX();
			lastY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (!dragging && passedSlop(ev)) {
				dragging = true;
				lastX = ev.getX();
				lastY = ev.getY();
			}
			if (dragging) {
				int dx = horizontalScrollEnabled ? (int) (lastX - ev.getX()) : 0;
				int dy = verticalScrollEnabled ? (int) (lastY - ev.getY()) : 0;
				lastX -= dx;
				lastY -= dy;
				scrollTo(clampX(getScrollX() + dx), clampY(getScrollY() + dy));
			}
			break;
		case MotionEvent.ACTION_UP:
			if (dragging) {
				velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
				int vx = horizontalScrollEnabled ? (int) velocityTracker.getXVelocity() : 0;
				int vy = verticalScrollEnabled ? (int) velocityTracker.getYVelocity() : 0;
				if (Math.abs(vx) > minFlingVelocity || Math.abs(vy) > minFlingVelocity) {
					scroller.fling(getScrollX(), getScrollY(), -vx, -vy, 0, getMaxScrollX(), 0, getMaxScrollY());
					ViewCompat.postInvalidateOnAnimation(this);
				}
			}
			endDrag();
			break;
		case MotionEvent.ACTION_CANCEL:
			endDrag();
			break;
		}
		return true;
	}

	private boolean passedSlop(MotionEvent ev) {
		return (horizontalScrollEnabled && Math.abs(ev.getX() - lastX) > touchSlop)
				|| (verticalScrollEnabled && Math.abs(ev.getY() - lastY) > touchSlop);
	}

	private void endDrag() {
		dragging = false;
		if (velocityTracker != null) {
			velocityTracker.recycle();
			velocityTracker = null;
		}
	}
}
