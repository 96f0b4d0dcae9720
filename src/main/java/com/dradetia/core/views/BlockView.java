/*
 * Draws one scheduled block as a custom view: a skin background, a header strip, a bold ellipsized
 * title and a formatted time range. The constructor stores the block's data and formats the time
 * range once. onDraw decodes skin images from files named by inserting fixed names into skinPath.
 * onTouchEvent flips the pressed flag and invalidates, so the next draw picks the pressed images,
 * and getFavHolder copies the block's fields into a ListItemData.
 */
package com.dradetia.core.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import com.dradetia.core.AppResources;
import com.dradetia.core.holders.ListItemData;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class BlockView extends View 
{
	/**
	 * A format pattern rather than a plain path: each image file name is substituted into it with
	 * String.format, so it needs one %s slot; for example a pattern ending in /%s yields
	 * .../hor_cellback.png.
	 */
	protected String skinPath;
	protected String blockId;
	protected String title;
	/**
	 * Built once by the constructor from startTime, endTime and timeZone; changing those fields
	 * later does not rebuild it, only setBlockTimeString replaces it.
	 */
	protected String blockTimeString;

	protected long startTime;
	protected long endTime;
	protected String timeZone;

	/**
	 * Picks the starred image variants and title colour in onDraw, and becomes the highlighted
	 * flag in getFavHolder.
	 */
	protected boolean containsStarred;
	protected int column;

	protected String description;
	protected String location;

	private TextPaint titlePaint = new TextPaint();
	private Paint fillPaint = new Paint();
	private Rect destRect = new Rect();
    /**
     * True between a touch-down and the matching up or cancel; onDraw reads it to choose the
     * pressed images.
     */
    private boolean pressed; 
	
	/**
	 * One instance serves every decode of every BlockView, including its single 32K temp buffer.
	 */
	protected final static	BitmapFactory.Options decodeOptions = new BitmapFactory.Options();

	static
	{
		// Setup image manipulation options

		// Don't dither when decoding
		decodeOptions.inDither = false;

		// Let the bitmap memory be purged when the system needs it and decoded again on demand
		decodeOptions.inPurgeable = true;

		// Share the input reference so a purged bitmap can be decoded again
		decodeOptions.inInputShareable = true;

		// 32K temporary storage used while decoding
		decodeOptions.inTempStorage = new byte[32 * 1024];
	}
	
	public BlockView(Context context, String skinPath, String id, String title, long startTime, long endTime, String timeZone, boolean isStarred, int column) 
	{
		super(context);

		this.skinPath = skinPath;
		this.blockId = id;
		this.title = title;
		this.startTime = startTime;
		this.endTime = endTime;
		this.timeZone = timeZone;
		
		this.containsStarred = isStarred;
		this.column = column;

		// Both halves are formatted in the block's own zone, and an unknown zone ID makes TimeZone
		// fall back to GMT; e.g. a start on Monday 9:00 and an end at 10:30 give "Mon 9:00 AM -
		// 10:30 AM", with day and am/pm text in the default locale.
		Date dt = new Date(this.startTime);
		SimpleDateFormat formatter1= new SimpleDateFormat ("EEE h:mm a");
		formatter1.setTimeZone(TimeZone.getTimeZone(this.timeZone));
		String sTime = formatter1.format(dt);
		
		
		Date dt2 = new Date(this.endTime);
		SimpleDateFormat formatter2  = new SimpleDateFormat (" - h:mm a");
		formatter2.setTimeZone(TimeZone.getTimeZone(this.timeZone));
		sTime += formatter2.format(dt2); 
		
		this.blockTimeString = sTime;
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) 
	{
		super.onDraw(canvas);

		Bitmap bmp = null;
		
		
		
		
		int padding;
		
		Resources res = getContext().getResources();

		final int width = canvas.getWidth();
		final int height = canvas.getHeight();

        
        // Draw background and header bitmaps
		final Paint fillPaint = this.fillPaint;

       // The pressed background is tried only while pressed; if it is absent or fails to decode,
       // the normal one is used. It is stretched over the whole canvas and recycled right after
       // drawing, so each draw decodes again.
       if(pressed) bmp = BitmapFactory.decodeFile(String.format(skinPath, "hor_cellback_pressed.png"), decodeOptions);

       if (!pressed || bmp == null)
       {
          bmp = BitmapFactory.decodeFile(String.format(skinPath, "hor_cellback.png"), decodeOptions);
       }
       
       if (bmp != null)
       {
          destRect.set(0, 0, width, height);
          canvas.drawBitmap(bmp, null, destRect, fillPaint);
          bmp.recycle();
          bmp = null;
       }
       
       // Header fallback runs most specific first: pressed and starred, then pressed, then
       // starred, then plain. Each step runs only while bmp is still null; e.g. pressed and
       // starred with neither pressed file present ends at hor_cell_header_selected.png.
       if (pressed)
       { 
          if (containsStarred) bmp = BitmapFactory.decodeFile(String.format(skinPath, "hor_cell_header_selected_pressed.png"), decodeOptions);
          if (bmp == null) bmp = BitmapFactory.decodeFile(String.format(skinPath, "hor_cell_header_pressed.png"), decodeOptions); 

       }
       if (bmp == null && containsStarred) bmp = BitmapFactory.decodeFile(String.format(skinPath, "hor_cell_header_selected.png"), decodeOptions);
       if (bmp == null)
       {
          bmp = BitmapFactory.decodeFile(String.format(skinPath, "hor_cell_header.png"), decodeOptions);
       }
       
       if (bmp != null)
       {
          // Full width, but only the configured header height from the top.
          destRect.set(0, 0, width, res.getDimensionPixelSize(AppResources.dimen.blockview_header_height));
          canvas.drawBitmap(bmp, null, destRect, fillPaint);
          bmp.recycle();
          bmp = null;
       }

		// Title and time text share this paint, so its colour and size are set again on every draw
		// before each use.
		final TextPaint titlePaint = this.titlePaint;
		if(containsStarred == true) 
		{
			titlePaint.setColor(res.getColor(AppResources.color.blockview_title_text_color_selected));
		}
		else titlePaint.setColor(res.getColor(AppResources.color.blockview_title_text_color));
		titlePaint.setTextSize(res.getDimensionPixelSize(AppResources.dimen.blockview_title_text_size));
		titlePaint.setTypeface(Typeface.DEFAULT_BOLD);
		titlePaint.setAntiAlias(true);

		// Write title text
		padding =  res.getDimensionPixelSize(AppResources.dimen.blockview_title_top_padding);
		// Ellipsized to width minus 45 px. Only the drawn copy is shortened; the title field keeps
		// the full text.
		final String shownTitle = (String)TextUtils.ellipsize(title, titlePaint, (width - 45), TextUtils.TruncateAt.END);
		canvas.drawText(shownTitle, 0, shownTitle.length(),
		    		res.getDimensionPixelSize(AppResources.dimen.blockview_title_left_padding),
					padding, titlePaint);

		// The bold typeface and antialiasing carry over from the title; only colour and size
		// change for the time line.
		titlePaint.setColor(res.getColor(AppResources.color.blockview_text_color));
		titlePaint.setTextSize(res.getDimensionPixelSize(AppResources.dimen.blockview_text_size));

		// Write time text

		padding = res.getDimensionPixelSize(AppResources.dimen.blockview_header_height) + 20 ;
		// The baseline sits 20 px below the header's bottom edge.
		canvas.drawText(blockTimeString, 0, blockTimeString.length(), 
		    		res.getDimensionPixelSize(AppResources.dimen.blockview_text_left_padding),
					padding, titlePaint);
	}

	@Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only down, up and cancel change the pressed state; moving off the view leaves it pressed
        // until up or cancel. The return value comes from View's own handling.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            pressed = true;
            invalidate();
        } 
        else if (event.getAction() == MotionEvent.ACTION_UP || (event.getAction() == MotionEvent.ACTION_CANCEL)) {
            pressed = false;
            invalidate();
        }

        return super.onTouchEvent(event);
    }
	
	public String getSkinPath()
	{
	    return skinPath;
	}
	
	public void setSkinPath(String skinPath)
	{
	    this.skinPath = skinPath;
	}
	
	public String getBlockId()
	{
		return blockId;
	}

	public void setBlockId(String id)
	{
		this.blockId = id;
	}


	public String getTitle()
	{
		return title;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}


	public String getBlockTimeString()
	{
		return blockTimeString;
	}

	public void setBlockTimeString(String timeString)
	{
		this.blockTimeString = timeString;
	}

	public long getStartTime()
	{
		return startTime;
	}

	public void setStartTime(long time)
	{
		this.startTime = time;
	}

	public long getEndTime()
	{
		return endTime;
	}

	public void setEndTime(long time)
	{
		this.endTime = time;
	}

	public int getColumn()
	{
		return column;
	}

	public void setColumn(int column)
	{
		this.column = column;
	}


	public boolean getContainsStarred()
	{
		return containsStarred;
	}

	public void setContainsStarred(boolean containsStarred)
	{
		this.containsStarred = containsStarred;
	}


	public String getDescription()
	{
		return description;
	}

	public void setDescription(String s)
	{
		this.description = s;
	}


	public String getLocation()
	{
		return location;
	}

	public void setLocation(String loc)
	{
		this.location = loc;
	}

	public ListItemData getFavHolder()
	{
		ListItemData favHold = new ListItemData();

		// blockId must be a decimal integer string, or Integer.valueOf throws
		// NumberFormatException.
		favHold.position = Integer.valueOf(blockId);
		favHold.highlighted = this.containsStarred;
		favHold.appContext = this.getContext();
		favHold.startTime = this.startTime;
		favHold.endTime = this.endTime;
		favHold.title = this.title;
		// Description and location become subtitle and link, and stay null if never set.
		favHold.subtitle = this.description;
		favHold.link = this.location;

		return favHold;
	}
}
