/*
 * Shows one feed story, passed in as a JSON string, with its title, text, date, optional image and
 * a link button. onCreate parses the JSON into a tree and finishes the activity if parsing fails.
 * It then applies skin backgrounds, title settings and text colours, and populateViews fills the
 * views from the tree. The ShowImage flag decides whether the image loader and image view are
 * looked up, and populateViews checks the same flag before using them. When sharing is enabled, a
 * share menu item passes the story's title or content and its first link to SocialShareActivity.
 */
package com.dradetia.core.activities;

import android.content.Intent;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dradetia.core.AppResources;
import com.dradetia.core.constants.SearchOptions;
import com.dradetia.core.constants.WidgetOptions;
import com.dradetia.core.drawables.PlainButtonDrawable;
import com.actionbarsherlock.widget.ShareProvider;
import com.dradetia.core.helpers.AppPreferences;
import com.dradetia.core.helpers.AppUtils;
import com.dradetia.core.helpers.ColorUtils;
import com.dradetia.core.helpers.DateParser;
import com.dradetia.core.helpers.FileUtils;
import com.dradetia.core.helpers.StringUtils;

import java.io.IOException;
import java.util.Date;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.map.MappingJsonFactory;

public class FeedinatorStoryActivity extends BaseFragmentActivity {

	private TextView nameView;
	private TextView descriptionView;
	private Button actionButton;
	private TextView dateView;
	/**
	 * The parsed story tree; every view and the share action read their values from its fields.
	 */
	JsonNode story;
	private LinearLayout imageLayout;
	private MappingJsonFactory jsonFactory;
	private JsonParser jsonParser;
	private ImageView storyImage;
	private ImageLoader imageLoader;
	private ShareProvider shareProvider;
	private boolean shareEnabled;
	private boolean showImage;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setScreenName("FeedinatorStory");
		super.onCreate(savedInstanceState);
		
		setContentView(AppResources.LayoutRes.feedinator_story);
		
		shareEnabled = AppPreferences.isEnabled(SearchOptions.ShareStatus);
		
		Resources res = getResources();
		
		ViewGroup layoutRoot = (ViewGroup) findViewById(AppResources.IdRes.story_layout_root);
		// The skin path pattern is a format string that takes the image file name.
		layoutRoot.setBackgroundDrawable(new BitmapDrawable(res, String.format(getSkinPathPattern(), "back_detail.png")));
		setRootView(layoutRoot);
		
		Bundle extras = getIntent().getExtras();

		String obj = extras.getString("com.dradetia.json_object");
		jsonFactory = new MappingJsonFactory();
		try {
			jsonParser = jsonFactory.createJsonParser(obj);
			// Moves the parser onto the first token before the whole value is read as a tree.
			jsonParser.nextToken();
			story = jsonParser.readValueAsTree();
			jsonParser.close();
		} catch (org.codehaus.jackson.JsonParseException e) {
			story = null;
			e.printStackTrace();
		} catch (IOException e) {
			story = null;
			e.printStackTrace();
		}
		// A parse failure leaves story null; finishing and returning here stops onCreate before
		// any field lookup.
		if (story == null) {
			finish();
			return;
		}
		
		getSupportActionBar().setBackgroundDrawable(new BitmapDrawable(res, String.format(getSkinPathPattern(), "back_title.png")));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		if (! AppPreferences.isEnabled(WidgetOptions.HideTitles)) {
			getSupportActionBar().setTitle(AppResources.StringRes.feedinator_story_page_title);
			setTitleTextColor(getSupportActionBar(), ColorUtils.parseColor(getPrefs().getString("TitleColor", "FF40FF00")));
		}
		else {
			getSupportActionBar().setDisplayShowTitleEnabled(false);
		}
		
		// Kept in a field because populateViews reads the same flag to decide whether the image
		// views may be used.
		showImage = story.get("ShowImage").getValueAsBoolean();
		
		imageLayout = (LinearLayout) findViewById(AppResources.IdRes.story_image_layout);
		if(showImage) {
			imageLoader = ImageLoader.getInstance();
			storyImage = (ImageView) findViewById(AppResources.IdRes.story_image);
		}	
		
		int color = ColorUtils.parseColor(getPrefs().getString("TextColor", "FF40FF00"));
		
		nameView = (TextView) findViewById(AppResources.IdRes.story_name);
		nameView.setTextColor(color);
		
		dateView = (TextView) findViewById(AppResources.IdRes.story_date);
		dateView.setTextColor(color);
		
		if(story.get("ShowPostDate").getValueAsBoolean()) 
			dateView.setVisibility(View.VISIBLE);
		else
			dateView.setVisibility(View.GONE);
		
		descriptionView = (TextView) findViewById(AppResources.IdRes.story_description);
		descriptionView.setTextColor(color);
		
		// Builds the pattern skins/<skin name>/%1$s, with the file name left open, and hands it to
		// PlainButtonDrawable.
		StringBuilder btnPathBuilder = new StringBuilder(FileUtils.getDirectory(this, "skins", false, true).getPath()).append("/").append(getSkinName()).append("/%1$s");
		
		Drawable btnDrawable = new PlainButtonDrawable(this, btnPathBuilder.toString());
		
		actionButton = (Button) findViewById(AppResources.IdRes.story_action);
		actionButton.setBackgroundDrawable(btnDrawable);
		actionButton.setTextColor(ColorUtils.parseColor(getPrefs().getString("ButtonTextColor", "FFFFFFFF")));
		actionButton.setText(AppResources.StringRes.feedinator_story_action_button_label);
		
		populateViews();
	}
	
	private void populateViews() {
		// An empty Title hides the view rather than leaving blank space.
		if (!StringUtils.isEmpty(story.get("Title").getValueAsText())) {
			nameView.setText(story.get("Title").getValueAsText());
			nameView.setVisibility(View.VISIBLE);
		} else {
			nameView.setVisibility(View.GONE);
		}

		String description = story.get("Content").getValueAsText();

		if (!StringUtils.isEmpty(description)) {
			// After trimming, three newlines become two breaks and each remaining newline becomes
			// one: "a\n\n\nb\nc" gives "a<br /><br />b<br />c". Html.fromHtml turns the breaks
			// back into line breaks and resolves tags and entities, and toString keeps only the
			// plain text. An empty Content leaves the view as laid out.
			description = description.trim().replace("\n\n\n", "<br /><br />"); // Fitting multiple line breaks..
			description = description.replace("\n", "<br />");
			descriptionView.setText(Html.fromHtml(description).toString());
		}

		// The button is shown only when the first link is non-empty; its click listener receives
		// this activity.
		if (story.get("LinkList").has(0)
				&& !StringUtils.isEmpty(story.get("LinkList").get(0).getValueAsText())) {
			actionButton.setVisibility(View.VISIBLE);
			actionButton
					.setOnClickListener(new FeedinatorStoryClickListener(this));
		} else {
			actionButton.setVisibility(View.GONE);
		}

		// The image loader and image view only exist when images are enabled
		if (showImage && story.get("ImageList").has(0)
				&& !StringUtils.isEmpty(story.get("ImageList").get(0).getValueAsText())) {
			String storyImgURL = story.get("ImageList").get(0).getValueAsText();
			imageLayout.setVisibility(View.VISIBLE);
			imageLoader.displayImage(storyImgURL, storyImage);
		} else {
			imageLayout.setVisibility(View.GONE);
		}

		// PublishDate is in seconds and Date takes milliseconds, so 1,000 becomes 1,000,000. The
		// text is set even when ShowPostDate hid the view.
		dateView.setText(DateParser.format(new Date(story.get("PublishDate")
				.getValueAsLong() * 1000)));
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		AppUtils.releaseView(getRootView());
		setRootView(null);
		super.onDestroy();
		// Runs after super.onDestroy and asks SQLite to free memory it can release.
		SQLiteDatabase.releaseMemory();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if (shareEnabled) {
			// Created once and reused when the menu is rebuilt, always with the same history file
			// name.
			if (shareProvider == null) {
				shareProvider = new ShareProvider(this);
				shareProvider.setShareHistoryFileName("share_history.xml");
			}
			MenuItem shareAction = menu.add(0, AppResources.IdRes.story_share_action_item, 0, "Share");
			shareAction.setActionProvider(shareProvider);
			shareAction.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		}
		// Returning true keeps the menu shown even when sharing is off and no item is added here.
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		if (item.getItemId() == android.R.id.home) {
			finish();
			result = true;
		}
		else if (item.getItemId() == AppResources.IdRes.story_share_action_item) {
			// The link falls back to "" when there is no first link, and the message falls back to
			// Content when Title is empty.
			String shareLink = story.get("LinkList").has(0) && !StringUtils.isEmpty(story.get("LinkList").get(0).getValueAsText())
							? story.get("LinkList").get(0).getValueAsText() : "";
			String shareMessage = !StringUtils.isEmpty(story.get("Title").getValueAsText())
							? story.get("Title").getValueAsText() : story.get("Content").getValueAsText();
			Intent shareIntent = new Intent(this, SocialShareActivity.class);
			shareIntent.putExtra("com.dradetia.message", shareMessage);
			shareIntent.putExtra("com.dradetia.link", shareLink);
			shareIntent.putExtra("com.dradetia.pagetitle", "Share");
			startActivity(shareIntent);
			result = true;
			
		}
		return result;
	}

}
