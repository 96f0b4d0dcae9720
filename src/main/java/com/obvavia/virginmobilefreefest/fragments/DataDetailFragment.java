/*
 * Shows one record's detail screen. configure() sets the content type, key prefix and URI
 * templates; onActivityCreated then builds the skinned views from preferences keyed on that prefix
 * and starts loader 0, whose first row bindDetails spreads over the action bar, detail lines,
 * counts, image and rating. Up to three tabs come from the <prefix>FirstTabContent,
 * SecondTabContent and ThirdTabContent preferences, and createTabView builds the selected one as
 * text, a web page, a slideshow, a map or a list fed by loader 1 to 3. The public *Touch methods
 * hold the button actions and keep the local favorite, like and vote state and counts in step.
 * configure() must run before onActivityCreated, or the activity is closed.
 */
package com.obvavia.virginmobilefreefest.fragments;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.obvavia.virginmobilefreefest.R;
import com.obvavia.virginmobilefreefest.activities.DataDetailActivity;
import com.dradetia.core.activities.NotesActivity;
import com.dradetia.core.activities.callbacks.DialogCallback;
import com.dradetia.core.activities.callbacks.EventCallback;
import com.dradetia.core.activities.callbacks.IndexCallback;
import com.dradetia.core.adapters.DetailCellAdapter;
import com.dradetia.core.adapters.TabBarAdapter;
import com.dradetia.core.constants.ItemActions;
import com.dradetia.core.constants.ListOptions;
import com.dradetia.core.constants.RatingOptions;
import com.dradetia.core.drawables.PlainButtonDrawable;
import com.dradetia.core.drawables.TypedButtonDrawable;
import com.dradetia.core.fragments.MapFragment;
import com.dradetia.core.fragments.dialogs.DialPromptDialog;
import com.dradetia.core.fragments.dialogs.RatingDialogFragment;
import com.dradetia.core.fragments.dialogs.VoteChangeDialog;
import com.dradetia.core.helpers.AppPreferences;
import com.dradetia.core.helpers.AppUtils;
import com.dradetia.core.helpers.ColorUtils;
import com.dradetia.core.helpers.FileUtils;
import com.dradetia.core.helpers.ImageLoader;
import com.dradetia.core.helpers.StringUtils;
import com.dradetia.core.holders.CardHolder;
import com.dradetia.core.holders.ListItemData;
import com.dradetia.core.models.Feed;
import com.dradetia.core.tasks.FeedTask;
import com.dradetia.core.views.ListFilterView;
import com.dradetia.core.views.SeedWebView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;

@SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled" })
@SuppressWarnings("deprecation")
public class DataDetailFragment extends com.dradetia.core.fragments.AnalyticsListFragment implements LoaderManager.LoaderCallbacks<Cursor>
{	
	// Argument keys: newInstance writes them, getItemId reads the id, and setupTabBar reads the
	// starting tab.
	private static final String ITEM_ID = "com.dradetia.id";
	private static final String BUTTON_BAR_POSITION = "com.dradetia.buttonbarposition";
	// Prefix for every per-type preference key, so "%1$sDetailLine1" becomes <prefix>DetailLine1.
	// Only configure sets it, and onActivityCreated closes the activity while it is null.
	String keyPrefix;
	String title;
	private String description;
	private String notes;
	private String location;
	private String phoneNumber;
	private String websiteUrl;
	private String ticketUrl;
	private String directionsUrl;
	private String socialCaption;
	private String photoCaption;
	private String imageUrl;
	private String embeddedPageUrl;
	private String emptyText;
	// Display density from onActivityCreated, used to size the list divider.
	private float density;
	// Zero-based index of the visible tab. Tab list loaders use ids selectedTab + 1, so tab 0 is
	// fed by loader 1.
	int selectedTab = 0;
	// The first resume skips showTab because bindDetails calls it once the row arrives. Later
	// resumes restore the tab state.
	private boolean firstResume = true;
	private long startTime;
	private long endTime;
	// Stays -1 until bindDetails reads the row's rating, and only when ratings are enabled.
	private int rating = -1;
	private double avgRating = -1;
	private boolean favorite;
	long itemId;
	private FrameLayout webContainer;
	private SeedWebView webView;
	private ImageView imageView;
	// Feed address for the slideshow. While it is empty, loadSlideshow starts no task and the
	// slideshow tab shows the no-records label.
	String flickrCollectionUrl;
	private int favoritesCount;
    private int likesCount;
    private int votesCount;
	private int buttonTextColor;
	private boolean liked;
	private boolean voted;
	// Directory that holds the slideshow.html template. It also serves as the base URL for the
	// rendered page.
	private File slideshowDir;
	// Start index written into the slideshow page script. Activity result request 2 updates it.
	int slideshowPosition = 0;
	private com.dradetia.core.views.ListFilterView filterView;
	private ImageLoader imageLoader;
	private Button favoriteButton;
	private Button voteButton;
    private Button likeButton;
    private TextView line1View;
	private TextView line2View;
	private TextView line3View;
	private TextView line4View;
	private TextView line5View;
	private MapFragment mapFragment;
	private Button mapButton;
	private RatingDialogFragment ratingDialog;
	private String mapName;
	private String mapLocation;
	// Content type code. configure knows 2, 3, 6, 20 and 80; 80 also uses listType in URIs and
	// prefixes.
	int type;
	private DetailCellAdapter listAdapter;
	private ListView listView;
	// Format templates for the tab list loaders. createTabView may replace %2$s or %3$s in these
	// fields before onCreateLoader formats them.
	private String tab1UriTemplate;
	private String tab2UriTemplate;
	private String tab3UriTemplate;
	// Column list for tab list loaders, chosen from a string-array resource by createTabView
	// before it starts the loader.
	private String[] itemProjection;
	private String tab1SortOrder;
	private String tab2SortOrder;
	private String tab3SortOrder;
	private int listType;
	private String loaderUriTemplate;
	private String[] projection;
	// Token inside no-records labels that is replaced by the Term<prefix> preference. Types
	// configure does not handle leave it null.
	private String termPlaceholder;
	private RelativeLayout detailListLayout;
	View tab1View, tab2View, tab3View;
	IndexCallback listener;
	GestureDetector gestureDetector = null;
	private TextView avgRatingView;
	private TextView ratingLabel;
	RatingBar ratingBar;
	PopupWindow popupWindow;	
	private TextView likesCountView;
    private TextView votesCountView;
    private TextView favoritesCountView;
    
    // Listeners are built once per instance around this fragment, and the views set up in
    // onActivityCreated share them.
    private ListFilterView.FilterListener tabListener = new DetailTabListener(this);
    private DialogCallback detailListener = new AlertsDialogListener(this);
    private DialogCallback ratingListener = new RatingDialogListener(this);
    View.OnClickListener popupCloseListener = new DismissDialogClickListener(this);
    
    public DataDetailFragment() {}
    
    // Stores the query setup and returns the key prefix derived from type and listType. Call it
    // before the fragment's activity is created. Each known type sets the analytics event name and
    // the term token; for example, type 80 with listType 4 gets "LIST4TERM" and the event name
    // "<prefix> Item". Any other type leaves both unset.
    public String configure(int type , String loaderUriTemplate , String[] projection , String tab1UriTemplate , String tab2UriTemplate , String tab3UriTemplate , String tab1SortOrder , String tab2SortOrder , String tab3SortOrder , int listType)
    {
    	this.loaderUriTemplate = loaderUriTemplate;
    	this.projection = projection;
    	this.type = type;
    	this.tab1UriTemplate = tab1UriTemplate;
    	this.tab2UriTemplate = tab2UriTemplate;
    	this.tab3UriTemplate = tab3UriTemplate;
    	this.tab1SortOrder = tab1SortOrder;
    	this.tab2SortOrder = tab2SortOrder;
    	this.tab3SortOrder = tab3SortOrder;
    	this.listType = listType;
    	keyPrefix = AppPreferences.getKeyPrefix(type, this.listType);
		switch (type)
		{
			case 3:
				setFlurryEventName("Item");
				termPlaceholder = "ITEMTERM";
				break;
			case 2:
				setFlurryEventName("Event");
				termPlaceholder = "EVENTTERM";
				break;
			case 6:
				setFlurryEventName("Vendor");
				termPlaceholder = "VENDORTERM";
				break;
			case 20:
				setFlurryEventName("Sponsor");
				termPlaceholder = "SPONSORTERM";
				break;
			case 80:
				setFlurryEventName(keyPrefix + " Item");
				termPlaceholder = String.format("LIST%1$sTERM", listType);
				break;
    	}        
        return keyPrefix;
    }

	// Packs the item id, starting tab and layout id into arguments. Unlike configure's setup, the
	// arguments survive the fragment being recreated.
	public static DataDetailFragment newInstance(long itemId, int buttonPosition, int viewId)
	{
		DataDetailFragment fragment = new DataDetailFragment();
		
        Bundle b = new Bundle();
		b.putLong(ITEM_ID, itemId);
		b.putInt(BUTTON_BAR_POSITION, buttonPosition);
		b.putInt("com.dradetia.layout_id", viewId);
		fragment.setArguments(b);
		return fragment;
	}

    // Item id from the arguments, or -1 when the key is missing. The loader URIs, the tab template
    // substitution and getDetailInfo use it, while bindDetails keeps the row's own _id in itemId.
    public long getItemId() {
	    return getArguments().getLong(ITEM_ID, -1);
	}
	
	
	
	// Nests the base class's view, which getListView and setEmptyText later act on, inside
	// detail_list_layout of this fragment's own layout, so the list fills only that region. The
	// outer layout is returned and also recorded as the content view that onDestroy releases.
	@Override
	public android.view.View onCreateView(android.view.LayoutInflater inflater, android.view.ViewGroup container, android.os.Bundle b)
	{
		View fragmentBase = super.onCreateView(inflater, container, b);
		View view = inflater.inflate(getLayoutId(), container, false);
		setContentView(view);
		detailListLayout = (RelativeLayout)view.findViewById(R.id.detail_list_layout);
		detailListLayout.setBackgroundColor(ColorUtils.parseColor(getPrefs().getString("DetailBackColor", "00000000")));
		detailListLayout.addView(fragmentBase);
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		
		Resources res = getResources();		
		density = res.getDisplayMetrics().density;		
		int fontColor = com.dradetia.core.helpers.ColorUtils.parseColor(getPrefs().getString("TextColor", "FF40FF00"));
		int tabFontColor = com.dradetia.core.helpers.ColorUtils.parseColor(getPrefs().getString("ButtonTextColor", "FF40FF00"));
		buttonTextColor = tabFontColor;
		
		// Slideshow directory, used later as the template location and web base path.
		slideshowDir = FileUtils.getDirectory(getActivity(), "slideshow", true, false);
		
		 // Without the prefix no preference key can be built, so the activity is finished and a
		 // toast shown. Returning here means no loader or tab bar is ever started.
		 if(keyPrefix == null)
	     {
			getActivity().finish();
			Toast.makeText(getActivity(), "Sorry something went wrong, but don't worry you can go right back to what you were doing.", Toast.LENGTH_SHORT).show();
			return;
	     }
		
		// The map button is fetched and skinned only when ShowOnMap is enabled. Otherwise
		// mapButton stays null, which setMapButtonVisible tolerates.
		if (AppPreferences.isEnabled(keyPrefix, ItemActions.ShowOnMap))
		{
			mapButton = (Button)getView().findViewById(R.id.detail_show_map);
			mapButton.setBackgroundDrawable(new PlainButtonDrawable(getActivity(), ((DataDetailActivity) getActivity()).getSkinPathPattern()));
			mapButton.setTextColor(buttonTextColor);
		}
		
		listView = getListView();
		listView.setDivider(new ColorDrawable(
				ColorUtils.parseColor(getPrefs().getString("DetailTextColor", "FF40FF00"))));
		// Divider of one density-independent pixel, rounded: density 1.5 gives (int)(1.5 + 0.5) =
		// 2 px, and density 0.75 gives 1 px.
		listView.setDividerHeight((int) (1 * density + 0.5f));
		listView.setSelector(android.R.color.transparent);
		listView.setCacheColorHint(res.getColor(android.R.color.transparent));
		listView.setClickable(true);
		listView.setFocusable(true);
		listView.setItemsCanFocus(true);
		listView.setFastScrollEnabled(true);
		
		// emptyText is still null on this first call; showTab replaces it with the tab's label
		// once data is bound.
		setEmptyText(emptyText);
		// Casts the base class's empty view to a TextView, so that view must be a TextView.
		TextView tv = (TextView) listView.getEmptyView();
		tv.setTextAppearance(getActivity(), R.style.data_detail_empty_text);
		tv.setBackgroundResource(android.R.color.transparent);
		tv.setPadding(25, 25, 25, 25);
		tv.setGravity(Gravity.CENTER);
		tv.setTextColor(ColorUtils.parseColor(getPrefs().getString("DetailTextColor", "FF40FF00")));
		
		imageLoader = new ImageLoader(getActivity(), getSkinName(), false);
		imageView = (ImageView)getView().findViewById(R.id.detail_image);
		
		webContainer = (FrameLayout)getView().findViewById(R.id.detail_web);
		
		// A detail line is revealed only when its preference holds a nonzero field code;
		// bindDetails later hands that same code to StringUtils.formatField. Lines left at 0 keep
		// a null view, and bindDetails checks for null before writing.
		if (getPrefs().getInt(String.format("%1$sDetailLine1", keyPrefix), 0) != 0)
		{
			line1View = (TextView)getView().findViewById(R.id.detail_line1);
			line1View.setVisibility(View.VISIBLE);
			line1View.setTextColor(fontColor);
		}
		if (getPrefs().getInt(String.format("%1$sDetailLine2", keyPrefix), 0) != 0)
		{
			line2View = (TextView)getView().findViewById(R.id.detail_line2);
			line2View.setVisibility(View.VISIBLE);
			line2View.setTextColor(fontColor);
		}
		if (getPrefs().getInt(String.format("%1$sDetailLine3", keyPrefix), 0) != 0)
		{
			line3View = (TextView)getView().findViewById(R.id.detail_line3);
			line3View.setVisibility(View.VISIBLE);
			line3View.setTextColor(fontColor);
		}
		if (getPrefs().getInt(String.format("%1$sDetailLine4", keyPrefix), 0) != 0)
		{
			line4View = (TextView)getView().findViewById(R.id.detail_line4);
			line4View.setVisibility(View.VISIBLE);
			line4View.setTextColor(fontColor);
		}
		if (getPrefs().getInt(String.format("%1$sDetailLine5", keyPrefix), 0) != 0)
		{
			line5View = (TextView)getView().findViewById(R.id.detail_line5);
			line5View.setVisibility(View.VISIBLE);
			line5View.setTextColor(fontColor);
		}
		
		// Only fetched here; the count stays at its layout visibility until bindDetails or
		// adjustFavoritesCount sees a positive total.
		if(AppPreferences.isEnabled(keyPrefix, RatingOptions.TotalFavoritesEnabled))
		{
			favoritesCountView = (TextView)getView().findViewById(R.id.detail_favorites_count);
			favoritesCountView.setTextColor(fontColor);
		}
		
		// The likes row is shown and its button skinned with button type code 10 from the skin
		// path; the count view is kept for bindDetails and adjustLikesCount.
		if (AppPreferences.isEnabled(keyPrefix, RatingOptions.LikesEnabled))
		{
			RelativeLayout relLayout = (RelativeLayout)getView().findViewById(R.id.detail_likes_layout);
			relLayout.setVisibility(RelativeLayout.VISIBLE);
			likeButton = (Button)getView().findViewById(R.id.detail_like_button);
	        TypedButtonDrawable drawable = new TypedButtonDrawable(getActivity(), 10, ((DataDetailActivity) getActivity()).getSkinPathPattern());
	        if (drawable != null)
	        {
	        	RelativeLayout.LayoutParams params = TypedButtonDrawable.createLayoutParams(getActivity(), drawable);
	        	likeButton.setLayoutParams(params);
	        	likeButton.setBackgroundDrawable(drawable);
	        }
			((TextView)getView().findViewById(R.id.detail_likes_label)).setTextColor(fontColor);
			likesCountView = (TextView)getView().findViewById(R.id.detail_likes_count);
			likesCountView.setTextColor(fontColor);
		}
		
		// Same as the likes row but for votes with type code 11. voteButton must exist before
		// bindDetails and castVote call setSelected on it.
		if (AppPreferences.isEnabled(keyPrefix, RatingOptions.VotesEnabled))
		{
			RelativeLayout relLayout = (RelativeLayout)getView().findViewById(R.id.detail_votes_layout);
			relLayout.setVisibility(RelativeLayout.VISIBLE);
			voteButton = (Button)getView().findViewById(R.id.detail_vote_button);
	        TypedButtonDrawable drawable = new TypedButtonDrawable(getActivity(), 11, ((DataDetailActivity) getActivity()).getSkinPathPattern());
	        if (drawable != null)
	        {
	        	RelativeLayout.LayoutParams params = TypedButtonDrawable.createLayoutParams(getActivity(), drawable);
	        	voteButton.setLayoutParams(params);
	        	voteButton.setBackgroundDrawable(drawable);
	        }
			((TextView)getView().findViewById(R.id.detail_votes_label)).setTextColor(fontColor);
			votesCountView = (TextView)getView().findViewById(R.id.detail_votes_count);
			votesCountView.setTextColor(fontColor);
		}
		
		// Sizes the top area to the skin's back_detail_top.png. With inJustDecodeBounds set only
		// the image size is read, and the height is scaled for density. If the file is missing,
		// the stack trace is printed and the layout keeps its XML params, though the background is
		// still set from the same path.
		String imgPath = String.format(
				((DataDetailActivity) getActivity()).getSkinPathPattern(),
				"back_detail_top.png");
		RelativeLayout topLayout = (RelativeLayout) getView().findViewById(
				R.id.detail_top_layout);
		try
		{
			BitmapFactory.Options optionsForDimens = new BitmapFactory.Options();
			optionsForDimens.inJustDecodeBounds = true;
			FileUtils.decodeBounds(imgPath, optionsForDimens);
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
					AppUtils.scaleForDensity(optionsForDimens.outHeight, getActivity()));
			lp.alignWithParent = true;
			lp.addRule(RelativeLayout.BELOW, R.id.detail_action_bar);

			topLayout.setLayoutParams(lp);
		} catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}

		topLayout.setBackgroundDrawable(new BitmapDrawable(res, imgPath));
		
		
		
		// Creates the rating dialog with ratingListener as its callback and reveals the rating
		// row. ratingTouch relies on ratingDialog, so the rating button is expected only when this
		// option is on.
		if (AppPreferences.isEnabled(keyPrefix, RatingOptions.RatingsEnabled))
		{
			ratingDialog = RatingDialogFragment.newInstance();
			ratingDialog.setListener(ratingListener);
			RelativeLayout relLayout = (RelativeLayout)getView().findViewById(R.id.detail_rating_layout);
			relLayout.setVisibility(RelativeLayout.VISIBLE);		
			
			// The average label and value are set up only when averages are enabled; bindDetails
			// writes avgRatingView under the same check.
			if (AppPreferences.isEnabled(keyPrefix, RatingOptions.AvgRatingEnabled))
			{
				ratingLabel = (TextView)getView().findViewById(R.id.detail_rating_label);
				ratingLabel.setTextColor(fontColor);
				ratingLabel.setVisibility(View.VISIBLE);
				avgRatingView = (TextView)getView().findViewById(R.id.detail_avg_rating);
				avgRatingView.setTextColor(fontColor);
			}
				
			ratingBar = (RatingBar)getView().findViewById(R.id.detail_ratingbar);
		}
				
		// The same filter background is used for all three backgrounds, and taps go to
		// tabListener.
		BitmapDrawable backDrawable = new BitmapDrawable(res, String.format(((DataDetailActivity) getActivity()).getSkinPathPattern(), "back_filter.png"));
		filterView = (com.dradetia.core.views.ListFilterView)getView().findViewById(R.id.detail_filter);
		filterView.setBackgrounds(backDrawable, backDrawable, backDrawable);		
		filterView.setOnTabBarChangeListener(tabListener);
		filterView.setupFilterBars(getPrefs(), (String)keyPrefix, getSkinName());
		// setupTabBar reads the starting tab into selectedTab before loader 0 starts, so
		// bindDetails builds the view for the right tab.
		setupTabBar();
		

		
		// Prepare the loader.  Either re-connect with an existing one, or start a new one.
		getLoaderManager().initLoader(0, null, this);
	
		// Tab list loaders start only from createTabView inside bindDetails, after loader 0
		// delivers, so the adapter is in place before any swapCursor.
		listAdapter = createAdapter();
		listView.setAdapter(listAdapter);
	}

	// Later resumes re-run showTab to restore visibility and empty text. Every resume asks
	// loadSlideshow for the feed again, which does nothing without a network or feed URL.
	@Override
	public void onResume()
	{
		super.onResume();
		
		if (firstResume)
		{
			firstResume = false;
		}
		else
		{
			showTab(selectedTab);
		}
		loadSlideshow();
	}	
	
	
	// The web view and map are cleared first, while webContainer is still held. Then the tab
	// views, content view and image loader are released before the base class is torn down.
	@Override
	public void onDestroy()
	{
		clearWebView();
		
		tab1View = null;
		tab2View = null;
		tab3View = null;
		
		AppUtils.releaseView(getContentView());
		setContentView(null);
		if (imageLoader != null)
			imageLoader.release();
		imageLoader = null;
		super.onDestroy();
	}

	// Request 2 returns the slideshow position in its extras; it is stored and applied at the next
	// render. Other request codes go only to the base class.
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		Bundle b;
		
		switch (requestCode)
		{
			case 2:
				b = data.getExtras();
				setSlideshowPosition(b.getInt("com.dradetia.slideshow_position"));
				break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	// Frees only web view memory and cache; the other views and the image loader are untouched.
	@Override
	public void onLowMemory()
	{
		if (webView != null)
		{
			webView.clearCache(false);
			webView.freeMemory();
		}
	}
	
	// Counts tabs with nonzero content codes. With two or more tabs, a cursor of names split on
	// '|' is built, so "Info|Map|Photos" gives rows (1, Info), (2, Map), (3, Photos) and an empty
	// TabNames gives no rows. With zero or one tab, the bar is hidden and selectedTab keeps its
	// current value.
	public void setupTabBar()
	{
		int tabCount = 0; 
		
		tabCount = 
				getPrefs().getInt(String.format("%1$sFirstTabContent", keyPrefix), 0) != 0 ? tabCount + 1 : tabCount;
		tabCount = 
				getPrefs().getInt(String.format("%1$sSecondTabContent", keyPrefix), 0) != 0 ? tabCount + 1 : tabCount;
		tabCount = 
				getPrefs().getInt(String.format("%1$sThirdTabContent", keyPrefix), 0) != 0 ? tabCount + 1 : tabCount;
		
		
		if (tabCount > 1)
		{
			String[] COLS = { "_id", "Name" };
	
			MatrixCursor buttonsCursor = new MatrixCursor(COLS);
			TextUtils.SimpleStringSplitter splitter = new TextUtils.SimpleStringSplitter('|');
			String tabNames = null;
			tabNames = getPrefs().getString(String.format("%1$sTabNames", keyPrefix), "");
			splitter.setString(tabNames);			
			
			if (splitter.hasNext())
			{
				int i = 1;
				do
				{
					String tabName = splitter.next();
					buttonsCursor.addRow(new Object[]{(i++), tabName});
				} while (splitter.hasNext());
			}
	
			// Pattern "<skins dir>/<skin>/%1$s", into which TabBarAdapter formats image file
			// names.
			StringBuilder sb = new StringBuilder(FileUtils.getDirectory(getActivity(), "skins", false, true).getPath());
			sb.append("/").append(getSkinName()).append("/%1$s");
	
			TabBarAdapter adapter = new TabBarAdapter(getActivity(), buttonsCursor, sb.toString());
			
			// The starting tab comes from the arguments only when the bar is shown.
			selectedTab = getArguments().getInt(BUTTON_BAR_POSITION, 0);

			filterView.setTabAdapter(getPrefs().getString("ButtonTextColor", "FF40FF00") , adapter, selectedTab, null);
			
		}
		else
		{
			filterView.setVisibility(View.GONE);
		}
	}
	
	public void setListener(IndexCallback listener)
	{
		this.listener = listener;
	}
	
	// Routes a programmatic choice through the same listener as a user tap, then moves the bar's
	// highlight. Choosing the current tab does nothing.
	public void selectTab(int idx)
	{
		if (selectedTab != idx)
		{
			tabListener.onTabSelected(null, 0, idx);
			filterView.setTabBarSelected(idx);
		}
	}
	
	// Hides the other two tab views before showing the chosen one. Because several tabs can return
	// the same container (webContainer or detailListLayout), this order keeps the chosen one
	// visible. Then it sets the tab's no-records label as the list empty text. Indices other than
	// 0 to 2 change nothing.
	public void showTab(int idx)
	{
		switch (idx)
		{
		case 0:
			if (tab2View != null)
				tab2View.setVisibility(View.INVISIBLE);
			
			if (tab3View != null)
				tab3View.setVisibility(View.INVISIBLE);				
			
			if (tab1View != null)
			{
				tab1View.setVisibility(View.VISIBLE);
			}
			
			// Label NoRecords<prefix>DetailTab1 with the term token replaced by Term<prefix>. For
			// example, "No EVENTTERM yet" with the term "shows" becomes "No shows yet". A missing
			// label gives an empty string.
			String emptyTab1Text = AppPreferences.getLabel(String.format("NoRecords%1$sDetailTab1", keyPrefix));
			if (TextUtils.isEmpty(emptyTab1Text))
				emptyText = ""; 
			else
				emptyText = emptyTab1Text.replace(termPlaceholder, getPrefs().getString(String.format("Term%1$s", keyPrefix), ""));

			setEmptyText(emptyText);
			break;
		case 1:
			if (tab1View != null)
				tab1View.setVisibility(View.INVISIBLE);
			
			if (tab3View != null)
				tab3View.setVisibility(View.INVISIBLE);
			
			if (tab2View != null)
			{
				tab2View.setVisibility(View.VISIBLE);
			}
			
			String emptyTab2Text = AppPreferences.getLabel(String.format("NoRecords%1$sDetailTab2", keyPrefix));
			if (TextUtils.isEmpty(emptyTab2Text))
				emptyText = ""; 
			else
			emptyText = emptyTab2Text.replace(termPlaceholder, getPrefs().getString(String.format("Term%1$s", keyPrefix), ""));
			
			setEmptyText(emptyText);
			break;
		case 2:
			if (tab1View != null)
				tab1View.setVisibility(View.INVISIBLE);
			
			if (tab2View != null)
				tab2View.setVisibility(View.INVISIBLE);
			
			if (tab3View != null)
			{
				tab3View.setVisibility(View.VISIBLE);
			}
			
			String emptyTab3Text = AppPreferences.getLabel(String.format("NoRecords%1$sDetailTab3", keyPrefix));
			if (TextUtils.isEmpty(emptyTab3Text))
				emptyText = ""; 
			else
			emptyText = emptyTab3Text.replace(termPlaceholder, getPrefs().getString(String.format("Term%1$s", keyPrefix), ""));
			
			setEmptyText(emptyText);
			break;
		}
	}
	
	// Reports the click to the activity, which must implement EventCallback. It passes the
	// selected tab's content code, the row id and the image URL stored on the row's CardHolder
	// tag.
	@Override
	public void onListItemClick(ListView l, View v, int position, long id)
	{
		// Open the detail associated with this list item
		CardHolder holder = (CardHolder)v.getTag();
		String uri = holder.imageUrl;
		
		EventCallback listener = (EventCallback)getActivity();
		if (selectedTab == 0)	listener.onEventLogged(getPrefs().getInt(String.format("%1$sFirstTabContent", keyPrefix), 0), id, uri);
		else if (selectedTab == 1) listener.onEventLogged(getPrefs().getInt(String.format("%1$sSecondTabContent", keyPrefix), 0), id, uri);
		else if (selectedTab == 2) listener.onEventLogged(getPrefs().getInt(String.format("%1$sThirdTabContent", keyPrefix), 0), id, uri);
	}
	
    // Loader 0 queries the record itself, and ids 1 to 3 query the list for that tab. Any other id
    // returns null. For type 80 the template takes the package, listType and item id; for other
    // types it takes the package and item id.
    @Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args)
	{
		CursorLoader cursorLoader = null;

		if (id == 0)
		{
			Uri baseUri;
			String select = null;
			String[] selection = null;
			
			if (type == 80)
			{
				baseUri = Uri.parse(String.format(loaderUriTemplate, getActivity().getPackageName(), listType, getItemId()));
			}
			else
			{
				baseUri = Uri.parse(String.format(loaderUriTemplate, getActivity().getPackageName(), getItemId()));
			}
			
			// Event detail screens with a map tab (content code 4) in any slot also pull latitude
			// and longitude. The projection field itself is extended.
			if (type == 2 && ((getPrefs().getInt("EventsFirstTabContent" , 0) == 4) || (getPrefs().getInt("EventsSecondTabContent" , 0) == 4) || (getPrefs().getInt("EventsThirdTabContent" , 0) == 4)))
			{
				// get the location info for this event
				String[] locationInfo = {
						"MapAnnotations.Latitude as Latitude",
						"MapAnnotations.Longitude AS Longitude"
				};
				projection = com.dradetia.core.helpers.ArrayUtils.concat(projection, locationInfo);
			}
			
			cursorLoader = new CursorLoader(getActivity(), baseUri, projection, select, selection, null);
		}
		else
		{
			// Tab queries use the projection and template that createTabView prepared.
			// String.format fills %1$s with the package, and any placeholder already replaced is
			// no longer present.
			if (id == 1)
			{
				Uri baseUri = Uri.parse(String.format(tab1UriTemplate, getActivity().getPackageName(), getItemId()));
				cursorLoader = new CursorLoader(getActivity(), baseUri, itemProjection, null, null, tab1SortOrder);	
			}
			else if(id == 2)
			{
				Uri baseUri = Uri.parse(String.format(tab2UriTemplate, getActivity().getPackageName(), getItemId()));
				cursorLoader = new CursorLoader(getActivity(), baseUri, itemProjection, null, null, tab2SortOrder);
			}
			else if(id == 3)
			{
				Uri baseUri = Uri.parse(String.format(tab3UriTemplate, getActivity().getPackageName(), getItemId()));
				cursorLoader = new CursorLoader(getActivity(), baseUri, itemProjection, null, null, tab3SortOrder);		
			}
		}
		return cursorLoader;
	}
	
	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data)
	{
		bindLoaderData(loader, data);
	}
	
	// Loader 0 feeds the detail fields. A tab loader's cursor goes to the list only if its id
	// matches selectedTab + 1; for example, with tab 1 selected, only loader 2 is accepted, and
	// other tabs' results are dropped. The list is shown with animation only when resumed.
	public void bindLoaderData(Loader<Cursor> loader, Cursor data)
	{
		switch (loader.getId())
		{
			case 0:
				bindDetails(data);
				break;
			case 1:
			case 2:
			case 3:
				// Only the selected tab's loader fills the list.
				if (loader.getId() != selectedTab + 1)
					break;
				listAdapter.swapCursor(data);
	
				// The list should now be shown.
				if (isResumed())
				{
					setListShown(true);
				}
				else
				{
					setListShownNoAnimation(true);
				}
				break;
		}
	}

    // The detail cursor is read entirely in bindDetails and never held, so only tab loaders need
    // the adapter cleared.
    @Override
	public void onLoaderReset(Loader<Cursor> loader)
	{
		// This is called when the last Cursor provided to onLoadFinished()
		// above is about to be closed.  We need to make sure we are no
		// longer using it.
		if (loader.getId() != 0)
			listAdapter.swapCursor(null);
	}
	
	// Reads only the first row, and an empty cursor changes nothing. The order matters:
	// addActionButtons creates favoriteButton before it is selected, and map, page and feed fields
	// are read before createTabView builds the selected tab from them.
	private void bindDetails(Cursor c)
	{		
		if (c.moveToFirst())
		{
			// Bind the data
			title = c.getString(c.getColumnIndex("Name"));
			description = c.getString(c.getColumnIndex("Description"));
			if (!StringUtils.isEmpty(description))
			{
				// Removes these exact tag spellings and carriage returns only. For example,
				// "<p>Doors open</p>\r\nLate bar" becomes "Doors open\nLate bar".
				description = description.replace("<p>", "").replace("</p>", "").replace("<P>", "").replace("</P>", "").replace("<br>", "").replace("\r", "");
			}
			
			// Notes is optional, so the field keeps its previous value when the column is absent.
			if (c.getColumnIndex("Notes") != -1)
			{
				notes = c.getString(c.getColumnIndex("Notes"));
			}
			
			itemId = c.getLong(c.getColumnIndex("_id"));
			phoneNumber = c.getString(c.getColumnIndex("PhoneNumber"));
			ticketUrl = c.getString(c.getColumnIndex("TicketUrl"));
			websiteUrl = c.getString(c.getColumnIndex("WebsiteUrl"));
			directionsUrl = c.getString(c.getColumnIndex("DirectionsUrl"));
			
			addActionButtons();
			if (AppPreferences.isEnabled(keyPrefix, RatingOptions.FavoritesEnabled))
			{
				// Only a value of 1 counts as set; 0 or any other value clears the flag. The like
				// and vote blocks below follow the same rule.
				if(c.getInt(c.getColumnIndex("Favorite")) == 1)
					favorite = true;
				else
					favorite = false;
					
				favoriteButton.setSelected(favorite);
			}
		
			if (AppPreferences.isEnabled(keyPrefix, RatingOptions.LikesEnabled))
			{
				if(c.getInt(c.getColumnIndex("Like")) == 1)
					liked = true;
				else
					liked = false;
					
				likeButton.setSelected(liked);
			}
			
			if (AppPreferences.isEnabled(keyPrefix, RatingOptions.VotesEnabled))
			{
				if(c.getInt(c.getColumnIndex("Vote")) == 1)
					voted = true;
				else
					voted = false;
					
				voteButton.setSelected(voted);
			}

			// Setup the details
			String clientEventName = getPrefs().getString("EventName", "");
			// Location is optional and becomes "" when the column is absent, so caption
			// replacement never gets null here.
			if (c.getColumnIndex("Location") != -1)
			{
				location = c.getString(c.getColumnIndex("Location"));	
			}
			else
				location = "";
			
			// CLIENTEVENTNAME is replaced before EVENTNAME because the longer token contains the
			// shorter one. The other order would turn "CLIENTEVENTNAME" into "CLIENT" plus the
			// title.
			if (AppPreferences.isEnabled(keyPrefix, ItemActions.ShareStatus))
			{		
				socialCaption = getPrefs().getString(String.format("%1$sSocialCaption",	keyPrefix), "");
				if (!StringUtils.isEmpty(socialCaption))
				{
					socialCaption = socialCaption.replace("CLIENTEVENTNAME", clientEventName);
					socialCaption = socialCaption.replace("EVENTNAME", title);
					socialCaption = socialCaption.replace("ITEMNAME", title);
					socialCaption = socialCaption.replace("VENDORNAME", title);
					socialCaption = socialCaption.replace("SPONSORNAME", title);
					socialCaption = socialCaption.replace("LOCATIONNAME", location);
				}
			}
			
			if (AppPreferences.isEnabled(keyPrefix, ItemActions.SharePhoto))
			{
				// Same tokens as the status caption, with CLIENTEVENTNAME again handled before
				// EVENTNAME.
				photoCaption = getPrefs().getString(String.format("%1$sPhotoCaption", keyPrefix), "");
				if (!StringUtils.isEmpty(photoCaption))
				{
					photoCaption = photoCaption.replace("CLIENTEVENTNAME",	clientEventName);
					photoCaption = photoCaption.replace("LOCATIONNAME", location);
					photoCaption = photoCaption.replace("EVENTNAME", title);
					photoCaption = photoCaption.replace("ITEMNAME", title);
					photoCaption = photoCaption.replace("VENDORNAME", title);
					photoCaption = photoCaption.replace("SPONSORNAME", title);
				}
			}

			// The map button shows only when both map name and location are present. The map tab
			// applies the same test.
			if (AppPreferences.isEnabled(keyPrefix, ItemActions.ShowOnMap))
			{
				mapName = c.getString(c.getColumnIndex("MapName"));
				mapLocation = c.getString(c.getColumnIndex("MapLocation"));
				
				if (TextUtils.isEmpty(mapName) || TextUtils.isEmpty(mapLocation))
				{
					mapButton.setVisibility(View.GONE);
				}
				else
				{
					mapButton.setVisibility(View.VISIBLE);
				}
			}
			
			// EmbeddedPageUrl and FlickrCollectionUrl are read without a presence check, unlike
			// TimeZone, so the projection must include them.
			embeddedPageUrl = c.getString(c.getColumnIndex("EmbeddedPageUrl"));

			int tmpColIndx = c.getColumnIndex("FlickrCollectionUrl");		
			flickrCollectionUrl = c.getString(tmpColIndx);
			
			tmpColIndx = c.getColumnIndex("TimeZone");
			String timezone = null;
			if (tmpColIndx != -1)
			{
				timezone = c.getString(tmpColIndx);
			}
			
			// Event Reminder and Calendar Items information
			if (type == 2)
			{
				if (AppPreferences.isEnabled(2, ListOptions.RemindersEnabled) && getPrefs().getBoolean("alerts_reminders", true))
				{
					startTime = c.getLong(c.getColumnIndex("StartDate")) * 1000;
				}
				else if (AppPreferences.isEnabled(2, ListOptions.CalendarItemsEnabled) && getPrefs().getBoolean("alerts_calendar", true))
				{
					startTime = c.getLong(c.getColumnIndex("StartDate")) * 1000;
					endTime = c.getLong(c.getColumnIndex("EndDate")) * 1000;

				}
			}
			
			// Detail lines information
			int fieldColumn = getPrefs().getInt(String.format("%1$sDetailLine1", keyPrefix), 0);
			if (line1View != null && fieldColumn != 0)
			{
				line1View.setText(StringUtils.formatField(fieldColumn, timezone, c));
			}
			fieldColumn = getPrefs().getInt(String.format("%1$sDetailLine2", keyPrefix), 0);
			if (line2View != null && fieldColumn != 0)
			{
				line2View.setText(StringUtils.formatField(fieldColumn, timezone, c));
			}
			fieldColumn = getPrefs().getInt(String.format("%1$sDetailLine3", keyPrefix), 0);
			if (line3View != null && fieldColumn != 0)
			{
				line3View.setText(StringUtils.formatField(fieldColumn, timezone, c));
			}
			fieldColumn = getPrefs().getInt(String.format("%1$sDetailLine4", keyPrefix), 0);
			if (line4View != null && fieldColumn != 0)
			{
				line4View.setText(StringUtils.formatField(fieldColumn, timezone, c));
			}
			fieldColumn = getPrefs().getInt(String.format("%1$sDetailLine5", keyPrefix), 0);
			if (line5View != null && fieldColumn != 0)
			{
				line5View.setText(StringUtils.formatField(fieldColumn, timezone, c));
			}
			
			// Create the tab views initially from the first result in the Cursor and show the currently selected tab
			if (getPrefs().getInt(String.format("%1$sFirstTabContent", keyPrefix), 0) != 0 && selectedTab == 0)
				tab1View = createTabView(getPrefs().getInt(String.format("%1$sFirstTabContent", keyPrefix), 0), 1);
			if (getPrefs().getInt(String.format("%1$sSecondTabContent", keyPrefix), 0) != 0 && selectedTab == 1)
				tab2View = createTabView(getPrefs().getInt(String.format("%1$sSecondTabContent", keyPrefix), 0), 2);
			if (getPrefs().getInt(String.format("%1$sThirdTabContent", keyPrefix), 0) != 0 && selectedTab == 2)
				tab3View = createTabView(getPrefs().getInt(String.format("%1$sThirdTabContent", keyPrefix), 0), 3);
			
			showTab(selectedTab);
			
			// TotalFavorites is parsed as an int, so it must be empty or numeric. An empty value
			// counts as 0, and the view is shown only for a positive total. For example, the label
			// "VALUE fans" with 12 becomes "12 fans".
			if(AppPreferences.isEnabled(keyPrefix, RatingOptions.TotalFavoritesEnabled))
			{
				if(favoritesCountView != null)
				{
					favoritesCount = 0;		
					if(!StringUtils.isEmpty(c.getString(c.getColumnIndex("TotalFavorites"))))
						favoritesCount = Integer.parseInt(c.getString(c.getColumnIndex("TotalFavorites")));
					if(favoritesCount > 0)
					{
						favoritesCountView.setVisibility(View.VISIBLE);				
						String label = AppPreferences.getLabel("FavoritesCountLabel").replace("VALUE", Integer.toString(favoritesCount));
						favoritesCountView.setText(label);
					}
				}
			}
			
			// Same parse rule as favorites. A zero total leaves the view at its layout visibility,
			// and the number is shown bare.
			if(AppPreferences.isEnabled(keyPrefix, RatingOptions.TotalLikesEnabled) && likesCountView != null)
			{
				likesCount = 0;		
				if(!StringUtils.isEmpty(c.getString(c.getColumnIndex("TotalLikes"))))
					likesCount = Integer.parseInt(c.getString(c.getColumnIndex("TotalLikes")));
				if(likesCount > 0)
				{
					likesCountView.setVisibility(View.VISIBLE);
					String likesString = Integer.toString(likesCount);
					likesCountView.setText(likesString);
				}
			}
			
			if(AppPreferences.isEnabled(keyPrefix, RatingOptions.TotalVotesEnabled) && votesCountView != null)
			{
				votesCount = 0;		
				if(!StringUtils.isEmpty(c.getString(c.getColumnIndex("TotalVotes"))))
					votesCount = Integer.parseInt(c.getString(c.getColumnIndex("TotalVotes")));
				if(votesCount > 0)
				{
					votesCountView.setVisibility(View.VISIBLE);
					String votesString = Integer.toString(votesCount);
					votesCountView.setText(votesString);
				}
			}
			
			// An empty image URL hides the image; otherwise the medium size is loaded through
			// imageLoader.
			imageUrl = c.getString(c.getColumnIndex("Image"));
			if (StringUtils.isEmpty(imageUrl))
				imageView.setVisibility(ImageView.GONE);
			else
			{
				imageView.setVisibility(ImageView.VISIBLE);
				imageLoader.loadImage(imageUrl, imageView, "Medium", null);
			}
			
			
			// The rating is truncated to an int, so 3.7 shows as 3 stars. The average is printed
			// with one decimal, so 3.66 shows as "3.7".
			if (AppPreferences.isEnabled(keyPrefix, RatingOptions.RatingsEnabled))
			{			
				rating = (int)c.getFloat(c.getColumnIndex("Rating"));
				ratingBar.setRating(rating);
				
				if (AppPreferences.isEnabled(keyPrefix, RatingOptions.AvgRatingEnabled))
				{	
					avgRating = c.getDouble(c.getColumnIndex("AverageRating"));
					avgRatingView.setText(String.format("%1$.1f", avgRating));
				}
			}
			
			// The slideshow is fetched after the row's feed URL is known. The render only goes to
			// the web view if it is the slideshow one.
			loadSlideshow();
		}
		// The cursor belongs to the loader, which closes it.
	}
	
	// Builds the view for one tab. tabType is the tab's content code and tabNum its 1-based slot.
	// It returns the container to show, or null for a code not handled below. List codes start
	// their loader only when tabNum is the selected slot.
	@SuppressLint("AddJavascriptInterface")
	View createTabView(int tabType, int tabNum)
	{
		View tabView = null;
		Resources res = getActivity().getResources();
		if (tabType == 1)
		{
			// Text tab: a dashed "notes" block, when notes are enabled and present, comes before
			// the description. If both are empty, the tab's no-records label, with the term token
			// replaced, goes into description itself, which getDetailInfo later reports as the
			// subtitle.
			tabView = (ScrollView)getView().findViewById(R.id.detail_description_scroll);
			tabView.setBackgroundColor(ColorUtils.parseColor(getPrefs().getString("DetailBackColor", "00000000")));
			TextView tv = (TextView)getView().findViewById(R.id.detail_description);
			tv.setTextColor(ColorUtils.parseColor(getPrefs().getString("DetailTextColor", "FF000000")));
			//Notes string builder
			StringBuilder noteBuilder = new StringBuilder();
			if (AppPreferences.isEnabled(keyPrefix, ItemActions.UseNotes))
			{
				if(!StringUtils.isEmpty(notes))
				{
					noteBuilder.append("notes - - - - - - - - - - - - - - -\n");
					noteBuilder.append(notes);
					noteBuilder.append("\n- - - - - - - - - - - - - - - - - - - -\n");
				}
			}
			
			if(noteBuilder.length() == 0 && StringUtils.isEmpty(description))
			{
				description = AppPreferences.getLabel(String.format("NoRecords%1$sDetailTab%2$s", keyPrefix, selectedTab + 1));
				if (!StringUtils.isEmpty(description))
					description = description.replace(termPlaceholder, getPrefs().getString(String.format("Term%1$s", keyPrefix), ""));
			}		
			String textBlock = noteBuilder.append(description).toString();
			tv.setText(textBlock);
		}
		else if (tabType == 2)
		{
			// Web page tab. clearWebView first removes any earlier web view or map, so the
			// container holds one child. It reports the container to the activity only when the
			// selected slot holds a page tab.
			clearWebView();
			
			webView = new SeedWebView(getActivity());
			webView.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));

			webView.getSettings().setJavaScriptEnabled(true);
			webView.getSettings().setBuiltInZoomControls(false);
			webContainer.addView(webView);
			
			if ((selectedTab == 0 && getPrefs().getInt(String.format("%1$sFirstTabContent", keyPrefix), 0) == 2) || 
				(selectedTab == 1 && getPrefs().getInt(String.format("%1$sSecondTabContent", keyPrefix), 0) == 2) || 
				(selectedTab == 2 && getPrefs().getInt(String.format("%1$sThirdTabContent", keyPrefix), 0) == 2))
			{
				((DataDetailActivity)getActivity()).setCurrentPage(webContainer.getId());
			}
						
			// With no page URL or no network, it renders the no-records label as HTML. Here the
			// token replaced is "DETAILTERM", not termPlaceholder.
			if (StringUtils.isEmpty(embeddedPageUrl) || !AppUtils.isNetworkAvailable(getActivity()))
			{
				webView.setBackgroundColor(ColorUtils.parseColor("00000000"));
				String msg = AppPreferences.getLabel(String.format("NoRecords%1$sDetailTab%2$s", keyPrefix, selectedTab + 1));
				if (!StringUtils.isEmpty(msg))
					msg = msg.replace("DETAILTERM", getPrefs().getString(String.format("Term%1$s", keyPrefix), ""));
				
				webView.loadDataWithBaseURL("", StringUtils.toHtml(msg, getPrefs().getString("TextColor", "00000000")), "text/html", "UTF-8", null);
			}
			else
			{
				webView.setBackgroundColor(ColorUtils.parseColor(getPrefs().getString("WebViewColor", "00000000")));
				webView.loadUrl(embeddedPageUrl);
				webView.setWebViewClient(new LinkWebViewClient(this));
			}
			
			tabView = webContainer;
		}
		else if (tabType == 3)
		{
			// Slideshow tab. The id detail_slideshow is what renderSlideshow checks before loading
			// into the web view, and "Loading..." stays until the feed task returns.
			clearWebView();
			webView = new SeedWebView(getActivity());
			webView.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
			
			webView.getSettings().setJavaScriptEnabled(true);
			webView.getSettings().setBuiltInZoomControls(false);
			webView.setId(R.id.detail_slideshow);			
			// Exposes a SlideshowBridge instance to page scripts under the name androidSlideshow.
			webView.addJavascriptInterface(new SlideshowBridge(), "androidSlideshow");
			
			webContainer.addView(webView);

			if (!StringUtils.isEmpty(flickrCollectionUrl))
			{
				webView.setBackgroundColor(ColorUtils.parseColor(getPrefs().getString("WebViewColor", "00000000")));
				webView.loadDataWithBaseURL("", StringUtils.toHtml("Loading...", "#FFFFFF"), "text/html", "UTF-8", null);
				
				// The gesture touch listener is attached, and the container reported, only when
				// the selected slot holds the slideshow.
				if ((selectedTab == 0 && getPrefs().getInt(String.format("%1$sFirstTabContent", keyPrefix), 0) == 3) || 
						(selectedTab == 1 && getPrefs().getInt(String.format("%1$sSecondTabContent", keyPrefix), 0) == 3) || 
						(selectedTab == 2 && getPrefs().getInt(String.format("%1$sThirdTabContent", keyPrefix), 0) == 3))
					{
						((DataDetailActivity)getActivity()).setCurrentPage(webContainer.getId());
						webView.setOnTouchListener(new GestureTouchListener(this));
					}
				
				loadSlideshow();
			}
			else
			{
				webView.setBackgroundColor(ColorUtils.parseColor("00000000"));
				String msg = AppPreferences.getLabel(String.format("NoRecords%1$sDetailTab%2$s", keyPrefix, selectedTab + 1));
				if (!StringUtils.isEmpty(msg))
					msg = msg.replace("DETAILTERM", getPrefs().getString(String.format("Term%1$s", keyPrefix), ""));
			
				webView.loadDataWithBaseURL("", StringUtils.toHtml(msg, getPrefs().getString("TextColor", "FF40FF00")), "text/html", "UTF-8", null);
			}
			tabView = webContainer;
		}
		else if (tabType == 4)
		{
			// Map tab. Without both map fields, a centred label fills the container; otherwise a
			// child MapFragment is added into webContainer, and clearWebView removes it later.
			clearWebView();
			
			if (TextUtils.isEmpty(mapName) || TextUtils.isEmpty(mapLocation))
			{
				String msg = AppPreferences.getLabel(String.format("NoRecords%1$sDetailTab%2$s", keyPrefix, selectedTab + 1));

				TextView txtView = new TextView(getActivity());
				txtView.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
				txtView.setGravity(Gravity.CENTER);
				txtView.setTextColor(ColorUtils.parseColor(getPrefs().getString("TextColor", "FF40FF00")));
				txtView.setText(msg);
				webContainer.addView(txtView);
				
			}
			else
			{
				mapFragment = MapFragment.newInstance(mapName, mapLocation);
				getChildFragmentManager().beginTransaction().add(webContainer.getId(), mapFragment).commit();
			}
			
			tabView = webContainer;
		}
		else if (tabType == 5)
		{
			if (tabNum - 1 == selectedTab)
			{
				itemProjection = res.getStringArray(R.array.detail_items_projection);
				if(selectedTab == 0)
					tab1UriTemplate = tab1UriTemplate.replace("%2$s", String.valueOf(getItemId()));
				else if(selectedTab == 1)
					tab2UriTemplate = tab2UriTemplate.replace("%2$s", String.valueOf(getItemId()));
				else if(selectedTab == 2)
					tab3UriTemplate = tab3UriTemplate.replace("%2$s", String.valueOf(getItemId()));
				
				getLoaderManager().initLoader(tabNum, null, this);
			}
			tabView = detailListLayout;
		}
		else if (tabType == 6)
		{
			// Links list. Unlike the others, it writes the content type into %3$s and leaves %2$s
			// for onCreateLoader to fill with the item id.
			if (tabNum - 1 == selectedTab)
			{				
				if(selectedTab == 0)
					tab1UriTemplate = tab1UriTemplate.replace("%3$s", String.valueOf(type));
				else if(selectedTab == 1)
					tab2UriTemplate = tab2UriTemplate.replace("%3$s", String.valueOf(type));
				else if(selectedTab == 2)
					tab3UriTemplate = tab3UriTemplate.replace("%3$s", String.valueOf(type));
				
				itemProjection = res.getStringArray(R.array.links_projection);
				getLoaderManager().initLoader(tabNum, null, this);
			}
			
			tabView = detailListLayout;
		}
		else if (tabType == 7)
		{
			if (tabNum - 1 == selectedTab)
			{
			    itemProjection = res.getStringArray(R.array.detail_vendors_projection);
			    if(selectedTab == 0)
					tab1UriTemplate = tab1UriTemplate.replace("%2$s", String.valueOf(getItemId()));
			    else if(selectedTab == 1)
					tab2UriTemplate = tab2UriTemplate.replace("%2$s", String.valueOf(getItemId()));
			    else if(selectedTab == 2)
					tab3UriTemplate = tab3UriTemplate.replace("%2$s", String.valueOf(getItemId()));
			    
			    getLoaderManager().initLoader(tabNum, null, this);
			}
			tabView = detailListLayout;
		}
		
		else if (tabType == 11)
		{
			if (tabNum - 1 == selectedTab)
			{
				itemProjection = res.getStringArray(R.array.detail_sponsors_projection);
			    if(selectedTab == 0)
					tab1UriTemplate = tab1UriTemplate.replace("%2$s", String.valueOf(getItemId()));
			    else if(selectedTab == 1)
					tab2UriTemplate = tab2UriTemplate.replace("%2$s", String.valueOf(getItemId()));
			    else if(selectedTab == 2)
					tab3UriTemplate = tab3UriTemplate.replace("%2$s", String.valueOf(getItemId()));
			    
			    getLoaderManager().initLoader(tabNum, null, this);
			}
			tabView = detailListLayout;
		}
		else if (tabType == 8)
		{
			if (tabNum - 1 == selectedTab)
			{
				itemProjection = res.getStringArray(R.array.detail_subitems_projection);
			    if(selectedTab == 0)
					tab1UriTemplate = tab1UriTemplate.replace("%2$s", String.valueOf(getItemId()));
			    else if(selectedTab == 1)
					tab2UriTemplate = tab2UriTemplate.replace("%2$s", String.valueOf(getItemId()));
			    else if(selectedTab == 2)
					tab3UriTemplate = tab3UriTemplate.replace("%2$s", String.valueOf(getItemId()));
				
			    getLoaderManager().initLoader(tabNum, null, this);
			}
			tabView = detailListLayout;
		}
		else if (tabType == 9)
		{
			if (tabNum - 1 == selectedTab)
			{
			    itemProjection = res.getStringArray(R.array.detail_vendor_items_projection);
			    if(selectedTab == 0)
					tab1UriTemplate = tab1UriTemplate.replace("%2$s", String.valueOf(getItemId()));
			    else if(selectedTab == 1)
					tab2UriTemplate = tab2UriTemplate.replace("%2$s", String.valueOf(getItemId()));
			    else if(selectedTab == 2)
					tab3UriTemplate = tab3UriTemplate.replace("%2$s", String.valueOf(getItemId()));
				
			    getLoaderManager().initLoader(tabNum, null, this);
			}
			tabView = detailListLayout;
		}
		else if (tabType == 12)
		{
			if (tabNum - 1 == selectedTab)
			{
				itemProjection = res.getStringArray(R.array.detail_sponsor_items_projection);
			    if(selectedTab == 0)
					tab1UriTemplate = tab1UriTemplate.replace("%2$s", String.valueOf(getItemId()));
			    else if(selectedTab == 1)
					tab2UriTemplate = tab2UriTemplate.replace("%2$s", String.valueOf(getItemId()));
			    else if(selectedTab == 2)
					tab3UriTemplate = tab3UriTemplate.replace("%2$s", String.valueOf(getItemId()));
			    
			    getLoaderManager().initLoader(tabNum, null, this);
			}
			tabView = detailListLayout;
		}
		else if (tabType == 10)
		{
			if (tabNum - 1 == selectedTab)
			{
				itemProjection = res.getStringArray(R.array.detail_events_projection);
			    if(selectedTab == 0)
					tab1UriTemplate = tab1UriTemplate.replace("%2$s", String.valueOf(getItemId()));
			    else if(selectedTab == 1)
					tab2UriTemplate = tab2UriTemplate.replace("%2$s", String.valueOf(getItemId()));
			    else if(selectedTab == 2)
					tab3UriTemplate = tab3UriTemplate.replace("%2$s", String.valueOf(getItemId()));
				
			    getLoaderManager().initLoader(tabNum, null, this);
			}
			tabView = detailListLayout;
		}
		
		return tabView;
	}
	
	// Rebuilds the action bar from scratch, chaining each button RIGHT_OF the previously added one
	// through lastId. The order is social, photo, favorite, tickets, website, phone, notes,
	// directions, then the last button. Tickets, website, phone and directions are skipped when
	// the row's value is empty. favoriteButton is the only button kept in a field, for bindDetails
	// to select.
	private void addActionButtons()
	{
		int lastId = 0;
		
		StringBuilder sb = new StringBuilder(FileUtils.getDirectory(getActivity(), "skins", false, true).getPath());
		sb.append("/").append(getSkinName()).append("/%1$s");
		String pattern = sb.toString();

		RelativeLayout buttonLayout = (RelativeLayout)getView().findViewById(R.id.detail_action_bar);
		// Each load of the row (again after the notes screen) builds the buttons anew.
		buttonLayout.removeAllViews();
		buttonLayout.setBackgroundDrawable(new BitmapDrawable(getActivity().getResources(), String.format(pattern, "back_actionbar.png")));
		
		if (AppPreferences.isEnabled(keyPrefix, ItemActions.ShareStatus))
		{
			TypedButtonDrawable drawable = new TypedButtonDrawable(getActivity(), 3 , pattern);
			if (drawable != null)
			{
				RelativeLayout.LayoutParams params = TypedButtonDrawable.createLayoutParams(getActivity(), drawable);
				Button btn = new Button(getActivity());
				btn.setId(R.id.detail_button_social);
				btn.setBackgroundDrawable(drawable);
				btn.setOnClickListener(new SocialShareClickListener(this));
				params.addRule(RelativeLayout.RIGHT_OF, 0);
				buttonLayout.addView(btn, params);
				lastId = R.id.detail_button_social;
			}
		}
		
		if (AppPreferences.isEnabled(keyPrefix, ItemActions.SharePhoto))
		{
			TypedButtonDrawable drawable = new TypedButtonDrawable(getActivity(), 2, pattern);			
			if (drawable != null)
			{
				RelativeLayout.LayoutParams params = TypedButtonDrawable.createLayoutParams(getActivity(), drawable);
				Button btn = new Button(getActivity());
				btn.setBackgroundDrawable(drawable);
				btn.setId(R.id.detail_button_photo);
				btn.setOnClickListener(new PhotoShareClickListener(this));
				if (lastId > 0)
					params.addRule(RelativeLayout.RIGHT_OF, lastId);
				buttonLayout.addView(btn, params);
				lastId = R.id.detail_button_photo;
			}
		}
		
		if (AppPreferences.isEnabled(keyPrefix , RatingOptions.FavoritesEnabled))
		{
			TypedButtonDrawable drawable = new TypedButtonDrawable(getActivity(), 1, pattern);			
			if (drawable != null)
			{
				RelativeLayout.LayoutParams params = TypedButtonDrawable.createLayoutParams(getActivity(), drawable);
				favoriteButton = new Button(getActivity());
				favoriteButton.setBackgroundDrawable(drawable);
				favoriteButton.setId(R.id.detail_button_fav);
				favoriteButton.setOnClickListener(new FavoriteClickListener(this));
				if (lastId >= 0)
					params.addRule(RelativeLayout.RIGHT_OF, lastId);
				buttonLayout.addView(favoriteButton, params);
				lastId = R.id.detail_button_fav;
			}
		}
				
		if (AppPreferences.isEnabled(keyPrefix, ItemActions.GoToTickets) && !StringUtils.isEmpty(ticketUrl))
		{
			TypedButtonDrawable drawable = new TypedButtonDrawable(getActivity(), 7, pattern);
			if (drawable != null)
			{
				RelativeLayout.LayoutParams params = TypedButtonDrawable.createLayoutParams(getActivity(), drawable);
				Button btn = new Button(getActivity());
				btn.setId(R.id.detail_button_ticket);
				btn.setBackgroundDrawable(drawable);
				btn.setOnClickListener(new TicketClickListener(this));
				if (lastId >= 0)
					params.addRule(RelativeLayout.RIGHT_OF, lastId);
				buttonLayout.addView(btn, params);
				lastId = R.id.detail_button_ticket;
			}
		}
		
		if (AppPreferences.isEnabled(keyPrefix, ItemActions.GoToSite) && !StringUtils.isEmpty(websiteUrl))
		{
			TypedButtonDrawable drawable = new TypedButtonDrawable(getActivity(), 6, pattern);
			if (drawable != null)
			{
				RelativeLayout.LayoutParams params = TypedButtonDrawable.createLayoutParams(getActivity(), drawable);
				Button btn = new Button(getActivity());
				btn.setId(R.id.detail_button_web);
				btn.setBackgroundDrawable(drawable);
				btn.setOnClickListener(new WebsiteClickListener(this));
				if (lastId >= 0)
					params.addRule(RelativeLayout.RIGHT_OF, lastId);
				buttonLayout.addView(btn, params);
				lastId = R.id.detail_button_web;
			}
		}
		
		if (AppPreferences.isEnabled(keyPrefix, ItemActions.DialPhone) && !StringUtils.isEmpty(phoneNumber))
		{
			TypedButtonDrawable drawable = new TypedButtonDrawable(getActivity(), 5, pattern);
			if (drawable != null)
			{
				RelativeLayout.LayoutParams params = TypedButtonDrawable.createLayoutParams(getActivity(), drawable);
				Button btn = new Button(getActivity());
				btn.setId(R.id.detail_button_phone);
				btn.setBackgroundDrawable(drawable);
				btn.setOnClickListener(new PhoneClickListener(this));
				if (lastId >= 0)
					params.addRule(RelativeLayout.RIGHT_OF, lastId);
				buttonLayout.addView(btn, params);
				lastId = R.id.detail_button_phone;
			}
		}
		
		if (AppPreferences.isEnabled(keyPrefix, ItemActions.UseNotes))
		{	
			TypedButtonDrawable drawable = new TypedButtonDrawable(getActivity(), 4, pattern);
			if (drawable != null)
			{
				RelativeLayout.LayoutParams params = TypedButtonDrawable.createLayoutParams(getActivity(), drawable);
				Button btn = new Button(getActivity());
				btn.setId(R.id.detail_button_notes);
				btn.setBackgroundDrawable(drawable);
				btn.setOnClickListener(new NotesClickListener(this));
				if (lastId >= 0)
					params.addRule(RelativeLayout.RIGHT_OF, lastId);
				buttonLayout.addView(btn, params);
				lastId = R.id.detail_button_notes;
			}
		}
		
		if (AppPreferences.isEnabled(keyPrefix, ItemActions.GetDirections) && !StringUtils.isEmpty(directionsUrl))
		{
			TypedButtonDrawable drawable = new TypedButtonDrawable(getActivity(), 8, pattern);
			if (drawable != null)
			{
				RelativeLayout.LayoutParams params = TypedButtonDrawable.createLayoutParams(getActivity(), drawable);
				Button btn = new Button(getActivity());
				btn.setId(R.id.detail_button_directions);
				btn.setBackgroundDrawable(drawable);
				btn.setOnClickListener(new DirectionsClickListener(this));
				if (lastId >= 0)
					params.addRule(RelativeLayout.RIGHT_OF, lastId);
				buttonLayout.addView(btn, params);
				lastId = R.id.detail_button_directions;
			}
		}
		
		if (AppPreferences.isEnabled(keyPrefix, ItemActions.UseFourSquare))
		{
			TypedButtonDrawable drawable = new TypedButtonDrawable(getActivity(), 9, pattern);
			if (drawable != null)
			{
				RelativeLayout.LayoutParams params = TypedButtonDrawable.createLayoutParams(getActivity(), drawable);
				Button btn = new Button(getActivity());
				btn.setId(R.id.detail_button_foursquare);
				btn.setBackgroundDrawable(drawable);
				btn.setOnClickListener(new FoursquareClickListener(this));
				if (lastId >= 0)
					params.addRule(RelativeLayout.RIGHT_OF, lastId);
				buttonLayout.addView(btn, params);
			}
		}
	}
	
	// Opens a focusable popup with the large image. The width is the screen width minus 10 px and
	// the height is 0.82 of that, so a 1080 px screen gives 1070 by 877 after truncating 877.4.
	// The close button dismisses it through popupCloseListener.
	public void imageTouch(View view)
	{
		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View popupView = inflater.inflate(R.layout.popup, (ViewGroup) getView().findViewById(R.id.layout_root));
		
		DisplayMetrics screen = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(screen);

		int width = screen.widthPixels - 10;
		int height = Double.valueOf(width * 0.82).intValue();

		ImageButton btn = (ImageButton) popupView.findViewById(R.id.popup_close);
		btn.setOnClickListener(popupCloseListener);

		popupWindow = new PopupWindow(popupView, width, height, true);
		popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
		popupWindow.showAtLocation(getView(), Gravity.CENTER, 0, 0);

		ImageView imageView = (ImageView) popupView.findViewById(R.id.popup_image);
		imageLoader.loadImage(imageUrl, imageView, "Large", null, width, height);
	}

	// Toggles the favorite. The flag is updated before getDetailInfo is built, so the stored
	// record carries the new state. The total moves by one and the button's selected state
	// follows.
	public void favoriteTouch(View view)
	{
		if (favorite)
		{
			favorite = false;
			AppUtils.unmarkFavorite(getActivity(), getPrefs(), getDetailInfo(), type);
			adjustFavoritesCount(-1);
		}
		else
		{
			favorite = true;
			AppUtils.markFavorite(getActivity(), getPrefs(), getDetailInfo(), type);
			adjustFavoritesCount(1);
		}
		((Button)view).setSelected(favorite);
	}
	
	// Starts the photo share screen, found through getActivityPattern, with the caption built in
	// bindDetails.
	public void photoShareTouch(View view)
	{
		Intent socialShareIntent = new Intent();
		socialShareIntent.setClassName(getActivity().getPackageName(), String.format(getActivityPattern(), "PhotoShareActivity"));
		socialShareIntent.putExtra("com.dradetia.message", photoCaption);
		startActivity(socialShareIntent);
	}

	public void socialShareTouch(View view)
	{
		Intent socialShareIntent = new Intent();
		socialShareIntent.setClassName(getActivity().getPackageName(), String.format(getActivityPattern(), "SocialShareActivity"));
		socialShareIntent.putExtra("com.dradetia.message", socialCaption);
		startActivity(socialShareIntent);
	}

	public void ticketTouch(View view)
	{
		AppUtils.openUrl(getActivity(), ticketUrl);
	}

	public void websiteTouch(View view)
	{
		AppUtils.openUrl(getActivity(), websiteUrl);
	}

	// Asks before dialing, through a dialog built with the row's phone number.
	public void phoneTouch(View view)
	{
		DialPromptDialog timePromptDialog = DialPromptDialog.newInstance(phoneNumber);
		timePromptDialog.show(getFragmentManager(), "dialog");	
	}

	// Launched from the activity with request code 1, so the result goes to the activity rather
	// than this fragment's onActivityResult.
	public void notesTouch(View view)
	{
		Intent notesIntent = new Intent(getActivity(), NotesActivity.class);
		notesIntent.putExtra("com.dradetia.pagetitle", "Notes");
		notesIntent.putExtra("com.dradetia.core.type", type);
		notesIntent.putExtra("com.dradetia.core.notes.id", itemId);
		getActivity().startActivityForResult(notesIntent, 1);
	}

	// Drops the "saddr=Current%20Location&" parameter, and the field keeps the shortened URL. It
	// then opens the URL in the maps app component named in the intent.
	public void directionsTouch(View view)
	{
		directionsUrl = directionsUrl.replace("saddr=Current%20Location&", "");
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(directionsUrl));			
		intent.setComponent(new ComponentName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity"));
		startActivity(intent);
	}
	
	public void foursquareTouch(View view)
	{
	}

	// ratingDialog exists only when ratings are enabled in onActivityCreated.
	public void ratingTouch(View view)
	{
		ratingDialog.show(getFragmentManager(), "Rating");
	}
	
    // Toggles the like for the row's _id and moves the total by one; the button's selected state
    // mirrors liked.
    public void likeTouch(View view)
    {
		if (liked)
		{
			liked = false;
			AppUtils.setLike(getActivity(), getPrefs(), itemId, type , false);
			adjustLikesCount(-1);
		}
		else
		{
			liked = true;
			AppUtils.setLike(getActivity(), getPrefs(), itemId, type , true);
			adjustLikesCount(1);
		}
		((Button)view).setSelected(liked);
    }
    
    // The stored vote id for this type is compared with this item. When it is 0 or more and
    // belongs to another item, a dialog asks before changing the vote; otherwise the vote is cast
    // directly. For example, a stored 7 while viewing 9 shows the dialog, while a stored 9 or a
    // negative id goes to castVote.
    public void voteTouch(View view)
    {
    	int vote = AppUtils.getVoteId(getPrefs(), type);
		if (vote >= 0  && vote != (int)itemId)
		{
			VoteChangeDialog dlg = VoteChangeDialog.newInstance(getPrefs(), type, title);
			dlg.addVoteListener(new BooleanCallbackListener(this));
			dlg.show(getActivity().getSupportFragmentManager(), "ChangeVoteDialog");
		}
		else
		{
			castVote();			
		}
		
    }
    
	// Votes only once. Repeat calls while voted do nothing, and nothing here clears a vote.
	final void castVote()
	{
		if (!voted)
		{
			voted = true;
			AppUtils.setVote(getActivity(), getPrefs(), (int)itemId, title, type);			
			adjustVotesCount(1);
			voteButton.setSelected(voted);
		}
	}

	// Starts with no cursor; tab loaders swap cursors in through bindLoaderData.
	protected DetailCellAdapter createAdapter()
	{
		return new DetailCellAdapter(getActivity(), null , ColorUtils.parseColor(getPrefs().getString("DetailTextColor", "FF40FF00")), getSkinName());
	}
	
	// Restarting loader 0 makes bindDetails run again, which rebuilds the action bar and the
	// selected tab's view from a fresh row.
	public void reloadData()
	{
		getLoaderManager().restartLoader(0, null, this);
	}

	// The map is removed only while resumed, since committing a fragment transaction after state
	// is saved throws; otherwise the reference is kept. The container is emptied before the web
	// view is destroyed, so no destroyed view stays attached.
	private void clearWebView()
	{
		if (mapFragment != null && isResumed())
		{
			getChildFragmentManager().beginTransaction().remove(mapFragment).commit();
			mapFragment = null;
		}
		
		if (webContainer != null)
			webContainer.removeAllViews();

		if (webView != null)
		{
			webView.destroy();
			webView = null;
		}	
	}
	
	// Name and location in that order. Both are null until bindDetails runs with ShowOnMap
	// enabled.
	public String[] getMapInfo()
	{
		String[] info = { mapName, mapLocation };
		return info;
	}
	
	public void setMapButtonVisible(boolean show)
	{
		if (mapButton != null)
		{
			if (show)
				mapButton.setVisibility(Button.VISIBLE);
			else
				mapButton.setVisibility(Button.GONE);
		}
	}
	
	// Snapshot of the bound fields for the favorite helpers. position holds the argument item id
	// cast to int, so ids above 2147483647 wrap, and link holds the location text.
	public ListItemData getDetailInfo()
	{
		final ListItemData detailList = new ListItemData();
		detailList.highlighted = favorite;
        detailList.appContext = getActivity();
        detailList.subtitle = description;
        detailList.endTime = endTime;
        detailList.position = (int)getItemId();
        detailList.link = location;
        detailList.title = title;
        detailList.startTime = startTime;
        
        return detailList;
	}
	
	// Applies a change to the favorites total and rewrites the label even when the view ends up
	// hidden. A total below 1 hides it, so 1 plus -1 gives 0 and the view goes.
	public void adjustFavoritesCount(int amount)
	{
		if (AppPreferences.isEnabled(keyPrefix, RatingOptions.TotalFavoritesEnabled))
		{
		    if(favoritesCountView != null)
			{
				favoritesCount += amount;
				
				String favoritesLabel = AppPreferences.getLabel("FavoritesCountLabel").replace("VALUE", Integer.toString(favoritesCount));
				favoritesCountView.setText(favoritesLabel);	
				
				if(favoritesCount < 1)
					favoritesCountView.setVisibility(View.GONE);
				else
					favoritesCountView.setVisibility(View.VISIBLE);
			}
		}
	}
	
	public void adjustLikesCount(int amount)
	{
		if (AppPreferences.isEnabled(keyPrefix, RatingOptions.TotalLikesEnabled)) 
		{
			if (likesCountView != null)
			{
				likesCount += amount;
				String likesString = Integer.toString(likesCount);
				likesCountView.setText(likesString);	
				
				if(likesCount < 1)
					likesCountView.setVisibility(View.GONE);
				else
					likesCountView.setVisibility(View.VISIBLE);
			}
		}
	}
	
	// Unlike the likes count, the text is rewritten only when the total is at least 1, so a hidden
	// view keeps its last number.
	public void adjustVotesCount(int amount)
	{
		if (AppPreferences.isEnabled(keyPrefix, RatingOptions.TotalVotesEnabled)) 
		{
			if (votesCountView != null)
			{
				votesCount += amount;
				
				if(votesCount < 1)
					votesCountView.setVisibility(View.GONE);
				else
				{
					String votesString = Integer.toString(votesCount);
					votesCountView.setText(votesString);	
					votesCountView.setVisibility(View.VISIBLE);
				}
			}
		}
	}
	
	final class SlideshowBridge
	{
		
	}
	
	// Feed task whose result is treated as script text for the slideshow template.
	protected class SlideshowTask extends FeedTask
	{

		@Override
		protected void onPostExecute(Object result)
		{
			renderSlideshow((String)result);
		}
		
		/**
		 * Reads slideshow.html from slideshowDir and puts the feed script plus the start position
		 * in place of the first "%%javascript%%". It loads the page only if the current web view
		 * is still the slideshow one, since a tab change may have replaced it. An empty script
		 * does nothing, a template without the token loads unchanged, and errors are printed and
		 * dropped.
		 */
		protected void renderSlideshow(String javascript)
		{
			try		
			{	
				if (!StringUtils.isEmpty(javascript))
				{
					StringBuilder path = new StringBuilder(slideshowDir.getPath());
					path.append("/slideshow.html");
					
					try
					{
						FileReader fileStream = new FileReader(path.toString());
						BufferedReader fileInput = new BufferedReader(fileStream);
						StringBuilder html = new StringBuilder();
						String line = null;
						try
						{
							while ((line = fileInput.readLine()) != null)
							{
								html.append(line).append('\n');
							}
						}
						finally
						{
							fileInput.close();
						}
						
						// Inject the feed script and the start position into the template
						int placeholderPos = html.indexOf("%%javascript%%");

						// With slideshowPosition 3, this gives "slideshowPosition = 3;".
						String positionJavascript = String.format("slideshowPosition = %1$s;", slideshowPosition);
						
						if (placeholderPos != -1)
						{
							// 14 is the length of "%%javascript%%": 2 + 10 + 2.
							html.replace(placeholderPos, placeholderPos + 14, javascript + positionJavascript);
						}
						
						SeedWebView slideshowView = getWebView();
						if (slideshowView != null && slideshowView.getId() == R.id.detail_slideshow)
							slideshowView.loadDataWithBaseURL("file:///" + slideshowDir.getPath() + "/", html.toString(), "text/html", "UTF-8", null);
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}					
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	
	public SeedWebView getWebView()
	{
		return webView;
	}
	
	// Runs only with a network and a feed URL. The URL is wrapped as a single Feed with -1 ids,
	// and each call builds a new task, so repeated calls fetch again.
	public void loadSlideshow()
	{
		if (AppUtils.isNetworkAvailable(getActivity()) && !StringUtils.isEmpty(flickrCollectionUrl))
		{
			FeedTask task = createSlideshowTask();
			Feed feed = new Feed(-1, "name", flickrCollectionUrl, -1);
			Feed[] feeds = { feed };
			task.execute(feeds);
		}
	}
	
	// Protected factory, so a subclass can supply its own task.
	protected FeedTask createSlideshowTask()
	{
		FeedTask task = new SlideshowTask();
		return task;
	}
	
	// Takes effect at the next slideshow render; the page already shown is not changed.
	public void setSlideshowPosition(int position)
	{
		this.slideshowPosition = position;
	}
}
