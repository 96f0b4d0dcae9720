/*
 * startHour, endHour and ascending drive three places that must agree. onMeasure sizes the view to
 * one hourHeight per hour row, onDraw paints that many rows with a skin tile, divider and label,
 * and timeToPixel maps a timestamp to a y offset in the same layout. Sizes and colours come from
 * styled attributes read by position in the constructor, with field defaults as fallbacks.
 * setVisibleRange invalidates; the plain setters take effect at the next measure or draw.
 */
package com.dradetia.core.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.format.Time;
import android.util.AttributeSet;
import android.view.View;

import com.dradetia.core.AppResources;

import java.util.TimeZone;

/**
 * Custom view that shows a vertical ruler with hours of the application code day. The code day may
 * start and end on any hour of the day. If the end of the code day is before the start, it is
 * assumed the code day is continuous (e.g. start at 8am and end at 2am the next day).
 */
public class TimeRulerView extends View {

	/**
	 * Format pattern into which hor_yaxis.png is substituted; it must be set before the first
	 * draw.
	 */
	private String skinPath;

	/**
	 * Pixel defaults, replaced by styled attributes when present.
	 */
	private int headerWidth = 70;
	private int hourHeight = 120;
	private boolean horizontalDivider = true;

	private int labelTextSize = 20;
	private int labelPaddingLeft = 8;
	private int labelColor = 0xFF000000;
	private int dividerColor = 0xFF888888;

	/**
	 * Hours of the day; an endHour below startHour makes every hour count add 24 to wrap past
	 * midnight.
	 */
	private int startHour = 0;
	private int endHour = 23;

	/**
	 * True lays rows top-down from startHour; false lays them bottom-up with labels counting down
	 * from endHour. It starts false, and only setVisibleRange changes it.
	 */
	private boolean ascending;

	private Context context;

	/**
	 * The zone timeToPixel reads hours in; it defaults to the device zone.
	 */
	private String timeZone = TimeZone.getDefault().getID();

	private Paint linePaint = new Paint();
	private Paint labelPaint = new Paint();
	private Paint bitmapPaint = new Paint();

	public TimeRulerView(Context context) {
		this(context, null);
		this.context = context;

	}

	public TimeRulerView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		this.context = context;
	}

	public TimeRulerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;

		TypedArray a = context.obtainStyledAttributes(attrs,
				AppResources.styleable.TimeRulerView, defStyle, 0);

		// Each attribute is read by its position in the TimeRulerView styleable, with the current
		// field value as the fallback.
		headerWidth = a.getDimensionPixelSize(
				0,
				headerWidth);

		hourHeight = a.getDimensionPixelSize(
				1,
				hourHeight);

		horizontalDivider = a.getBoolean(
				2,
				horizontalDivider);

		labelTextSize = a.getDimensionPixelSize(
				3,
				labelTextSize);

		labelPaddingLeft = a.getDimensionPixelSize(
				4,
				labelPaddingLeft);

		labelColor = a.getColor(
				5,
				labelColor);

		dividerColor = a.getColor(
				6,
				dividerColor);

		startHour = a.getInt(
				7,
				startHour);

		endHour = a.getInt(
				8,
				endHour);

		// The array is returned to the system here and must not be read afterwards.
		a.recycle();

	}

	/**
	 * Given time range needed to be shown in this ruler
	 */
	public void setVisibleRange(int startHour, int endHour, boolean ascending) {
		this.startHour = startHour;
		this.endHour = endHour;
		this.ascending = ascending;
		invalidate();
	}

	public void setTimeZone(String timeZone) {
		this.timeZone = timeZone;
	}

	/**
	 * Ascending example: with start 20, end 2, hourHeight 120 and a time of 1:30, hourDiff is
	 * 1-20+24=5, so px=(5*60+30)*120/60=660. Descending example: with end 22 and 20:15, hourDiff
	 * is 2, so px=(120-15)*120/60=210. Integer division truncates.
	 */
	public int timeToPixel(long time) {
		Time t = new Time(timeZone);
		t.set(time);
		int px;
		if (ascending) {
			int hourDiff = t.hour - startHour;
			if (hourDiff < 0 && endHour < startHour) {
				hourDiff += 24;
			}
			px = (((hourDiff) * 60) + t.minute) * hourHeight / 60;	
		} else {
			int hourDiff = endHour - t.hour;
			if (hourDiff < 0 && endHour < startHour) {
				hourDiff += 24;
			}
			px = ((((hourDiff) * 60) - t.minute) ) * hourHeight / 60;
		}
		return px;
	}

	@Override
	protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		// Ascending counts endHour's own row (+1) and descending does not; e.g. start 8, end 2
		// gives 24-8+2+1=19 rows ascending, for a height of 2280 at hourHeight 120, and 18 rows
		// descending.
		final int hours;
		if (endHour >= startHour) {
			if (ascending) {
				hours = (endHour - startHour) + 1;
			} else {
				hours = endHour - startHour;
			}
		} else {
			if (ascending) {
				hours = ((24 - startHour) + endHour) + 1;
			} else {
				hours = (24 - startHour) + endHour;
			}
		}

		final int width = headerWidth;
		final int height = hours * hourHeight;

		// resolveSize lets the parent's measure spec cap or override the computed size.
		setMeasuredDimension(
				resolveSize(width, widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));

	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		final int hourHeight = this.hourHeight;

		final Paint linePaint = this.linePaint;
		linePaint.setColor(dividerColor);
		linePaint.setStyle(Paint.Style.FILL);

		final Paint labelPaint = this.labelPaint;
		labelPaint.setColor(labelColor);
		labelPaint.setTextSize(labelTextSize);
		labelPaint.setTypeface(Typeface.DEFAULT_BOLD);
		labelPaint.setAntiAlias(true);

		final Paint bitmapPaint = this.bitmapPaint;

		final int textOffset = Math.abs(labelPaint.getFontMetricsInt().ascent);

		// Ascending puts each label's baseline just below the row top; descending puts it near the
		// row bottom.
		int paddingTop = 0;
		if (ascending) {
			paddingTop = labelTextSize + 2;
		} else {
			paddingTop = hourHeight - labelTextSize - 2;
		}

		final int right = getRight();

		// Same count as onMeasure, so the rows fill the measured height.
		final int hours;
		if (endHour >= startHour) {
			if (ascending) {  
				hours = (endHour - startHour) + 1;
			} else {
				hours = (endHour - startHour);
			}
		} else {
			if (ascending) {
				hours = ((24 - startHour) + endHour) + 1;
			} else {
				hours = (24 - startHour) + endHour;
			}
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inDither = false;						// Disable Dithering mode
		opts.inPurgeable = true;					// Tell to gc that whether it needs free memory, the Bitmap can be cleared
		opts.inInputShareable = true;				// Which kind of reference will be used to recover the Bitmap data after being clear, when it will be used in the future
		opts.inTempStorage = new byte[32 * 1024]; 
		
		String filePath = String.format(skinPath, "hor_yaxis.png");
		// Decoded on every draw and reused for each row; when it is null, rows get no tile but
		// still get dividers and labels.
		Bitmap side_tab = BitmapFactory.decodeFile(filePath, opts);
		for (int i = 0; i < hours; i++) {
			final int hourHeightOffset = (hourHeight * i);

			if (side_tab != null) {
				canvas.drawBitmap(side_tab,null,
				    	   new Rect(0, 
				    	            hourHeightOffset, 
				    	            headerWidth, 
				    	            hourHeightOffset + hourHeight),bitmapPaint);  
			}
			
			if (horizontalDivider) {
				canvas.drawLine(0, hourHeightOffset, right, hourHeightOffset, linePaint);
			}

			final String label;
			int labelText = 0;
			// Ascending labels can pass 24 in a wrapped range; e.g. start 20 at i=6 gives 26,
			// which the >24 branch turns into 2am. Descending labels wrap below zero; e.g. end 2
			// at i=3 gives -2, then 22, which becomes 10pm.
			if (ascending) {
				labelText = startHour + i;
			} else {
				labelText = endHour - (i + 1);
				if (labelText < 0) {
					labelText += 24;
				}
			}

			if (labelText == 0 || labelText == 24) {
				label = "12am";
			} else if (labelText <= 11) {
				label =  labelText + "am";
			} else if (labelText == 12) {
				label = "12pm";
			} else if (labelText > 24) {
				labelText = labelText - 24;	
				label = labelText + "am";   
			} else {
				labelText = labelText - 12;
				label = labelText + "pm";   
			}
		  
			float textwidth = labelPaint .measureText(label);
			// Right-aligned, so the text ends labelPaddingLeft pixels short of headerWidth.
			canvas.drawText(label,0,label.length(),headerWidth - textwidth - labelPaddingLeft ,hourHeightOffset + paddingTop, labelPaint);


		} 

	}

	public String getSkinPath() {
		return skinPath;
	}

	public void setSkinPath(String skinPath) {
		this.skinPath = skinPath;
	}

	public int getHeaderWidth() {
		return headerWidth;
	}

	public void setHeaderWidth(int headerWidth) {
		this.headerWidth = headerWidth;
	}

	public void setHourHeight(int hourHeight) {
		this.hourHeight = hourHeight;
	}

	public void setHorizontalDivider(boolean horizontalDivider) {
		this.horizontalDivider = horizontalDivider;
	}

	public void setLabelTextSize(int labelTextSize) {
		this.labelTextSize = labelTextSize;
	}

	public void setLabelPaddingLeft(int labelPaddingLeft) {
		this.labelPaddingLeft = labelPaddingLeft;
	}

	public void setLabelColor(int labelColor) {
		this.labelColor = labelColor;
	}

	public void setDividerColor(int dividerColor) {
		this.dividerColor = dividerColor;
	}

	public void setStartHour(int startHour) {
		this.startHour = startHour;
	}

	public int getStartHour() {
		return startHour;
	}

	public void setEndHour(int endHour) {
		this.endHour = endHour;
	}

	public int getEndHour() {
		return endHour;
	}
}
