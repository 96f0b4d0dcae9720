/*
 * Stand-in for the SlidingMenu library (com.slidingmenu.lib.SlidingMenu), which no package
 * registry serves. Written for this project from the way its activities use it: a view that holds
 * a menu behind the content and slides the content aside to show it. Only the members the
 * project calls are here.
 */
package com.slidingmenu.lib;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * The menu lies under the content, on the left. Showing the menu slides the content to the right,
 * leaving the behind offset of the content visible. While the menu is showing, a touch on the
 * content closes it.
 */
public class SlidingMenu extends ViewGroup {

	/** attachToActivity: slide the whole window, action bar included. */
	public static final int SLIDING_WINDOW = 0;
	/** attachToActivity: slide only the activity's content, below the action bar. */
	public static final int SLIDING_CONTENT = 1;

	/** setTouchModeAbove: the menu can be dragged open from the left margin only. */
	public static final int TOUCHMODE_MARGIN = 0;
	/** setTouchModeAbove: the menu can be dragged open from anywhere on the content. */
	public static final int TOUCHMODE_FULLSCREEN = 1;
	/** setTouchModeAbove: the menu opens and closes only from code. */
	public static final int TOUCHMODE_NONE = 2;

	private static final int ANIMATION_MILLIS = 250;
	private static final int MARGIN_DP = 48;

	private final FrameLayout behind;
	private final FrameLayout above;
	private final Paint fadePaint = new Paint();
	private final int touchSlop;
	private final int marginWidth;

	private int touchModeAbove = TOUCHMODE_MARGIN;
	private int behindOffset;
	private int shadowWidth;
	private Drawable shadowDrawable;
	private float fadeDegree;

	/** 0 with the content in place, 1 with the menu fully shown. */
	private float openFraction;
	private boolean menuShowing;
	private ValueAnimator animator;

	private boolean attached;
	private boolean touchStarted;
	private boolean dragging;
	private float downX;
	private float downY;
	private float downFraction;

	public SlidingMenu(Context context) {
		super(context);
		behind = new FrameLayout(context);
		above = new FrameLayout(context);
		addView(behind);
		addView(above);
		behind.setVisibility(View.INVISIBLE);
		fadePaint.setColor(Color.BLACK);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		marginWidth = (int) (MARGIN_DP * context.getResources().getDisplayMetrics().density);
	}

	/**
	 * Puts this view around the activity's views: with SLIDING_CONTENT around the content view,
	 * with SLIDING_WINDOW around everything in the window. Call it after setContentView.
	 */
	public void attachToActivity(Activity activity, int slideStyle) {
		if (attached) {
			throw new IllegalStateException("SlidingMenu is already attached to an activity");
		}
		ViewGroup host;
		if (slideStyle == SLIDING_CONTENT) {
			host = (ViewGroup) activity.findViewById(android.R.id.content);
		} else if (slideStyle == SLIDING_WINDOW) {
			host = (ViewGroup) activity.getWindow().getDecorView();
		} else {
			throw new IllegalArgumentException("slideStyle must be SLIDING_WINDOW or SLIDING_CONTENT");
		}
		while (host.getChildCount() > 0) {
			View child = host.getChildAt(0);
			host.removeViewAt(0);
			above.addView(child);
		}
		host.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		attached = true;
	}

	/** Inflates the layout as the menu, in place of any earlier one. */
	public void setMenu(int layoutResId) {
		behind.removeAllViews();
		LayoutInflater.from(getContext()).inflate(layoutResId, behind, true);
	}

	/** One of TOUCHMODE_MARGIN, TOUCHMODE_FULLSCREEN and TOUCHMODE_NONE. */
	public void setTouchModeAbove(int touchMode) {
		if (touchMode != TOUCHMODE_MARGIN && touchMode != TOUCHMODE_FULLSCREEN
				&& touchMode != TOUCHMODE_NONE) {
			throw new IllegalArgumentException("unknown touch mode " + touchMode);
		}
		touchModeAbove = touchMode;
	}

	/** Width of the shadow drawn along the content's left edge, as a dimension resource. */
	public void setShadowWidthRes(int resId) {
		shadowWidth = getResources().getDimensionPixelSize(resId);
		invalidate();
	}

	public void setShadowDrawable(int resId) {
		shadowDrawable = getResources().getDrawable(resId);
		invalidate();
	}

	/** How much of the content stays visible while the menu shows, as a dimension resource. */
	public void setBehindOffsetRes(int resId) {
		behindOffset = getResources().getDimensionPixelSize(resId);
		requestLayout();
	}

	/** How dark the menu is while it is still covered: 0 never darkens, 1 starts fully black. */
	public void setFadeDegree(float degree) {
		if (degree < 0 || degree > 1) {
			throw new IllegalArgumentException("fade degree must be between 0 and 1");
		}
		fadeDegree = degree;
		invalidate();
	}

	public void showMenu(boolean animate) {
		moveTo(true, animate);
	}

	/** Shows the menu if the content is showing, and the content if the menu is. */
	public void toggle(boolean animate) {
		moveTo(!menuShowing, animate);
	}

	private void moveTo(boolean showMenu, boolean animate) {
		menuShowing = showMenu;
		float target = showMenu ? 1f : 0f;
		if (animator != null) {
			animator.cancel();
			animator = null;
		}
		if (!animate || getMenuWidth() == 0) {
			setOpenFraction(target);
			return;
		}
		animator = ValueAnimator.ofFloat(openFraction, target);
		animator.setDuration((long) (ANIMATION_MILLIS * Math.abs(target - openFraction)));
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				setOpenFraction((Float) animation.getAnimatedValue());
			}
		});
		animator.start();
	}

	private int getMenuWidth() {
		return Math.max(0, getWidth() - behindOffset);
	}

	private void setOpenFraction(float fraction) {
		openFraction = Math.max(0f, Math.min(1f, fraction));
		above.setTranslationX(openFraction * getMenuWidth());
		behind.setVisibility(openFraction > 0 ? View.VISIBLE : View.INVISIBLE);
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(0, widthMeasureSpec);
		int height = getDefaultSize(0, heightMeasureSpec);
		setMeasuredDimension(width, height);
		int menuWidth = Math.max(0, width - behindOffset);
		behind.measure(MeasureSpec.makeMeasureSpec(menuWidth, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		above.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		behind.layout(0, 0, behind.getMeasuredWidth(), behind.getMeasuredHeight());
		above.layout(0, 0, above.getMeasuredWidth(), above.getMeasuredHeight());
		// The width may have changed, so the content's offset is worked out again.
		setOpenFraction(openFraction);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		int edge = (int) above.getTranslationX();
		if (edge <= 0) {
			return;
		}
		// Only the uncovered strip of the menu is darkened; the content is drawn over the rest.
		int alpha = (int) (255 * fadeDegree * (1f - openFraction));
		if (alpha > 0) {
			fadePaint.setAlpha(alpha);
			canvas.drawRect(0, 0, edge, getHeight(), fadePaint);
		}
		if (shadowDrawable != null && shadowWidth > 0) {
			shadowDrawable.setBounds(edge - shadowWidth, 0, edge, getHeight());
			shadowDrawable.draw(canvas);
		}
	}

	/** True when a touch at x may start a drag or, with the menu showing, close it. */
	private boolean acceptsTouchAt(float x) {
		if (menuShowing) {
			return x >= above.getTranslationX();
		}
		if (touchModeAbove == TOUCHMODE_FULLSCREEN) {
			return true;
		}
		return touchModeAbove == TOUCHMODE_MARGIN && x <= marginWidth;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			startTouch(ev);
			// With the menu showing, the content takes no touches: they close the menu.
			return touchStarted && menuShowing;
		case MotionEvent.ACTION_MOVE:
			return touchStarted && startDragIfMoved(ev);
		default:
			return dragging;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			startTouch(ev);
			return touchStarted;
		case MotionEvent.ACTION_MOVE:
			if (!touchStarted) {
				return false;
			}
			if (dragging || startDragIfMoved(ev)) {
				int menuWidth = getMenuWidth();
				if (menuWidth > 0) {
					setOpenFraction(downFraction + (ev.getX() - downX) / menuWidth);
				}
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (dragging) {
				// Settles on the side the drag went past the middle.
				moveTo(openFraction > 0.5f, true);
			} else if (touchStarted && menuShowing) {
				moveTo(false, true);
			}
			endTouch();
			return true;
		case MotionEvent.ACTION_CANCEL:
			if (dragging) {
				moveTo(menuShowing, true);
			}
			endTouch();
			return true;
		default:
			return touchStarted;
		}
	}

	private void startTouch(MotionEvent ev) {
		downX = ev.getX();
		downY = ev.getY();
		downFraction = openFraction;
		dragging = false;
		touchStarted = acceptsTouchAt(downX);
		if (touchStarted && animator != null) {
			animator.cancel();
			animator = null;
		}
	}

	/** A drag starts once the finger has moved further sideways than up or down. */
	private boolean startDragIfMoved(MotionEvent ev) {
		if (!dragging && touchModeAbove != TOUCHMODE_NONE) {
			float dx = Math.abs(ev.getX() - downX);
			float dy = Math.abs(ev.getY() - downY);
			dragging = dx > touchSlop && dx > dy;
			if (dragging) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
		}
		return dragging;
	}

	private void endTouch() {
		touchStarted = false;
		dragging = false;
	}
}
