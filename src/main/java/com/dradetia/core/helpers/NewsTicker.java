/*
 * Rotates story text through a TextSwitcher. TickerAdvancer shows a story, its in-animation's
 * TickerInListener starts the slide out, and TickerOutListener hides the view and schedules the
 * next step 100 ms later. These helpers share this class's package-private fields as state.
 * startStories arms a delayed start through pending, while queueStories sets active directly.
 */
package com.dradetia.core.helpers;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.dradetia.core.AppResources;
import com.dradetia.core.models.Story;

import java.util.Vector;

public class NewsTicker {
	
	int currentIndex;
	boolean pending;
	boolean active;
	private Handler handler = new Handler();
	Vector<Story> stories = new Vector<Story>();

    private Runnable advanceTask = new TickerAdvancer(this);
    
    private Animation.AnimationListener inAnimationListener = new TickerInListener(this);
    Animation.AnimationListener outAnimationListener = new TickerOutListener(this);
    
    Context context;
    TextSwitcher switcher;
	public NewsTicker(Context context, View view, int textColor) {
		this.context = context;
		switcher = (TextSwitcher)view.findViewById(AppResources.IdRes.tickerText);
		((TextView)switcher.getChildAt(0)).setTextColor(textColor);
		((TextView)switcher.getChildAt(1)).setTextColor(textColor);
		switcher.setOnClickListener(new TickerClickListener(this));
		Animation animation = AnimationUtils.loadAnimation(context, AppResources.AnimRes.push_up_in);
		animation.setAnimationListener(inAnimationListener);	
		switcher.setInAnimation(animation);
	}
	
	public void startStories(Vector<Story> stories){
		stop();
		this.stories = stories;
		currentIndex = 0;
		pending = true; 
		
		scheduleNext();
	}
	
	public void queueStories(Vector<Story> stories){
		active = true;
		this.stories = stories;
		currentIndex = 0;
		
		scheduleNext();
	}
	
	public void stop() {
		active = false;
		handler.removeCallbacks(advanceTask);
		// Clears the caller's own Vector, since both start methods keep the list passed in rather
		// than a copy.
		stories.clear();
	}
	
	final void scheduleNext()
	{
		handler.postDelayed(advanceTask, 100);	
	}	
	
	public boolean isActive() {
		return active;
	}

}
