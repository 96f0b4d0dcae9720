/*
 * Shows one story row read from the content provider: title, description, date, an optional image
 * and an action button for the story's link. newInstance puts every option into the arguments
 * bundle, and onActivityCreated reads them back, styles the views from preferences and fills them
 * through loadStory. The host activity must implement TextCallback for button taps, and a
 * StoryActivity host is also told when loading is done. onDestroy releases the content view and
 * the image loader.
 */
package com.dradetia.core.fragments;

import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradetia.core.AppResources;
import com.dradetia.core.activities.StoryActivity;
import com.dradetia.core.activities.callbacks.TextCallback;
import com.dradetia.core.drawables.PlainButtonDrawable;
import com.dradetia.core.helpers.AppUtils;
import com.dradetia.core.helpers.ColorUtils;
import com.dradetia.core.helpers.DateParser;
import com.dradetia.core.helpers.FileUtils;
import com.dradetia.core.helpers.ImageLoader;
import com.dradetia.core.helpers.StringUtils;

import java.io.File;
import java.util.Date;

public class StoryFragment extends FlurryFragment
{
	/**
	 * Options are kept in the arguments bundle rather than in fields, so they come back when the
	 * system recreates the fragment.
	 */
	public static StoryFragment newInstance(long id, 
			int type,
			boolean showDate, 
			boolean showImage,
			boolean isFirst, 
			boolean isLast, 
			String caption, 
			int layoutId) 
	{
		StoryFragment frag = new StoryFragment();
		
		Bundle args = new Bundle();
		args.putLong("com.dradetia.id", id);
		args.putInt("com.dradetia.type", type);
		args.putBoolean("com.dradetia.showDate", showDate);
		args.putBoolean("com.dradetia.showImage", showImage);
		args.putBoolean("com.dradetia.isFirst", isFirst);
		args.putBoolean("com.dradetia.isLast", isLast);
		args.putString("com.dradetia.actionText", caption);
		args.putInt("com.dradetia.layout_id", layoutId);
		
		frag.setArguments(args);
		
		return frag;
	}
	
	private int storyType;
	private boolean showImage;
	private TextView dateView;
	private TextView descriptionView;	
	private Button actionButton;
	TextCallback storyActions;
	private LinearLayout imageLayout;
	private TextView titleView;
	private ImageLoader imageLoader;
	private ImageView imageView;
	String link;
	private String title;
	
	public long getStoryId()
	{
		// Returns -1 when no id argument was given.
		return getArguments().getLong("com.dradetia.id", -1);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(getLayoutId(), container, false);
		// The root is kept so onDestroy can release it.
		setContentView(view);
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) 
	{
		super.onActivityCreated(savedInstanceState);	
		
		Bundle args = getArguments();			
		
		showImage = args.getBoolean("com.dradetia.showImage");

		imageLayout = (LinearLayout)getView().findViewById(AppResources.IdRes.story_image_layout);
		
		// The image loader and view exist only when showImage is set, and loadStory checks the
		// same flag before it uses them.
		if(showImage)
		{
			imageLoader = new ImageLoader(getActivity(), getPrefsName(), true);
			imageView = (ImageView)getView().findViewById(AppResources.IdRes.story_image);
		}
		
		int textColor = ColorUtils.parseColor(getPrefs().getString("TextColor", "FF40FF00"));
		
		titleView = (TextView)getView().findViewById(AppResources.IdRes.story_name);
		titleView.setTextColor(textColor);
		
		dateView = (TextView)getView().findViewById(AppResources.IdRes.story_date);
		dateView.setTextColor(textColor);
		
		if(!args.getBoolean("com.dradetia.showDate"))
		{
			// INVISIBLE hides the date but keeps its space in the layout.
			dateView.setVisibility(View.INVISIBLE);
		}
				
		descriptionView = (TextView)getView().findViewById(AppResources.IdRes.story_description);				
		descriptionView.setTextColor(textColor);
		
		storyType = args.getInt("com.dradetia.type", 0);
		
		// The host activity must implement TextCallback, otherwise this cast throws.
		storyActions = (TextCallback)getActivity();	
		
		// Builds "<skins dir>/<skin>/%1$s" so the button drawable can load the skin's images by
		// name.
		StringBuilder resources = new StringBuilder();
		File f = FileUtils.getDirectory(getActivity(), "skins", false, true);
		resources.append(f.getPath());
		resources.append("/");
		resources.append(getPrefsName());
		resources.append("/%1$s");
		
		PlainButtonDrawable buttonDrawable = new PlainButtonDrawable(getActivity(), resources.toString());
		
		actionButton = (Button)getView().findViewById(AppResources.IdRes.story_action);
		actionButton.setBackgroundDrawable(buttonDrawable);
		actionButton.setTextColor(ColorUtils.parseColor(getPrefs().getString("ButtonTextColor", "FFFFFFFF")));
		actionButton.setText(args.getString("com.dradetia.actionText"));
		actionButton.setOnClickListener(new StoryActionClickListener(this));
		
		// Runs only after every view above has been found, because loadStory writes into them.
		loadStory();
		if (getActivity() instanceof StoryActivity)
			((StoryActivity) getActivity()).onStoryLoaded(this);
	}
	
	@Override 
	public void onDestroy()
	{	
		AppUtils.releaseView(getContentView());
		setContentView(null);
		
		if(imageLoader != null)
		{
			imageLoader.release();
			imageLoader = null;
		}
		
		super.onDestroy();
	}
	
	private void loadStory()
	{		
		Resources resources = getActivity().getResources();
		String query = resources.getString(AppResources.StringRes.story_uri);
        Uri m = Uri.parse(String.format(query, getActivity().getPackageName(), getStoryId()));
        String[] projection = resources.getStringArray(AppResources.ArrayRes.stories_projection);
        
        Cursor c = getActivity().getContentResolver()
        .query(m, projection, null, null, null);
        
        // If the query returns no row, the views keep their layout defaults and link and title
        // stay null.
        if(c.moveToFirst())
        {
        	// Type 9 stories and layouts with the title view GONE show no title, and getTitle then
        	// returns null.
        	if(storyType != 9 && titleView.getVisibility() != View.GONE)
        	{
        		title = c.getString(c.getColumnIndex("Title")).trim();
        		title = Html.fromHtml(title).toString();
        		titleView.setText(title);
        		
        		titleView.setVisibility(View.VISIBLE);
        	}
        	
        	String desc = c.getString(c.getColumnIndex("Description"));
        	
        	if(!StringUtils.isEmpty(desc))
        	{
	        	desc = desc.trim();
	        	// Triple newlines are turned into a paragraph break before single newlines into
	        	// line breaks. For example "a\n\n\nb\nc" becomes "a<br /><br />b<br />c", and
	        	// fromHtml then turns the breaks back into newlines in plain text.
	        	desc = desc.replace("\n\n\n", "<br /><br />");
	        	desc = desc.replace("\n", "<br />");
	    		descriptionView.setText(Html.fromHtml(desc).toString());
        	}
        	
        	link = c.getString(c.getColumnIndex("Link"));
        	
        	// Without a link the action button is removed from the layout, since tapping it would
        	// have nothing to open.
        	if(StringUtils.isEmpty(link))
        	{
        		actionButton.setVisibility(Button.GONE);
        	}
        	else
        	{
        		actionButton.setVisibility(Button.VISIBLE);
        	}        	
    		    		
    		String image = c.getString(c.getColumnIndex("Image"));
    		Long date = c.getLong(c.getColumnIndex("PubDate"));
    		
    		if(!StringUtils.isEmpty(image) && showImage)
    		{
    			imageLayout.setVisibility(LinearLayout.VISIBLE);
    			imageLoader.loadImage(image, imageView, "Medium", null);
    		}
    		else
    		{
    			imageLayout.setVisibility(LinearLayout.GONE);
    		}
    		
    		// PubDate is stored in seconds and scaled to milliseconds, so 60 becomes 60000.
    		dateView.setText(DateParser.format(new Date(date * 1000L))); 
        }
        
        c.close();
	}
	
	public String getLink()
	{
		return link;
	}
	
	public String getTitle()
	{
		return title;
	}
}
