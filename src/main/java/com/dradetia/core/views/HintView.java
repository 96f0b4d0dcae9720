/*
 * Multi-page hint panel inflated from a layout, showing a title, a message and an optional
 * drawable per page, with previous, next and done buttons. setContent splits one string into pages
 * and shows the page at currentIndex. showHint fills the views from one page and picks which
 * navigation buttons are visible. The three click listeners are built around this view and can
 * reach the package-visible contents, currentIndex and listener fields.
 */
package com.dradetia.core.views;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradetia.core.AppResources;

public class HintView extends LinearLayout {
    private Context context;
	private TextView messageView, titleView;
	private ImageView imageView;
    private Button prevButton, doneButton, nextButton;
	/**
	 * Pages from the last setContent call; null until then, and showHint reads its length.
	 */
	String[] contents;
	int currentIndex = 0;
	View.OnClickListener listener;

	public HintView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(AppResources.LayoutRes.hint, this);
		this.context = context;
        bindViews();
    }
	
	public HintView(Context context, AttributeSet attrs) {
		super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(AppResources.LayoutRes.hint, this);
		this.context = context;
        bindViews();
	}
	public void setContent(String content) {
		// Hints are separated by "||"; each hint is title|message[|image.png or noimage]
		contents = content.split("\\|\\|");
		// split always returns at least one element, so index 0 exists even for an empty string;
		// currentIndex is left as it was.
		showHint(contents[currentIndex]);
	}
	
	private void bindViews() {
        titleView = (TextView)findViewById(AppResources.IdRes.hint_title);
        messageView = (TextView)findViewById(AppResources.IdRes.hint_message);
        imageView = (ImageView)findViewById(AppResources.IdRes.hint_image);
        prevButton = (Button)findViewById(AppResources.IdRes.hint_prev);
		prevButton.setOnClickListener(new HintPreviousClickListener(this));
        doneButton = (Button)findViewById(AppResources.IdRes.hint_done);
		doneButton.setOnClickListener(new HintForwardingClickListener(this));
        nextButton = (Button)findViewById(AppResources.IdRes.hint_next);
		nextButton.setOnClickListener(new HintNextClickListener(this));
	}
	
	final void showHint(String currentContent) {
		// A page "Tips|Swipe to scroll|swipe.png" gives the title "Tips", the message "Swipe to
		// scroll" and the drawable "swipe"; a page with only a title leaves the message view
		// holding its earlier text.
		String[] components = currentContent.split("\\|");
		if (components.length > 0) {
			titleView.setText(components[0]);			
			if (components.length > 1) {
				messageView.setText(components[1]);
			}
			if (components.length > 2 && !components[2].equalsIgnoreCase("noimage")) {
				imageView.setVisibility(VISIBLE);
				Resources resources = getResources();
				// The name with ".png" removed is looked up among the drawables of this
				// application's package.
				int resId = resources.getIdentifier(components[2].replace(".png",""), "drawable", context.getPackageName());
				imageView.setImageDrawable(resources.getDrawable(resId));
			} else {
				imageView.setVisibility(GONE);
			}
			
			// With three pages, index 0 shows only next, index 1 turns on previous and next, and
			// index 2 shows previous and done; a single page shows only done.
			if (currentIndex == 0) {
				prevButton.setVisibility(GONE);
				if (contents.length > 1) {
					nextButton.setVisibility(VISIBLE);
					doneButton.setVisibility(GONE);
				} else {
					nextButton.setVisibility(GONE);
					doneButton.setVisibility(VISIBLE);
				}	
			} else if (currentIndex == contents.length - 1) {
				prevButton.setVisibility(VISIBLE);
				nextButton.setVisibility(GONE);
				doneButton.setVisibility(VISIBLE);
			} else {
				prevButton.setVisibility(VISIBLE);
				nextButton.setVisibility(VISIBLE);
			}
		}
	}
	
	public void setListener(View.OnClickListener listener) {
		this.listener = listener;
	}
}
