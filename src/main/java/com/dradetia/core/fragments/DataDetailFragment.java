/*
 * Shows the detail screen for one record: a header with configurable text lines, an image, rating,
 * like and vote controls, a skinned row of action buttons, and up to three tabs holding a
 * description, an embedded web page, a photo slideshow, a map or a related list. configure must
 * run before onActivityCreated, because it supplies keyPrefix, the record query format and the tab
 * URI formats; without keyPrefix the host activity is finished. Loader 0 fetches the record, and
 * bindCursor fills the header, rebuilds the action bar and builds the current tab's view. For list
 * tabs that view starts loader 1, 2 or 3, whose cursor is swapped into the shared
 * DetailCellAdapter. Click and dialog listeners are separate classes built around this fragment,
 * and the slideshow feed is fetched by a FeedTask and spliced into a local HTML template before it
 * is loaded into the tab's web view.
 */
package com.dradetia.core.fragments;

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

import com.dradetia.core.R;
import com.dradetia.core.activities.DataDetailActivity;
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
import com.dradetia.core.fragments.dialogs.DialPromptDialog;
import com.dradetia.core.fragments.dialogs.RatingDialogFragment;
import com.dradetia.core.fragments.dialogs.VoteChangeDialog;
import com.dradetia.core.helpers.AppPreferences;
import com.dradetia.core.helpers.AppUtils;
import com.dradetia.core.helpers.ArrayUtils;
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

public class DataDetailFragment extends AnalyticsListFragment implements LoaderManager.LoaderCallbacks<Cursor> {

	/**
	 * Fragment manager tag shared by dialogs; PHONE_DIALOG is the same string and is the tag the
	 * dial prompt is shown under.
	 */
	private static final String DIALOG = "dialog";
	private static final String PHONE_DIALOG = DIALOG;

	/**
	 * Boolean preference keys read in bindCursor, each defaulting to true; together with the list
	 * options they decide whether event start and end times are read from the record.
	 */
	private static final String USE_REMINDERS = "alerts_reminders";
	private static final String USE_CALENDAR = "alerts_calendar";

	/**
	 * Request codes matched in onActivityResult; only SLIDESHOW_REQUEST leads to any work there.
	 */
	private static final int NOTES_REQUEST = 1;
	private static final int SLIDESHOW_REQUEST = 2;

	/**
	 * Argument and extra keys: ITEM_ID, ITEMBAR_POSITION and LAYOUT_ID are written by newInstance,
	 * SLIDESHOW_POSITION is read from the slideshow result, and NOTES_ID and PAGE_TITLE go into
	 * the notes intent.
	 */
	private static final String ITEM_ID = "com.dradetia.id";
	private static final String ITEMBAR_POSITION = "com.dradetia.buttonbarposition";
	private static final String SLIDESHOW_POSITION = "com.dradetia.slideshow_position";
	private static final String LAYOUT_ID = "com.dradetia.layout_id";
	private static final String NOTES_ID = "com.dradetia.core.notes.id";
	private static final String PAGE_TITLE = "com.dradetia.pagetitle";

	/**
	 * Label key whose text has its VALUE token replaced by the current favorites total.
	 */
	private static final String FAVORITRES_COUNT_LABEL = "FavoritesCountLabel";
	/**
	 * Format for the per-tab empty-state label key; with keyPrefix P and tab 2 it yields
	 * "NoRecordsPDetailTab2".
	 */
	private static final String NO_RECORDS_TAB_1 = "NoRecords%1$sDetailTab%2$s";

	/**
	 * Feed URL taken from the record's FlickrCollectionUrl column; loadSlideshow fetches it only
	 * when it is non-empty.
	 */
	String flickrUrl;
	IndexCallback activityListener;
	GestureDetector gestureDetector = null;
	/**
	 * Popup opened by imageTouch to show the large image; closeClickListener is built with this
	 * fragment so it can reach the popup.
	 */
	PopupWindow popupWindow;

	/**
	 * Directory holding slideshow.html, which buildSlideshow reads as a template and also uses as
	 * the page's base URL.
	 */
	private File slideshowDir;
	/**
	 * Captions and contact values bound from the record in bindCursor and used later by the share,
	 * ticket, website, phone and directions actions.
	 */
	private String socialCaption;
	private String photoCaption;
	private String description;
	private String notes;
	private String phoneNumber;
	private String ticketUrl;
	private String websiteUrl;
	private String directionsUrl;
	private String imageUrl;
	private String embeddedUrl;
	private String mapName;
	private String mapLocation;
	/**
	 * Format for loader 0's URI; it takes the package name and item id, or package name, listType
	 * and item id when itemType is 80.
	 */
	private String queryFormat;
	String itemName;
	/**
	 * Per-tab URI formats; createTabView may substitute %2$s or %3$s in them before the tab loader
	 * starts, and onCreateLoader then formats them with the package name and item id.
	 */
	private String tab1DataUri;
	private String tab2DataUri;
	private String tab3DataUri;
	/**
	 * Sort orders passed unchanged as the sortOrder of the matching tab loader.
	 */
	private String tab1DataSort;
	private String tab2DataSort;
	private String tab3DataSort;
	/**
	 * Computed in configure and prepended to nearly every preference key read here; it stays null
	 * if configure was never called, and onActivityCreated treats that as fatal.
	 */
	String keyPrefix;
	/**
	 * Text shown when the list is empty; showEmptyState rebuilds it from the current tab's label
	 * each time the tab changes.
	 */
	private String emptyText;
	private String location;
	/**
	 * Token that empty-state labels carry and that is replaced by the "Term" + keyPrefix
	 * preference; set only for the item types configure handles.
	 */
	private String termKey;

	/**
	 * The user's own state for this record, loaded from the Favorite, Like and Vote columns and
	 * flipped by the toggle methods.
	 */
	private boolean favorite;
	private boolean liked;
	private boolean voted;
	/**
	 * Lets onResume tell the first resume after creation apart from later ones.
	 */
	private boolean skipFirstResume = true;

	/**
	 * Totals read from the record and then moved by one per toggle in the adjust methods; they
	 * drive the visibility of the count views.
	 */
	private int totalFavorites;
	private int totalLikes;
	private int totalVotes;
	private int buttonTextColor;
	/**
	 * Zero-based selected tab; it is taken from ITEMBAR_POSITION only when more than one tab
	 * exists, and it decides which tab view bindCursor builds and which list loader runs.
	 */
	int currentTab = 0;
	/**
	 * Record id read from the "_id" column in bindCursor, used for notes, likes and votes;
	 * getItemId instead reads the id the fragment was created with.
	 */
	long itemId;
	/**
	 * Event times in milliseconds: the StartDate and EndDate columns hold seconds and are
	 * multiplied by 1000, so 3600 becomes 3600000.
	 */
	private long startMillis;
	private long endMillis;
	/**
	 * Item type code set by configure; it selects the analytics name and term key and changes how
	 * loader 0's URI is formatted.
	 */
	int itemType;

	private ImageLoader imageLoader;
	private RatingDialogFragment ratingDialog;
	private RelativeLayout rootLayout;
	private DetailCellAdapter adapter;
	/**
	 * Columns for loader 0, possibly extended with map columns in onCreateLoader; itemProjection
	 * holds the columns for the tab list loaders and is picked per tab type in createTabView.
	 */
	private String[] projection;
	private String[] itemProjection;
	RatingBar ratingBar;

	/**
	 * Both stay -1 until bindCursor reads the Rating and AverageRating columns.
	 */
	private double avgRating = -1;
	private int rating = -1;
	private int listType;

	/**
	 * Shared host for the active tab's web view, map fragment or message view; clearTabView
	 * empties it before another tab fills it.
	 */
	private FrameLayout webContainer;

	private Button favoriteButton;
	private Button mapButton;
	private Button likeButton;
	private Button voteButton;

	private SeedWebView webView;
	private MapFragment mapFragment;
	private ListFilterView filterView;
    private ListView listView;

	private TextView line1View;
	private TextView line2View;
	private TextView line3View;
	private TextView line4View;
	private TextView line5View;
	private TextView favoritesCountView;
	private TextView likesCountView;
	private TextView votesCountView;
	private TextView ratingLabelView;
	private TextView avgRatingView;
	
	/**
	 * Start index written into the slideshow script; the slideshow activity's result updates it.
	 */
	int slideshowPosition = 0;

	public DataDetailFragment() {
	}

	/**
	 * Per-tab root views that showEmptyState shows or hides; bindCursor creates only the current
	 * tab's one, so the others can stay null.
	 */
	View tabOneView;
	View tabTwoView;
	View tabThreeView;

	/**
	 * Listeners created with this fragment as their target; filterListener receives tab bar
	 * changes and is also called directly by selectTab.
	 */
	private ListFilterView.FilterListener filterListener = new DetailTabListener(this);
	View.OnClickListener closeClickListener = new DismissDialogClickListener(this);

	/**
	 * Dialog callbacks; ratingListener is handed to the rating dialog in onActivityCreated.
	 */
	private DialogCallback reminderListener = new ReminderOptionsListener(this);
	private DialogCallback ratingListener = new RatingDialogListener(this);

	/**
	 * Display density, cached in onActivityCreated and used to size the list divider.
	 */
	private float density;

	/**
	 * Stores the query, projection and tab settings and derives keyPrefix, which it returns; it
	 * must be called before onActivityCreated. For item types 2, 3, 6, 20 and 80 it also sets the
	 * analytics event name and termKey, and any other type leaves termKey null.
	 */
	public String configure(int dataType, String query, String[] proj,
			String tab1Uri, String tab2Uri, String tab3Uri, String tab1Sort,
			String tab2Sort, String tab3Sort, int listTypeId) {
		queryFormat = query;
		projection = proj;
		itemType = dataType;
        tab1DataUri = tab1Uri;
        tab2DataUri = tab2Uri;
        tab3DataUri = tab3Uri;
        tab1DataSort = tab1Sort;
        tab2DataSort = tab2Sort;
        tab3DataSort = tab3Sort;
        listType = listTypeId;

        // Computed before the switch because case 80 builds its event name from keyPrefix.
        keyPrefix = AppPreferences.getKeyPrefix(itemType, listType);

		switch (itemType) {
		case 2:
			setFlurryEventName("Event");
			termKey = "EVENTTERM";
			break;
		case 3:
			setFlurryEventName("Item");
			termKey = "ITEMTERM";
			break;
		case 6:
			setFlurryEventName("Vendor");
			termKey = "VENDORTERM";
			break;
		case 20:
			setFlurryEventName("Sponsor");
			termKey = "SPONSORTERM";
			break;
		// Type 80 builds its term key from listType, so listType 4 gives "LIST4TERM".
		case 80:
			setFlurryEventName(keyPrefix + " Item");
			termKey = String.format("LIST%1$sTERM", listType);
			break;
		}

        return keyPrefix;
    }
	
	/**
	 * Packs the record id, initial tab position and layout id into the arguments so they are kept
	 * when the system recreates the fragment.
	 */
	public static DataDetailFragment newInstance(long itemId, int position, int layoutId) {
		DataDetailFragment f = new DataDetailFragment();
		Bundle args = new Bundle();
		args.putLong(ITEM_ID, itemId);
		args.putInt(ITEMBAR_POSITION, position);
        args.putInt(LAYOUT_ID, layoutId);
		f.setArguments(args);
		return f;
	}
	
	/**
	 * Returns -1 when no id was stored in the arguments.
	 */
	public long getItemId() {
		Bundle args = getArguments();
		return args.getLong(ITEM_ID, -1);
	}

	/**
	 * Inflates the layout chosen by getLayoutId, installs it as the content view, and nests the
	 * superclass's list view inside detail_list_layout so the list sits inside this custom layout
	 * rather than replacing it.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		final View contentView = inflater.inflate(getLayoutId(), container,
				false);
		setContentView(contentView);

		// The list layout's background comes from the DetailBackColor preference.
		rootLayout = (RelativeLayout) contentView
				.findViewById(R.id.detail_list_layout);
		rootLayout.setBackgroundColor(ColorUtils.parseColor(
				getPrefs().getString("DetailBackColor", "00000000")));
		rootLayout.addView(view);

		return contentView;
	}

	/**
	 * Wires up the header, action views and tab bar according to per-keyPrefix preferences and
	 * then starts loading the record. Views tied to a disabled option are never looked up and stay
	 * null, so later code checks either the same option or the field for null.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		Resources rsrcs = getResources();
		// Cached for the divider height computed below.
		density = rsrcs.getDisplayMetrics().density;
		int detailTextColor = ColorUtils.parseColor(
				getPrefs().getString("TextColor", "FF40FF00"));
		buttonTextColor = ColorUtils.parseColor(
				getPrefs().getString("ButtonTextColor", "FF40FF00"));

		slideshowDir = FileUtils.getDirectory(getActivity(), "slideshow", true, false);

		// keyPrefix is null only when configure was not called, so there is nothing to query; the
		// activity is finished and a short toast is shown.
		if (keyPrefix == null) {
			getActivity().finish();
			Toast.makeText(
					getActivity(),
					"Sorry something went wrong, but don't worry you can go right back to what you were doing.",
					Toast.LENGTH_SHORT).show();
		} else {

			// mapButton is found and skinned only when the ShowOnMap action is enabled; otherwise
			// it stays null, and setMapButtonVisible and bindCursor both respect that.
			if (AppPreferences.isEnabled(keyPrefix, ItemActions.ShowOnMap)) {
				mapButton = (Button) getView().findViewById(
						R.id.detail_show_map);
				mapButton
						.setBackgroundDrawable(new PlainButtonDrawable(
								getActivity(), ((DataDetailActivity)
										 getActivity()).getSkinPathPattern()));
				mapButton.setTextColor(buttonTextColor);
			}

            // The list's appearance follows the detail text color preference, and row focus is
            // allowed so controls inside rows can take clicks.
            listView = getListView();

			listView.setDivider(new ColorDrawable(ColorUtils.parseColor(
					getPrefs().getString("DetailTextColor", "FF40FF00"))));
			// One density-independent pixel rounded to whole pixels: at density 1.5 this is
			// (int)(1.5 + 0.5) = 2.
			listView.setDividerHeight((int) (1 * density + 0.5f));
			listView.setSelector(android.R.color.transparent);
			listView.setCacheColorHint(rsrcs
					.getColor(android.R.color.transparent));
			listView.setClickable(true);
			listView.setFocusable(true);
			listView.setItemsCanFocus(true);
			listView.setFastScrollEnabled(true);

			// Setting the empty text first makes sure the list has its standard empty TextView,
			// which getEmptyView then returns for restyling.
			setEmptyText(emptyText);

			TextView emptyView = (TextView) listView.getEmptyView();
			emptyView.setTextAppearance(getActivity(),
					+R.style.data_detail_empty_text);
			emptyView.setBackgroundResource(android.R.color.transparent);
			// Padding is given in raw pixels, not scaled by density.
			emptyView.setPadding(25, 25, 25, 25);
			emptyView.setGravity(Gravity.CENTER);
			emptyView.setTextColor(
					ColorUtils.parseColor(getPrefs().getString("DetailTextColor", "FF40FF00")));

			// Loader for the header image and the popup image, released in onDestroy.
			imageLoader = new ImageLoader(getActivity(), getSkinName(), false);

			imageView = (ImageView) getView().findViewById(R.id.detail_image);

			webContainer = (FrameLayout) getView().findViewById(R.id.detail_web);

			// Each of the five header lines is shown only when its preference holds a non-zero
			// field type; a view left null here is skipped when bindCursor fills the lines.
			if (getPrefs().getInt(keyPrefix + "DetailLine1", 0) != 0) {
				line1View = (TextView) getView().findViewById(
						R.id.detail_line1);
				line1View.setVisibility(TextView.VISIBLE);
				line1View.setTextColor(detailTextColor);
			}

			if (getPrefs().getInt(keyPrefix + "DetailLine2", 0) != 0) {
				line2View = (TextView) getView().findViewById(
						R.id.detail_line2);
				line2View.setVisibility(TextView.VISIBLE);
				line2View.setTextColor(detailTextColor);
			}

			if (getPrefs().getInt(keyPrefix + "DetailLine3", 0) != 0) {
				line3View = (TextView) getView().findViewById(
						R.id.detail_line3);
				line3View.setVisibility(TextView.VISIBLE);
				line3View.setTextColor(detailTextColor);
			}

			if (getPrefs().getInt(keyPrefix + "DetailLine4", 0) != 0) {
				line4View = (TextView) getView().findViewById(
						R.id.detail_line4);
				line4View.setVisibility(TextView.VISIBLE);
				line4View.setTextColor(detailTextColor);
			}

			if (getPrefs().getInt(keyPrefix + "DetailLine5", 0) != 0) {
				line5View = (TextView) getView().findViewById(
						R.id.detail_line5);
				line5View.setVisibility(TextView.VISIBLE);
				line5View.setTextColor(detailTextColor);
			}

			// Looked up only when total favorites are enabled; bindCursor and adjustFavoriteCount
			// both check the view for null.
			if (AppPreferences.isEnabled(keyPrefix, RatingOptions.TotalFavoritesEnabled)) {
				favoritesCountView = (TextView) getView().findViewById(
						R.id.detail_favorites_count);
				favoritesCountView.setTextColor(detailTextColor);
			}

			// The like group is made visible here, and the button takes its size and background
			// from the skinned TypedButtonDrawable.
			if (AppPreferences.isEnabled(keyPrefix, RatingOptions.LikesEnabled)) {
				((RelativeLayout) getView().findViewById(R.id.detail_likes_layout)).setVisibility(
						TextView.VISIBLE);
				likeButton = (Button) getView().findViewById(
						R.id.detail_like_button);
				// createLayoutParams sizes the button from the drawable, so the skin image
				// determines the button's dimensions.
				TypedButtonDrawable drawable = new TypedButtonDrawable(
						getActivity(), 10,
								 ((DataDetailActivity) getActivity())
								 .getSkinPathPattern());
				if (drawable != null) {
					likeButton.setLayoutParams(TypedButtonDrawable.createLayoutParams(
							getActivity(), drawable));
					likeButton.setBackgroundDrawable(drawable);
				}
				TextView likesLabelView = (TextView) getView().findViewById(
						R.id.detail_likes_label);
				likesLabelView.setTextColor(detailTextColor);

				likesCountView = (TextView) getView().findViewById(
						R.id.detail_likes_count);
				likesCountView.setTextColor(detailTextColor);
			}

			// The vote group is set up the same way as the like group, with its own drawable type.
			if (AppPreferences.isEnabled(keyPrefix, RatingOptions.VotesEnabled)) {
				((RelativeLayout) getView().findViewById(R.id.detail_votes_layout)).setVisibility(
						TextView.VISIBLE);
				voteButton = (Button) getView().findViewById(
						R.id.detail_vote_button);
				TypedButtonDrawable drawable = new TypedButtonDrawable(
						getActivity(), 11,
								 ((DataDetailActivity) getActivity())
								 .getSkinPathPattern());
				if (drawable != null) {
					voteButton.setLayoutParams(TypedButtonDrawable.createLayoutParams(
							getActivity(), drawable));
					voteButton.setBackgroundDrawable(drawable);
				}
				TextView votesLabelView = (TextView) getView().findViewById(
						R.id.detail_votes_label);
				votesLabelView.setTextColor(detailTextColor);

				votesCountView = (TextView) getView().findViewById(
						R.id.detail_votes_count);
				votesCountView.setTextColor(detailTextColor);
			}

			// Builds the top area's background path from the activity's skin path pattern.
			final String backgroundPath = String.format(
					((DataDetailActivity) getActivity()).getSkinPathPattern(),
					"back_detail_top.png");
			RelativeLayout topLayout = (RelativeLayout) getView().findViewById(
					R.id.detail_top_layout);
			// Only the image bounds are decoded, to set the top layout's height to the image
			// height scaled for density; if the file is missing the stack trace is printed and the
			// layout keeps its XML parameters, but the background below is still set from the same
			// path.
			try {
				BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inJustDecodeBounds = true;
				FileUtils.decodeBounds(backgroundPath, opts);
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT,
						AppUtils.scaleForDensity(opts.outHeight, getActivity()));
				lp.alignWithParent = true;
				lp.addRule(RelativeLayout.BELOW, R.id.detail_action_bar);
				topLayout.setLayoutParams(lp);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			topLayout.setBackgroundDrawable(new BitmapDrawable(rsrcs,
					backgroundPath));

			// The rating dialog and ratingBar exist only when ratings are enabled, which is why
			// bindCursor and ratingTouch depend on the same flag.
			if (AppPreferences.isEnabled(keyPrefix, RatingOptions.RatingsEnabled)) {
				ratingDialog = RatingDialogFragment.newInstance();
				ratingDialog.setListener(ratingListener);
				RelativeLayout ratingLayout = (RelativeLayout) getView()
						.findViewById(R.id.detail_rating_layout);
				ratingLayout.setVisibility(TextView.VISIBLE);

				if (AppPreferences.isEnabled(keyPrefix, RatingOptions.AvgRatingEnabled)) {
					ratingLabelView = (TextView) getView().findViewById(
							R.id.detail_rating_label);
					ratingLabelView.setTextColor(detailTextColor);
					ratingLabelView.setVisibility(TextView.VISIBLE);

					avgRatingView = (TextView) getView().findViewById(
							R.id.detail_avg_rating);
					avgRatingView.setTextColor(detailTextColor);
				}

				// The average rating label and value are found only when AvgRatingEnabled is on;
				// the bar itself is always looked up inside this branch.
				ratingBar = (RatingBar) getView().findViewById(
						R.id.detail_ratingbar);
			}

			// One filter background drawable is used for all three tab bar states.
			String filterBackgroundPath = String.format(
					((DataDetailActivity) getActivity()).getSkinPathPattern(),
					"back_filter.png");
			BitmapDrawable filterDrawable = new BitmapDrawable(rsrcs,
					filterBackgroundPath);
			filterView = (ListFilterView) getView().findViewById(
					R.id.detail_filter);
			filterView.setBackgrounds(filterDrawable, filterDrawable,
					filterDrawable);
			filterView.setOnTabBarChangeListener(filterListener);
			// Lets the filter view read its own bar configuration for this keyPrefix and skin.
			filterView.setupFilterBars(getPrefs(), keyPrefix,
					this.getSkinName());

			// Must follow the filterView lookup, since setupTabs either fills or hides that view
			// and sets currentTab before the record loads.
			setupTabs();
			
			// Starts loader 0; onCreateLoader builds the record query and onLoadFinished hands the
			// cursor to bindCursor.
			getLoaderManager().initLoader(0, null, this);
			// The adapter starts without a cursor; the tab list loaders swap one in later.
			adapter = createAdapter();
		    listView.setAdapter(adapter);
		}
	}

	/**
	 * On every resume the slideshow is fetched again, and after the first resume the current tab's
	 * visibility and empty text are refreshed too.
	 */
	@Override
	public void onResume() {
		super.onResume();

		// The first resume follows creation; later ones refresh the current tab's state
		if (skipFirstResume) {
			// Creation already went through bindCursor, which calls showEmptyState, so the first
			// resume skips it.
			skipFirstResume = false;
		} else {
			showEmptyState(currentTab);
		}
		
		// Android delivers activity results before onResume, so this fetch sees any position set
		// by onActivityResult.
		loadSlideshow();
	}

	/**
	 * Tears down the tab content first, then drops the tab views, content view and image loader so
	 * they are not held after the fragment is gone.
	 */
	@Override
	public void onDestroy() {
		// Destroys any tab web view and empties webContainer before the content view is released.
		clearTabView();
		tabOneView = null;
		tabTwoView = null;
		tabThreeView = null;

		// setContentView(null) follows so the superclass no longer refers to the released layout.
		AppUtils.releaseView(getContentView());
		setContentView(null);
		if (imageLoader != null)
			imageLoader.release();
		imageLoader = null;

		// Called last so the superclass runs after all local teardown.
		super.onDestroy();
	}

	/**
	 * A returning slideshow reports the index it stopped at, which becomes the start position for
	 * the next slideshow build; notes results need no action.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
        case NOTES_REQUEST:
            break;
        case SLIDESHOW_REQUEST:
            // Reads the extras without checking them, so this relies on the slideshow activity
            // always returning an intent carrying SLIDESHOW_POSITION.
            setSlideshowPosition(data.getExtras().getInt(SLIDESHOW_POSITION));
            break;
        }
        // The superclass still receives every result after local handling.
        super.onActivityResult(requestCode, resultCode, data);
    }

	/**
	 * Frees the tab web view's cache and memory when the system runs low; there is nothing to do
	 * when no web tab exists.
	 */
	@Override
	public void onLowMemory() {
		if (webView != null) {
			webView.clearCache(false);
			webView.freeMemory();
		}
	}

	/**
	 * Counts the tabs that have a non-zero content type; only with two or more does it build the
	 * tab bar from the pipe-separated TabNames preference and restore the selected tab, otherwise
	 * the bar is hidden and currentTab stays 0.
	 */
	public void setupTabs() {
		int tabCount = 0;
		if (getPrefs().getInt(keyPrefix + "FirstTabContent", 0) != 0) {
			tabCount++;
		}
		if (getPrefs().getInt(keyPrefix + "SecondTabContent", 0) != 0) {
			tabCount++;
		}
		if (getPrefs().getInt(keyPrefix + "ThirdTabContent", 0) != 0) {
			tabCount++;
		}

		// A single configured tab needs no bar, so currentTab is never read from the arguments in
		// that case.
		if (tabCount > 1) {
			MatrixCursor tabCursor = new MatrixCursor(new String[]{
					"_id", "Name"});
			// TabNames "Info|Map" yields rows (1, "Info") and (2, "Map"); an empty preference
			// yields no rows.
			TextUtils.SimpleStringSplitter sp = new TextUtils.SimpleStringSplitter('|');
			sp.setString(getPrefs().getString(keyPrefix + "TabNames", ""));
			int index = 1;
			if (sp.hasNext()) {
				do {
					tabCursor.addRow(new Object[] { index++, sp.next() });
				} while (sp.hasNext());
			}
			// The tab bar adapter resolves skin files through this pattern, where %1$s takes a
			// file name.
			String skinPath = FileUtils.getDirectory(getActivity(), "skins",
					false, true).getPath() + "/" + getSkinName() + "/%1$s";
			TabBarAdapter adapter = new TabBarAdapter(getActivity(), tabCursor,
					skinPath);
			// The initial tab comes from the position passed to newInstance, defaulting to 0.
			currentTab = getArguments().getInt(ITEMBAR_POSITION, 0);
			filterView.setTabAdapter(getPrefs().getString("ButtonTextColor",
					"FF40FF00"), adapter, currentTab, null);
		} else {
			// With zero or one tab the bar is hidden entirely.
			filterView.setVisibility(View.GONE);
		}
	}

	public void setActivityListener(IndexCallback listener) {
		activityListener = listener;
	}

	/**
	 * Does nothing when the tab is already current; otherwise it runs the same listener path a tab
	 * bar tap would and then moves the bar's highlight to match.
	 */
	public void selectTab(int position) {
		if (currentTab != position) {
			// The listener is called directly with a null parent and id 0, so it must rely only on
			// the position.
			filterListener.onTabSelected(null, 0L, position);
			filterView.setTabBarSelected(position);
		}
	}

	/**
	 * Makes the given tab's view visible, hides the other two where they exist, and sets the
	 * list's empty text from that tab's label with termKey replaced by the user's term; positions
	 * other than 0 to 2 change nothing.
	 */
	public void showEmptyState(int position) {
		switch (position) {
		case 0:
			if (tabTwoView != null) {
				tabTwoView.setVisibility(View.INVISIBLE);
			}
			if (tabThreeView != null) {
				tabThreeView.setVisibility(View.INVISIBLE);
			}
			if (tabOneView != null) {
				tabOneView.setVisibility(View.VISIBLE);
			}
			// For tab 0 the label key is NO_RECORDS_TAB_1 formatted with tab number 1; an empty or
			// missing label gives empty text.
			String resp = AppPreferences.getLabel(String.format(
					NO_RECORDS_TAB_1, keyPrefix, 1));
			// The same pattern repeats for tabs 1 and 2 using label numbers 2 and 3.
			if (TextUtils.isEmpty(resp)) {
				emptyText = "";
			} else {
				emptyText = resp.replace(termKey,
						getPrefs().getString("Term" + keyPrefix, ""));
			}
			setEmptyText(emptyText);
			break;
		case 1:
			if (tabOneView != null) {
				tabOneView.setVisibility(View.INVISIBLE);
			}
			if (tabThreeView != null) {
				tabThreeView.setVisibility(View.INVISIBLE);
			}
			if (tabTwoView != null) {
				tabTwoView.setVisibility(View.VISIBLE);
			}
			resp = AppPreferences.getLabel(String.format(
					"NoRecords%1$sDetailTab%2$s", keyPrefix, 2));
			if (TextUtils.isEmpty(resp)) {
				emptyText = "";
			} else {
				emptyText = resp.replace(termKey,
						getPrefs().getString("Term" + keyPrefix, ""));
			}
			setEmptyText(emptyText);
			break;
		case 2:
			if (tabOneView != null) {
				tabOneView.setVisibility(View.INVISIBLE);
			}
			if (tabTwoView != null) {
				tabTwoView.setVisibility(View.INVISIBLE);
			}
			if (tabThreeView != null) {
				tabThreeView.setVisibility(View.VISIBLE);
			}
			resp = AppPreferences.getLabel(String.format(
					"NoRecords%1$sDetailTab%2$s", keyPrefix, 3));
			if (TextUtils.isEmpty(resp)) {
				emptyText = "";
			} else {
				emptyText = resp.replace(termKey,
						getPrefs().getString("Term" + keyPrefix, ""));
			}
			setEmptyText(emptyText);
			break;
		}
	}

	/**
	 * Reports the tapped row to the host activity together with the current tab's content type and
	 * the row's image URL; the activity has to implement EventCallback and each row view must
	 * carry a CardHolder tag.
	 */
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// The row's holder supplies the image URL sent with the event.
		CardHolder holder = (CardHolder) v.getTag();
		String imageUrl = holder.imageUrl;
		EventCallback listener = (EventCallback) getActivity();
		if (currentTab == 0) {
			listener.onEventLogged(
					getPrefs().getInt(keyPrefix + "FirstTabContent", 0),
					id, imageUrl);
		} else if (currentTab == 1) {
			listener.onEventLogged(
					getPrefs().getInt(keyPrefix + "SecondTabContent", 0), id, imageUrl);
		} else if (currentTab == 2) {
			listener.onEventLogged(
					getPrefs().getInt(keyPrefix + "ThirdTabContent", 0), id, imageUrl);
		}
	}

	/**
	 * Builds one of four queries: id 0 loads the record itself, and ids 1 to 3 load the list for
	 * the matching tab using that tab's URI format, itemProjection and sort order; any other id
	 * returns null.
	 */
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {

		CursorLoader cursorLoader = null;

		if (id == 0) {
			String dataUri;
			// For type 80 the format takes the package name, listType and item id in that order;
			// every other type passes only the package name and item id.
			if (itemType == 80) {
				dataUri = String.format(queryFormat, getActivity()
						.getPackageName(), listType, getItemId());
			} else {
				dataUri = String.format(queryFormat, getActivity()
						.getPackageName(), getItemId());
			}

			// For events, map latitude and longitude columns are added whenever any events tab
			// uses content type 4, the type createTabView turns into a map.
			if (itemType == 2
					&& (getPrefs().getInt("EventsFirstTabContent", 0) == 4
					|| getPrefs().getInt("EventsSecondTabContent", 0) == 4
					|| getPrefs().getInt("EventsThirdTabContent", 0) == 4)) {
				String[] mapProjection = {"MapAnnotations.Latitude as Latitude",
						"MapAnnotations.Longitude AS Longitude"};
				// concat returns the projection with the two aliased columns appended, and the
				// result is stored back in the field.
				projection = ArrayUtils.concat(projection, mapProjection);
			}

			// No selection or sort order is given; the URI alone identifies the record.
			cursorLoader = new CursorLoader(getActivity(),
					Uri.parse(dataUri), projection, null, null, null);
		} else if (id == 1) {
			cursorLoader = new CursorLoader(getActivity(),
					Uri.parse(String.format(tab1DataUri, getActivity()
							.getPackageName(), getItemId())), itemProjection,
					null, null, tab1DataSort);
		} else if (id == 2) {
			cursorLoader = new CursorLoader(getActivity(),
					Uri.parse(String.format(tab2DataUri, getActivity()
							.getPackageName(), getItemId())), itemProjection,
					null, null, tab2DataSort);
		} else if (id == 3) {
			cursorLoader = new CursorLoader(getActivity(),
					Uri.parse(String.format(tab3DataUri, getActivity()
							.getPackageName(), getItemId())), itemProjection,
					null, null, tab3DataSort);
		}

		// Stays null for an unrecognised id.
		return cursorLoader;
	}

	/**
	 * Routes each loader's result: the record cursor is bound into the header and tabs, and a tab
	 * list cursor replaces the adapter's cursor before the list is shown.
	 */
	public void onLoadData(Loader<Cursor> loader, Cursor cursor) {
		switch (loader.getId()) {
		case 0:
			bindCursor(cursor);
			break;
		case 1:
		case 2:
		case 3:
			// swapCursor hands ownership of the new cursor to the adapter, which the loader
			// manager can later reset.
			adapter.swapCursor(cursor);
			// Animates the list in only while the fragment is resumed; otherwise it is shown
			// immediately.
			if (isResumed()) {
				setListShown(true);
			} else {
				setListShownNoAnimation(true);
			}

			break;
		}
	}
	
	/**
	 * All finished loads go through onLoadData.
	 */
	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		onLoadData(loader, cursor);
	}

	/**
	 * Only the list loaders feed the adapter; loader 0's cursor is read once in bindCursor and not
	 * kept.
	 */
	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Clearing the adapter's cursor lets the loader close the old one without the list still
		// referring to it.
		if (loader.getId() != 0) {
			adapter.swapCursor(null);
		}
	}
	
	private void bindCursor(Cursor cursor) {
	    // Fields are bound only when the query returned a row. An empty result leaves every view
	    // as it was.
	    if (cursor.moveToFirst()) {
	        // Name, Description, _id, the contact and URL columns are read without checking for
	        // them, so the record query must return all of them.
	        itemName = cursor.getString(cursor.getColumnIndex("Name"));
	        description = cursor.getString(cursor.getColumnIndex("Description"));
	        if (!StringUtils.isEmpty(description)) {
	            // Paragraph and line-break tags and carriage returns are removed, so
	            // "<p>Hi<br>there</p>" becomes "Hithere".
	            description = description.replace("<p>", "").replace("</p>", "")
	                    .replace("<P>", "").replace("</P>", "").replace("<br>", "")
	                    .replace("\r", "");
	        }

	        // Notes is optional; without the column the previous value is kept.
	        if (cursor.getColumnIndex("Notes") != -1) {
	            notes = cursor.getString(cursor.getColumnIndex("Notes"));
	        }

	        // itemId is taken from the row, which may differ from the id passed in the arguments.
	        itemId = cursor.getLong(cursor.getColumnIndex("_id"));
	        phoneNumber = cursor.getString(cursor.getColumnIndex("PhoneNumber"));
	        ticketUrl = cursor.getString(cursor.getColumnIndex("TicketUrl"));
	        websiteUrl = cursor.getString(cursor.getColumnIndex("WebsiteUrl"));
	        directionsUrl = cursor.getString(cursor.getColumnIndex("DirectionsUrl"));

	        // Must come after the ticket, website, phone and directions values are read, because
	        // those buttons are added only when their value is non-empty.
	        addActionButtons();

	        // favoriteButton exists only when addActionButtons created it under this same flag.
	        if (AppPreferences.isEnabled(keyPrefix, RatingOptions.FavoritesEnabled)) {
	            favorite = cursor.getInt(
	                    cursor.getColumnIndex("Favorite")) == 1 ? true : false;
	            favoriteButton.setSelected(favorite);
	        }

	        if (AppPreferences.isEnabled(keyPrefix, RatingOptions.LikesEnabled)) {
	            liked = cursor.getInt(cursor.getColumnIndex("Like")) == 1 ? true : false;
	            likeButton.setSelected(liked);
	        }

	        if (AppPreferences.isEnabled(keyPrefix, RatingOptions.VotesEnabled)) {
	            voted = cursor.getInt(cursor.getColumnIndex("Vote")) == 1 ? true : false;
	            voteButton.setSelected(voted);
	        }

	        // Client event name used for the CLIENTEVENTNAME token in both captions.
	        String clientName = getPrefs().getString("EventName", "");

	        if (cursor.getColumnIndex("Location") != -1) {
	            location = cursor.getString(cursor.getColumnIndex("Location"));
	        } else {
	            location = "";
	        }

	        if (AppPreferences.isEnabled(keyPrefix, ItemActions.ShareStatus)) {
	            socialCaption = getPrefs().getString(keyPrefix + "SocialCaption", "");
	            if (!StringUtils.isEmpty(socialCaption)) {
	                // CLIENTEVENTNAME is replaced before EVENTNAME because the second token is
	                // contained in the first; reversing the order would turn it into "CLIENT"
	                // followed by the item name.
	                socialCaption = socialCaption.replace("CLIENTEVENTNAME", clientName);
	                socialCaption = socialCaption.replace("EVENTNAME", itemName);
	                socialCaption = socialCaption.replace("ITEMNAME", itemName);
	                socialCaption = socialCaption.replace("VENDORNAME", itemName);
	                socialCaption = socialCaption.replace("SPONSORNAME", itemName);
	                socialCaption = socialCaption.replace("LOCATIONNAME", location);
	            }
	        }
	        if (AppPreferences.isEnabled(keyPrefix, ItemActions.SharePhoto)) {
	            photoCaption = getPrefs().getString(keyPrefix + "PhotoCaption", "");
	            if (!StringUtils.isEmpty(photoCaption)) {
	                // The photo caption also replaces CLIENTEVENTNAME first; LOCATIONNAME comes
	                // from the optional Location column and is empty when that column is absent.
	                photoCaption = photoCaption.replace("CLIENTEVENTNAME", clientName);
	                photoCaption = photoCaption.replace("LOCATIONNAME", location);
	                photoCaption = photoCaption.replace("EVENTNAME", itemName);
	                photoCaption = photoCaption.replace("ITEMNAME", itemName);
	                photoCaption = photoCaption.replace("VENDORNAME", itemName);
	                photoCaption = photoCaption.replace("SPONSORNAME", itemName);
	            }
	        }

	        // The map button is shown only when both a map name and a location are present; the
	        // same pair later decides whether a map tab shows a MapFragment.
	        if (AppPreferences.isEnabled(keyPrefix, ItemActions.ShowOnMap)) {
	            mapName = cursor.getString(cursor.getColumnIndex("MapName"));
	            mapLocation = cursor.getString(cursor.getColumnIndex("MapLocation"));
	            if (!TextUtils.isEmpty(mapName) && !TextUtils.isEmpty(mapLocation)) {
	                mapButton.setVisibility(View.VISIBLE);
	            } else {
	                mapButton.setVisibility(View.GONE);
	            }
	        }

	        // These two URLs feed the embedded page tab and the slideshow tab.
	        embeddedUrl = cursor.getString(cursor.getColumnIndex("EmbeddedPageUrl"));
	        flickrUrl = cursor.getString(cursor.getColumnIndex("FlickrCollectionUrl"));

	        // The optional TimeZone column is passed to formatField so date fields can be rendered
	        // in the record's zone.
	        String timezone = null;
	        if (cursor.getColumnIndex("TimeZone") != -1) {
	            timezone = cursor.getString(cursor.getColumnIndex("TimeZone"));
	        }

	        // Only events read times: reminders take priority and read just the start, and the
	        // calendar branch reads both start and end; with both turned off the previous values
	        // remain.
	        if (itemType == 2) {
	            if (AppPreferences.isEnabled(2, ListOptions.RemindersEnabled)
	                    && getPrefs().getBoolean(USE_REMINDERS, true)) {
	                // StartDate holds seconds, converted to milliseconds for the reminder or
	                // calendar entry.
	                startMillis = cursor.getLong(cursor.getColumnIndex("StartDate")) * 1000;
	            } else if (AppPreferences.isEnabled(2,
	                    ListOptions.CalendarItemsEnabled)
	                    && getPrefs().getBoolean(USE_CALENDAR, true)) {
	                startMillis = cursor.getLong(cursor.getColumnIndex("StartDate")) * 1000;
	                endMillis = cursor.getLong(cursor.getColumnIndex("EndDate")) * 1000;
	            }
	        }

	        // Each line is formatted from the cursor according to its configured field type, and
	        // only when its view was set up in onActivityCreated.
	        int fieldType = getPrefs().getInt(keyPrefix + "DetailLine1", 0);
	        if (line1View != null && fieldType != 0) {
	            line1View.setText(StringUtils.formatField(fieldType, timezone, cursor));
	        }

	        fieldType = getPrefs().getInt(keyPrefix + "DetailLine2", 0);
	        if (line2View != null && fieldType != 0) {
	            line2View.setText(StringUtils.formatField(fieldType, timezone, cursor));
	        }

	        fieldType = getPrefs().getInt(keyPrefix + "DetailLine3", 0);
	        if (line3View != null && fieldType != 0) {
	            line3View.setText(StringUtils.formatField(fieldType, timezone, cursor));
	        }

	        fieldType = getPrefs().getInt(keyPrefix + "DetailLine4", 0);
	        if (line4View != null && fieldType != 0) {
	            line4View.setText(StringUtils.formatField(fieldType, timezone, cursor));
	        }

	        fieldType = getPrefs().getInt(keyPrefix + "DetailLine5", 0);
	        if (line5View != null && fieldType != 0) {
	            line5View.setText(StringUtils.formatField(fieldType, timezone, cursor));
	        }

	        // Only the current tab's view is created; the others are built when their tab is
	        // selected.
	        if (getPrefs().getInt(keyPrefix + "FirstTabContent", 0) != 0 && currentTab == 0) {
	            tabOneView = createTabView(
	                    getPrefs().getInt(keyPrefix + "FirstTabContent", 0), 1);
	        }

	        if (getPrefs().getInt(keyPrefix + "SecondTabContent", 0) != 0 && currentTab == 1) {
	            tabTwoView = createTabView(
	                    getPrefs().getInt(keyPrefix + "SecondTabContent", 0), 2);
	        }

	        if (getPrefs().getInt(keyPrefix + "ThirdTabContent", 0) != 0 && currentTab == 2) {
	            tabThreeView = createTabView(
	                    getPrefs().getInt(keyPrefix + "ThirdTabContent", 0), 3);
	        }

	        // Brings the new tab view into view and sets the matching empty text.
	        showEmptyState(currentTab);

	        // Totals are read as strings: an empty value counts as 0, and the count view is made
	        // visible and filled only when the total is above zero.
	        if (AppPreferences.isEnabled(keyPrefix, RatingOptions.TotalFavoritesEnabled)
	                && favoritesCountView != null) {
	            totalFavorites = 0;
	            String currentValue = cursor.getString(cursor.getColumnIndex("TotalFavorites"));
	            if (!StringUtils.isEmpty(currentValue)) {
	                // The string is parsed as an int, so the column must hold a plain integer when
	                // it is not empty.
	                totalFavorites = Integer.parseInt(cursor
	                        .getString(cursor.getColumnIndex("TotalFavorites")));
	            }
	            // A total of 0 leaves the view in whatever state it already had.
	            if (totalFavorites > 0) {
	                favoritesCountView.setVisibility(View.VISIBLE);
	                String favoritesLabel = AppPreferences.getLabel(FAVORITRES_COUNT_LABEL)
	                        .replace("VALUE", Integer.toString(totalFavorites));
	                favoritesCountView.setText(favoritesLabel);
	            }
	        }

	        if (AppPreferences.isEnabled(keyPrefix, RatingOptions.TotalLikesEnabled)
	                && likesCountView != null) {
	            totalLikes = 0;
	            String currentValue = cursor.getString(cursor.getColumnIndex("TotalLikes"));
	            if (!StringUtils.isEmpty(currentValue)) {
	                totalLikes = Integer.parseInt(cursor.getString(cursor.getColumnIndex("TotalLikes")));
	            }
	            if (totalLikes > 0) {
	                likesCountView.setVisibility(View.VISIBLE);
	                String likesCount = Integer.toString(totalLikes);
	                likesCountView.setText(likesCount);
	            }
	        }

	        if (AppPreferences.isEnabled(keyPrefix, RatingOptions.TotalVotesEnabled)
	                && votesCountView != null) {
	            totalVotes = 0;
	            String currentValue = cursor.getString(cursor.getColumnIndex("TotalVotes"));
	            if (!StringUtils.isEmpty(currentValue)) {
	                totalVotes = Integer.parseInt(cursor.getString(cursor.getColumnIndex("TotalVotes")));
	            }
	            if (totalVotes > 0) {
	                votesCountView.setVisibility(View.VISIBLE);
	                String votesCount = Integer.toString(totalVotes);
	                votesCountView.setText(votesCount);
	            }
	        }

	        // An empty Image column hides the header image; otherwise the medium size is loaded
	        // asynchronously into it.
	        imageUrl = cursor.getString(cursor.getColumnIndex("Image"));
	        if (StringUtils.isEmpty(imageUrl)) {
	            imageView.setVisibility(View.GONE);
	        } else {
	            imageView.setVisibility(View.VISIBLE);
	            imageLoader
	                    .loadImage(imageUrl, imageView, "Medium", null);
	        }

	        if (AppPreferences.isEnabled(keyPrefix, RatingOptions.RatingsEnabled)) {
	            // The rating is truncated to a whole star count, so 3.7 becomes 3.
	            rating = (int) cursor.getFloat(cursor.getColumnIndex("Rating"));
	            ratingBar.setRating(rating);

	            if (AppPreferences.isEnabled(keyPrefix, RatingOptions.AvgRatingEnabled)) {
	                avgRating = cursor.getDouble(cursor.getColumnIndex("AverageRating"));
	                // The average is shown with one decimal place, so 4.25 is displayed as 4.3 or
	                // 4.2 depending on how the formatter rounds.
	                avgRatingView.setText(String.format("%1$.1f", avgRating));
	            }
	        }
	        
	        // Runs after flickrUrl is bound so the first fetch uses this record's feed.
	        loadSlideshow();
	    }
	}

	/**
	 * Builds the view for a tab by content type, where index is the one-based tab number. Types 1
	 * to 4 fill the description scroll view or webContainer directly; the list types pick a
	 * projection, fill the tab's URI and start the tab's loader, but only when index - 1 equals
	 * currentTab, and return the root list layout. An unknown type returns null.
	 */
	View createTabView(int type, int index) {
		View view = null;
		Resources r = getActivity().getResources();
		// Type 1 shows the notes block, when notes are enabled and present, followed by the
		// description text.
		if (type == 1) {
			ScrollView scrollView = (ScrollView) getView().findViewById(
					R.id.detail_description_scroll);
			view = scrollView;
			scrollView
					.setBackgroundColor(ColorUtils.parseColor(
							getPrefs().getString("DetailBackColor", "00000000")));
			TextView descriptionView = (TextView) getView().findViewById(
					R.id.detail_description);
			descriptionView
					.setTextColor(
							ColorUtils.parseColor(getPrefs().getString("DetailTextColor", "FF000000")));
			// Notes are framed between dashed lines above the description.
			StringBuilder sb = new StringBuilder();
			if (AppPreferences.isEnabled(keyPrefix, ItemActions.UseNotes)) {
				if (!StringUtils.isEmpty(notes)) {
					sb.append("notes - - - - - - - - - - - - - - -\n");
					sb.append(notes);
					sb.append("\n- - - - - - - - - - - - - - - - - - - -\n");
				}
			}
			// With neither notes nor description the tab label for this tab is used instead, with
			// its term token replaced.
			if (sb.length() == 0 && StringUtils.isEmpty(description)) {
				description = AppPreferences.getLabel(String.format(
						NO_RECORDS_TAB_1, keyPrefix, currentTab + 1));
				if (!StringUtils.isEmpty(description)) {
					description = description.replace(termKey,
							getPrefs().getString("Term" + keyPrefix, ""));
				}
			}
			// A null description is appended as the text "null" by StringBuilder.
			sb.append(description);
			descriptionView.setText(sb.toString());
		} else if (type == 2) {
			// Any previous web view or map fragment is removed first so the container holds only
			// this tab's content.
			clearTabView();
			webView = new SeedWebView(getActivity());
			webView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			// JavaScript is enabled for the embedded page, and the built-in zoom controls are
			// turned off.
			webView.getSettings().setJavaScriptEnabled(true);
			webView.getSettings().setBuiltInZoomControls(false);
			webContainer.addView(webView);
			// The activity is told about the page only when the current tab really holds an
			// embedded page.
			if ((currentTab == 0 && getPrefs().getInt(keyPrefix + "FirstTabContent", 0) == 2)
					|| (currentTab == 1
							&& getPrefs().getInt(keyPrefix + "SecondTabContent", 0) == 2)
					|| (currentTab == 2
							&& getPrefs().getInt(keyPrefix + "ThirdTabContent", 0) == 2)) {
				((DataDetailActivity) getActivity()).setPage(webContainer
						.getId());
			}

			// The page is loaded only with both a URL and network; otherwise the tab's empty label
			// is rendered as HTML.
			if (!StringUtils.isEmpty(embeddedUrl)
					&& AppUtils.isNetworkAvailable(getActivity())) {
				webView.setBackgroundColor(
						ColorUtils.parseColor(getPrefs().getString("WebViewColor", "00000000")));
				webView.loadUrl(embeddedUrl);

				webView.setWebViewClient(new InlineWebViewClient(this));
			} else {
				webView.setBackgroundColor(
						ColorUtils.parseColor("00000000"));
				// This path replaces the DETAILTERM token, not termKey.
				String resp = AppPreferences.getLabel(String.format(
						NO_RECORDS_TAB_1, keyPrefix, currentTab + 1));
				if (!StringUtils.isEmpty(resp)) {
					// toHtml wraps the label in HTML using the TextColor preference as its color.
					resp = resp.replace("DETAILTERM", getPrefs().getString("Term"
							+ keyPrefix, ""));
				}
				// An empty base URL is used for the generated HTML.
				webView.loadDataWithBaseURL("", StringUtils.toHtml(resp,
						getPrefs().getString("TextColor", "00000000")), "text/html", "UTF-8", null);
			}
			view = webContainer;

		} else if (type == 3) {
			clearTabView();
			// Same setup as the embedded page, but with a fixed id so buildSlideshow can tell
			// whether the current web view is still the slideshow.
			webView = new SeedWebView(getActivity());
			webView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			webView.getSettings().setJavaScriptEnabled(true);
			webView.getSettings().setBuiltInZoomControls(false);
			// buildSlideshow compares against this id before loading the generated page.
			webView.setId(R.id.detail_slideshow);

			// The page script sees this object under the name androidSlideshow.
			webView.addJavascriptInterface(new SlideshowJsInterface(),
					"androidSlideshow");

			webContainer.addView(webView);
			// With a feed URL a white "Loading..." page is shown until buildSlideshow replaces it
			// with the generated slideshow.
			if (!StringUtils.isEmpty(flickrUrl)) {
				webView.setBackgroundColor(
						ColorUtils.parseColor(getPrefs().getString("WebViewColor", "00000000")));
				webView.loadDataWithBaseURL("", StringUtils.toHtml("Loading...",
						"#FFFFFF"), "text/html", "UTF-8", null);

				// The page registration and gesture handling apply only when the current tab is
				// the slideshow tab.
				if ((currentTab == 0 && getPrefs().getInt(
						keyPrefix + "FirstTabContent", 0) == 3)
						|| (currentTab == 1 && getPrefs().getInt(
								keyPrefix + "SecondTabContent", 0) == 3)
						|| (currentTab == 2 && getPrefs().getInt(
								keyPrefix + "ThirdTabContent", 0) == 3)) {
					((DataDetailActivity) getActivity()).setPage(webContainer
							.getId());
					// Touches go through a GestureTouchListener built with this fragment.
					webView.setOnTouchListener(new GestureTouchListener(this));
				}
				
				// Starts the feed fetch that later fills this view.
				loadSlideshow();
			} else {
				webView.setBackgroundColor(
						ColorUtils.parseColor("00000000"));
				String resp = AppPreferences.getLabel(String.format(
						NO_RECORDS_TAB_1, keyPrefix, currentTab + 1));
				if (!StringUtils.isEmpty(resp)) {
					resp = resp.replace("DETAILTERM", getPrefs().getString("Term"
							+ keyPrefix, ""));
				}
				webView.loadDataWithBaseURL("", StringUtils.toHtml(resp,
						getPrefs().getString("TextColor", "FF40FF00")), "text/html", "UTF-8", null);
			}
			view = webContainer;
		} else if (type == 4) {
			// A map fragment is added as a child fragment into webContainer when both map name and
			// location exist; otherwise a centered message shows the tab's label.
			clearTabView();

			// The same pair of values also drives the map button in bindCursor.
			if (!TextUtils.isEmpty(mapName) && !TextUtils.isEmpty(mapLocation)) {
				mapFragment = MapFragment.newInstance(mapName, mapLocation);
				getChildFragmentManager().beginTransaction()
						.add(webContainer.getId(), mapFragment).commit();
			} else {
				// This label is shown as is, with no term replacement.
				String resp = AppPreferences.getLabel(String.format(
						NO_RECORDS_TAB_1, keyPrefix, currentTab + 1));
				TextView textView = new TextView(getActivity());
				textView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT));
				textView.setGravity(Gravity.CENTER);
				textView.setTextColor(
						ColorUtils.parseColor(getPrefs().getString("TextColor", "FF40FF00")));
				textView.setText(resp);
				webContainer.addView(textView);
			}
			view = webContainer;
		} else if (type == 5) {
			// Only the current tab starts its loader, so a non-current list tab returns the layout
			// without loading anything.
			if ((index - 1) == currentTab) {
				itemProjection = r
						.getStringArray(R.array.detail_items_projection);
				if (currentTab == 0) {
					// The item id is written into the format in place of %2$s before
					// onCreateLoader runs String.format; for example ".../%1$s/items/%2$s" with id
					// 42 becomes ".../%1$s/items/42", and a second call finds nothing left to
					// replace.
					tab1DataUri = tab1DataUri.replace("%2$s",
							String.valueOf(getItemId()));
				} else if (currentTab == 1) {
					tab2DataUri = tab2DataUri.replace("%2$s",
							String.valueOf(getItemId()));
				} else if (currentTab == 2) {
					tab3DataUri = tab3DataUri.replace("%2$s",
							String.valueOf(getItemId()));
				}

				// Loader ids 1 to 3 match the tab number; initLoader reuses an existing loader
				// with the same id.
				getLoaderManager().initLoader(index, null, this);
			}
			// List tabs use the root list layout as their view.
			view = rootLayout;
		} else if (type == 6) {
			if ((index - 1) == currentTab) {
				// Type 6 substitutes %3$s with the item type, leaving %2$s for onCreateLoader to
				// fill with the item id.
				itemProjection = r.getStringArray(R.array.links_projection);
				if (currentTab == 0) {
					// The same per-tab substitution pattern repeats for types 7, 10, 11, 8, 9 and
					// 12, each with its own projection array.
					tab1DataUri = tab1DataUri.replace("%3$s",
							String.valueOf(itemType));
				} else if (currentTab == 1) {
					tab2DataUri = tab2DataUri.replace("%3$s",
							String.valueOf(itemType));
				} else if (currentTab == 2) {
					tab3DataUri = tab3DataUri.replace("%3$s",
							String.valueOf(itemType));
				}

				getLoaderManager().initLoader(index, null, this);
			}
			view = rootLayout;
		} else if (type == 7) {
			if ((index - 1) == currentTab) {
				itemProjection = r
						.getStringArray(R.array.detail_vendors_projection);
				if (currentTab == 0) {
					tab1DataUri = tab1DataUri.replace("%2$s",
							String.valueOf(getItemId()));
				} else if (currentTab == 1) {
					tab2DataUri = tab2DataUri.replace("%2$s",
							String.valueOf(getItemId()));
				} else if (currentTab == 2) {
					tab3DataUri = tab3DataUri.replace("%2$s",
							String.valueOf(getItemId()));
				}

				getLoaderManager().initLoader(index, null, this);
			}
			view = rootLayout;
		} else if (type == 10) {
			if ((index - 1) == currentTab) {
				itemProjection = r
						.getStringArray(R.array.detail_events_projection);
				if (currentTab == 0) {
					tab1DataUri = tab1DataUri.replace("%2$s",
							String.valueOf(getItemId()));
				} else if (currentTab == 1) {
					tab2DataUri = tab2DataUri.replace("%2$s",
							String.valueOf(getItemId()));
				} else if (currentTab == 2) {
					tab3DataUri = tab3DataUri.replace("%2$s",
							String.valueOf(getItemId()));
				}

				getLoaderManager().initLoader(index, null, this);
			}
			view = rootLayout;
		} else if (type == 11) {
			if ((index - 1) == currentTab) {
				itemProjection = r
						.getStringArray(R.array.detail_sponsors_projection);
				if (currentTab == 0) {
					tab1DataUri = tab1DataUri.replace("%2$s",
							String.valueOf(getItemId()));
				} else if (currentTab == 1) {
					tab2DataUri = tab2DataUri.replace("%2$s",
							String.valueOf(getItemId()));
				} else if (currentTab == 2) {
					tab3DataUri = tab3DataUri.replace("%2$s",
							String.valueOf(getItemId()));
				}

				getLoaderManager().initLoader(index, null, this);
			}
			view = rootLayout;
		} else if (type == 8) {
			if ((index - 1) == currentTab) {
				itemProjection = r
						.getStringArray(R.array.detail_subitems_projection);
				if (currentTab == 0) {
					tab1DataUri = tab1DataUri.replace("%2$s",
							String.valueOf(getItemId()));
				} else if (currentTab == 1) {
					tab2DataUri = tab2DataUri.replace("%2$s",
							String.valueOf(getItemId()));
				} else if (currentTab == 2) {
					tab3DataUri = tab3DataUri.replace("%2$s",
							String.valueOf(getItemId()));
				}

				getLoaderManager().initLoader(index, null, this);
			}
			view = rootLayout;
		} else if (type == 9) {
			if ((index - 1) == currentTab) {
				itemProjection = r
						.getStringArray(R.array.detail_vendor_items_projection);
				if (currentTab == 0) {
					tab1DataUri = tab1DataUri.replace("%2$s",
							String.valueOf(getItemId()));
				} else if (currentTab == 1) {
					tab2DataUri = tab2DataUri.replace("%2$s",
							String.valueOf(getItemId()));
				} else if (currentTab == 2) {
					tab3DataUri = tab3DataUri.replace("%2$s",
							String.valueOf(getItemId()));
				}

				getLoaderManager().initLoader(index, null, this);
			}
			view = rootLayout;
		} else if (type == 12) {
			if ((index - 1) == currentTab) {
				itemProjection = r
						.getStringArray(R.array.detail_sponsor_items_projection);
				if (currentTab == 0) {
					tab1DataUri = tab1DataUri.replace("%2$s",
							String.valueOf(getItemId()));
				} else if (currentTab == 1) {
					tab2DataUri = tab2DataUri.replace("%2$s",
							String.valueOf(getItemId()));
				} else if (currentTab == 2) {
					tab3DataUri = tab3DataUri.replace("%2$s",
							String.valueOf(getItemId()));
				}

				getLoaderManager().initLoader(index, null, this);
			}
			view = rootLayout;
		}

		return view;
	}

	/**
	 * Rebuilds the action bar: removes any buttons a previous bind added, sets the skinned
	 * background, then adds each enabled button chained to the right of the one before.
	 */
	private void addActionButtons() {

		int prevButtonId = 0;
		String skinPathPattern = FileUtils.getDirectory(getActivity(),
				"skins", false, true).getPath()
				+ "/" + getSkinName() + "/%1$s";

		RelativeLayout mainLayout = (RelativeLayout) getView().findViewById(
				R.id.detail_action_bar);

		// Every id a button can receive; removing them first means a repeated bindCursor after
		// reloadData does not stack duplicate buttons.
		int[] buttonIds = { R.id.detail_button_fav, R.id.detail_button_photo,
				R.id.detail_button_social, R.id.detail_button_ticket,
				R.id.detail_button_web, R.id.detail_button_phone,
				R.id.detail_button_notes, R.id.detail_button_directions,
				R.id.detail_button_foursquare };
		// Buttons that were never added are simply not found.
		for (int buttonId : buttonIds) {
			View oldButton = mainLayout.findViewById(buttonId);
			if (oldButton != null) {
				mainLayout.removeView(oldButton);
			}
		}

		// The action bar background comes from the skin folder.
		mainLayout.setBackgroundDrawable(new BitmapDrawable(getActivity()
				.getResources(), String.format(skinPathPattern,
				"back_actionbar.png")));

		if (AppPreferences.isEnabled(keyPrefix,
				RatingOptions.FavoritesEnabled)) {
			TypedButtonDrawable btnDrawable = new TypedButtonDrawable(
					getActivity(), 1, skinPathPattern);
			if (btnDrawable != null) {
				RelativeLayout.LayoutParams lp = TypedButtonDrawable.createLayoutParams(
						getActivity(), btnDrawable);
				favoriteButton = new Button(getActivity());
				favoriteButton.setBackgroundDrawable(btnDrawable);
				favoriteButton.setId(R.id.detail_button_fav);
				favoriteButton
						.setOnClickListener(new FavoriteClickListener(this));

				mainLayout.addView(favoriteButton,lp);
				// prevButtonId holds the id of the last added button so the next one is placed to
				// its right.
				prevButtonId = R.id.detail_button_fav;
			}
		}

		if (AppPreferences.isEnabled(keyPrefix, ItemActions.SharePhoto)) {
			TypedButtonDrawable btnDrawable = new TypedButtonDrawable(
					getActivity(), 2, skinPathPattern);
			if (btnDrawable != null) {
				RelativeLayout.LayoutParams lp = TypedButtonDrawable.createLayoutParams(
						getActivity(), btnDrawable);
				Button b = new Button(getActivity());
				b.setBackgroundDrawable(btnDrawable);
				b.setId(R.id.detail_button_photo);

				b.setOnClickListener(new PhotoShareClickListener(this));
				// Order is fixed: favorite, photo, social, tickets, website, phone, notes,
				// directions, then the last button with the detail_button_foursquare id.
				if (prevButtonId > 0) {
					lp.addRule(RelativeLayout.RIGHT_OF, prevButtonId);
				}

				mainLayout.addView(b, lp);
				prevButtonId = R.id.detail_button_photo;
			}
		}

		if (AppPreferences.isEnabled(keyPrefix, ItemActions.ShareStatus)) {
			TypedButtonDrawable btnDrawable = new TypedButtonDrawable(
					getActivity(), 3, skinPathPattern);
			if (btnDrawable != null) {
				RelativeLayout.LayoutParams lp = TypedButtonDrawable.createLayoutParams(
						getActivity(), btnDrawable);
				Button b = new Button(getActivity());
				b.setId(R.id.detail_button_social);
				b.setBackgroundDrawable(btnDrawable);
				b.setOnClickListener(new SocialShareClickListener(this));

				if (prevButtonId >= 0) {
					lp.addRule(RelativeLayout.RIGHT_OF, prevButtonId);
				}

				mainLayout.addView(b, lp);
				prevButtonId = R.id.detail_button_social;
			}
		}

		// Ticket, website, phone and directions buttons also need a non-empty value from the
		// record; the others depend only on their option flag.
		if (AppPreferences.isEnabled(keyPrefix, ItemActions.GoToTickets)
				&& !StringUtils.isEmpty(ticketUrl)) {
			TypedButtonDrawable btnDrawable = new TypedButtonDrawable(
					getActivity(), 7, skinPathPattern);
			if (btnDrawable != null) {
				RelativeLayout.LayoutParams lp = TypedButtonDrawable.createLayoutParams(
						getActivity(), btnDrawable);
				Button b = new Button(getActivity());
				b.setId(R.id.detail_button_ticket);
				b.setBackgroundDrawable(btnDrawable);
				b.setOnClickListener(new TicketClickListener(this));

				if (prevButtonId >= 0) {
					lp.addRule(RelativeLayout.RIGHT_OF, prevButtonId);
				}

				mainLayout.addView(b, lp);
				prevButtonId = R.id.detail_button_ticket;
			}
		}

		if (AppPreferences.isEnabled(keyPrefix, ItemActions.GoToSite)
				&& !StringUtils.isEmpty(websiteUrl)) {
			TypedButtonDrawable btnDrawable = new TypedButtonDrawable(
					getActivity(), 6, skinPathPattern);
			if (btnDrawable != null) {
				RelativeLayout.LayoutParams lp = TypedButtonDrawable.createLayoutParams(
						getActivity(), btnDrawable);
				Button b = new Button(getActivity());
				b.setId(R.id.detail_button_web);
				b.setBackgroundDrawable(btnDrawable);
				b.setOnClickListener(new WebsiteClickListener(this));

				if (prevButtonId >= 0) {
					lp.addRule(RelativeLayout.RIGHT_OF, prevButtonId);
				}

				mainLayout.addView(b, lp);
				prevButtonId = R.id.detail_button_web;
			}
		}

		if (AppPreferences.isEnabled(keyPrefix, ItemActions.DialPhone)
				&& !StringUtils.isEmpty(phoneNumber)) {
			TypedButtonDrawable btnDrawable = new TypedButtonDrawable(
					getActivity(), 5, skinPathPattern);
			if (btnDrawable != null) {
				RelativeLayout.LayoutParams lp = TypedButtonDrawable.createLayoutParams(
						getActivity(), btnDrawable);
				Button b = new Button(getActivity());
				b.setId(R.id.detail_button_phone);
				b.setBackgroundDrawable(btnDrawable);
				b.setOnClickListener(new PhoneClickListener(this));

				if (prevButtonId >= 0) {
					lp.addRule(RelativeLayout.RIGHT_OF, prevButtonId);
				}

				mainLayout.addView(b, lp);
				prevButtonId = R.id.detail_button_phone;
			}
		}

		if (AppPreferences.isEnabled(keyPrefix, ItemActions.UseNotes)) {
			TypedButtonDrawable btnDrawable = new TypedButtonDrawable(
					getActivity(), 4, skinPathPattern);
			if (btnDrawable != null) {
				RelativeLayout.LayoutParams lp = TypedButtonDrawable.createLayoutParams(
						getActivity(), btnDrawable);
				Button b = new Button(getActivity());
				b.setId(R.id.detail_button_notes);
				b.setBackgroundDrawable(btnDrawable);
				b.setOnClickListener(new NotesClickListener(this));

				if (prevButtonId >= 0) {
					lp.addRule(RelativeLayout.RIGHT_OF, prevButtonId);
				}

				mainLayout.addView(b, lp);
				prevButtonId = R.id.detail_button_notes;
			}
		}

		if (AppPreferences.isEnabled(keyPrefix, ItemActions.GetDirections)
				&& !StringUtils.isEmpty(directionsUrl)) {
			TypedButtonDrawable btnDrawable = new TypedButtonDrawable(
					getActivity(), 8, skinPathPattern);
			if (btnDrawable != null) {
				RelativeLayout.LayoutParams lp = TypedButtonDrawable.createLayoutParams(
						getActivity(), btnDrawable);
				Button b = new Button(getActivity());
				b.setId(R.id.detail_button_directions);
				b.setBackgroundDrawable(btnDrawable);
				b.setOnClickListener(new DirectionsClickListener(this));

				if (prevButtonId >= 0) {
					lp.addRule(RelativeLayout.RIGHT_OF, prevButtonId);
				}

				mainLayout.addView(b, lp);
				prevButtonId = R.id.detail_button_directions;
			}
		}

		// Last button in the chain, added only when its action is enabled.
		if (AppPreferences.isEnabled(keyPrefix, ItemActions.UseFourSquare)) {
			TypedButtonDrawable btnDrawable = new TypedButtonDrawable(
					getActivity(), 9, skinPathPattern);
			if (btnDrawable != null) {
				RelativeLayout.LayoutParams lp = TypedButtonDrawable.createLayoutParams(
						getActivity(), btnDrawable);
				Button b = new Button(getActivity());
				b.setId(R.id.detail_button_foursquare);
				b.setBackgroundDrawable(btnDrawable);
				b.setOnClickListener(new FoursquareClickListener(this));

				if (prevButtonId >= 0) {
					lp.addRule(RelativeLayout.RIGHT_OF, prevButtonId);
				}

				mainLayout.addView(b, lp);
				prevButtonId = R.id.detail_button_foursquare;
			}
		}
	}

	private ImageView imageView;

	/**
	 * Opens a centered popup with a close button and loads the large version of the header image
	 * into it.
	 */
	public void imageTouch(View v) {
		LayoutInflater layoutInflater = (LayoutInflater) getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View popupView = layoutInflater.inflate(R.layout.popup,
				(ViewGroup) getView().findViewById(R.id.layout_root));

		DisplayMetrics metrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay()
				.getMetrics(metrics);

		// Width is the screen width minus 10 px, and height is 82 percent of that width: 1080 px
		// gives 1070 by 877 px.
		int width = metrics.widthPixels - 10;
		// The double is truncated when converted, so 877.4 becomes 877.
		int height = Double.valueOf(width * 0.82).intValue();

		ImageButton closeBtn = (ImageButton) popupView
				.findViewById(R.id.popup_close);
		closeBtn.setOnClickListener(closeClickListener);

		popupWindow = new PopupWindow(popupView, width, height, true);
		popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
		popupWindow.showAtLocation(getView(), Gravity.CENTER, 0, 0);

		// This local view belongs to the popup and hides the header imageView field.
		ImageView imageView = (ImageView) popupView
				.findViewById(R.id.popup_image);

		// The image is requested at the popup's size.
		imageLoader.loadImage(imageUrl,
				imageView, "Large", null, width, height);
	}

	/**
	 * Flips the favorite state, stores or removes it through AppUtils, moves the displayed total
	 * by one and updates the button's selected state.
	 */
	public void toggleFavorite(View v) {
		if (favorite) {
			favorite = false;
			// buildItemInfo reads favorite, so the flag is flipped first and the stored item
			// carries the new state.
			AppUtils.unmarkFavorite(getActivity(), getPrefs(),
					buildItemInfo(), itemType);
			adjustFavoriteCount(-1);
		} else {
			favorite = true;
			AppUtils.markFavorite(getActivity(), getPrefs(), buildItemInfo(),
					itemType);
			adjustFavoriteCount(1);
		}
		((Button) v).setSelected(favorite);
	}

	/**
	 * The share screens are started by class name, built from the activity pattern and the screen
	 * name, with the caption built in bindCursor as the message.
	 */
	public void sharePhoto(View v) {
		Intent nextScreen = new Intent();
		// getActivityPattern supplies the package path that the class name is formatted into.
		nextScreen.setClassName(getActivity().getPackageName(),
				String.format(getActivityPattern(), "PhotoShareActivity"));
		nextScreen.putExtra("com.dradetia.message", photoCaption);
		startActivity(nextScreen);
	}

	public void shareSocial(View v) {
		Intent nextScreen = new Intent();
		nextScreen.setClassName(getActivity().getPackageName(),
				String.format(getActivityPattern(), "SocialShareActivity"));
		nextScreen.putExtra("com.dradetia.message", socialCaption);
		startActivity(nextScreen);
	}

	public void openTickets(View v) {
		AppUtils.openUrl(getActivity(), ticketUrl);
	}

	public void openWebsite(View v) {
		AppUtils.openUrl(getActivity(), websiteUrl);
	}

	/**
	 * Shows a prompt holding the bound phone number instead of dialing directly.
	 */
	public void dialPhone(View v) {
		DialPromptDialog dialog = DialPromptDialog.newInstance(phoneNumber);
		dialog.show(getFragmentManager(), PHONE_DIALOG);
	}

	/**
	 * The result comes back to the host activity because it starts the notes screen; the notes id
	 * is the record's itemId.
	 */
	public void openNotes(View v) {
		Intent noteScreen = new Intent(getActivity(), NotesActivity.class);
		noteScreen.putExtra(PAGE_TITLE, "Notes");
		noteScreen.putExtra("com.dradetia.core.type", itemType);
		noteScreen.putExtra(NOTES_ID, itemId);
		// NOTES_REQUEST is passed along, but the result is delivered to the activity, not to
		// onActivityResult here.
		getActivity().startActivityForResult(noteScreen, NOTES_REQUEST);
	}

	/**
	 * Opens the directions URL in the maps activity named by the component.
	 */
	public void openDirections(View v) {
		// Removes the current-location start parameter, and the stored field is rewritten, so
		// later taps see the already shortened URL.
		directionsUrl = directionsUrl.replace("saddr=Current%20Location&", "");
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri
				.parse(directionsUrl));
		// An explicit component sends the intent to that one activity instead of letting the
		// system choose.
		ComponentName cn = new ComponentName("com.google.android.apps.maps",
				"com.google.android.maps.MapsActivity");
		intent.setComponent(cn);
		startActivity(intent);
	}

	public void ignoreClick(View v) {
	}

	/**
	 * ratingDialog exists only when ratings were enabled in onActivityCreated.
	 */
	public void ratingTouch(View v) {
		ratingDialog.show(getFragmentManager(), "Rating");
	}

	/**
	 * Flips the like state, stores it for this record and type, moves the like total by one and
	 * updates the button.
	 */
	public void likeTouch(View v) {
		if (liked) {
			liked = false;
			AppUtils.setLike(getActivity(), getPrefs(), itemId, itemType, false);
			adjustLikeCount(-1);
		} else {
			liked = true;
			AppUtils.setLike(getActivity(), getPrefs(), itemId, itemType, true);
			adjustLikeCount(1);
		}
		((Button) v).setSelected(liked);
	}

	/**
	 * Each item type keeps a single vote: if another record of this type already holds it, a
	 * dialog asks whether to move it; otherwise vote runs directly.
	 */
	public void voteTouch(View v) {
		final int currentVoteId = AppUtils.getVoteId(
				getPrefs(), itemType);
		// A negative vote id means no vote is held; itemId is narrowed to int for the comparison.
		if ((currentVoteId) >= 0 && currentVoteId != (int) itemId) {
			VoteChangeDialog d = VoteChangeDialog.newInstance(getPrefs(),
					itemType, itemName);
			d.addVoteListener(new RefreshOnToggleListener(this));
			d.show(getActivity().getSupportFragmentManager(),
					"ChangeVoteDialog");
		} else {
			vote();
		}
	}

	/**
	 * Votes go one way: a second call while voted changes nothing, and there is no path here to
	 * remove a vote.
	 */
	final void vote() {
		if (!voted) {
			voted = true;
			AppUtils.setVote(getActivity(), getPrefs(),
					(int) itemId, itemName, itemType);
			adjustVoteCount(1);
			voteButton.setSelected(voted);
		}
	}

	/**
	 * Creates the adapter without a cursor; onLoadData swaps one in when a tab list loads.
	 */
	protected DetailCellAdapter createAdapter() {
	    return new DetailCellAdapter(
	            getActivity(), null, ColorUtils.parseColor(
						getPrefs().getString("DetailTextColor", "FF40FF00")),
						getSkinName());
	}

	/**
	 * Restarting loader 0 reruns the record query and then bindCursor, which rebuilds the buttons
	 * and the current tab's view.
	 */
	public void reloadData() {
		getLoaderManager().restartLoader(0, null, this);
	}

	/**
	 * Empties the shared tab container before another tab's content goes in.
	 */
	private void clearTabView() {
		// The map fragment is removed by transaction only while resumed; the field is cleared only
		// in that case.
		if (mapFragment != null && isResumed()) {
			getChildFragmentManager().beginTransaction().remove(mapFragment)
					.commit();
			mapFragment = null;
		}
		if (webContainer != null) {
			// Views are removed from the container before the web view is destroyed.
			webContainer.removeAllViews();
		}
		if (webView != null) {
			// Destroying and nulling the web view keeps onLowMemory and getWebView from reaching a
			// dead view.
			webView.destroy();
			webView = null;
		}
	}

	/**
	 * Returns the bound map name and location in that order; either may be null before the record
	 * loads.
	 */
	public String[] getMapInfo() {
		return new String[] { mapName, mapLocation };
	}

	public void setMapButtonVisible(boolean visible) {
		if (mapButton != null) {
			if (visible) {
				mapButton.setVisibility(View.VISIBLE);
			} else {
				mapButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Packs the fields the favorite calls need into a ListItemData, filling its generic slots with
	 * this record's values.
	 */
	public ListItemData buildItemInfo() {
		ListItemData item = new ListItemData();
		item.highlighted = favorite;
		item.appContext = getActivity();
		item.subtitle = description;
		item.endTime = endMillis;
		// The position slot carries the item id from the arguments, narrowed to int.
		item.position = (int) getItemId();
		// The link slot carries the location text.
		item.link = location;
		item.title = itemName;
		item.startTime = startMillis;

		return item;
	}

	/**
	 * Changes the favorites total by count and redraws its label, hiding the view when the total
	 * falls below 1; a total of 1 adjusted by -1 becomes 0 and hides it.
	 */
	public void adjustFavoriteCount(int count) {
		if (AppPreferences.isEnabled(keyPrefix, RatingOptions.TotalFavoritesEnabled)
				&& favoritesCountView != null) {
			totalFavorites += count;
			String favoritesLabel = AppPreferences.getLabel(FAVORITRES_COUNT_LABEL)
					.replace("VALUE", Integer.toString(totalFavorites));
			favoritesCountView.setText(favoritesLabel);
			// The label text is updated before the visibility check, so a hidden view still holds
			// the latest text.
			if (totalFavorites < 1) {
				favoritesCountView.setVisibility(TextView.GONE);
			} else {
				favoritesCountView.setVisibility(TextView.VISIBLE);
			}
		}
	}

	public void adjustLikeCount(int count) {
		if (AppPreferences.isEnabled(keyPrefix, RatingOptions.TotalLikesEnabled)
				&& likesCountView != null) {
			totalLikes += count;
			String likesLabel = Integer.toString(totalLikes);
			likesCountView.setText(likesLabel);
			if (totalLikes < 1) {
				likesCountView.setVisibility(TextView.GONE);
			} else {
				likesCountView.setVisibility(TextView.VISIBLE);
			}
		}
	}

	/**
	 * Like the other adjust methods, but the text is set only when the new total is at least 1.
	 */
	public void adjustVoteCount(int count) {
		if (AppPreferences.isEnabled(keyPrefix, RatingOptions.TotalVotesEnabled)
				&& votesCountView != null) {
			totalVotes += count;
			// A total that drops to 0 hides the view and keeps its old text.
			if (totalVotes < 1) {
				votesCountView.setVisibility(TextView.GONE);
			} else {
				votesCountView.setText(Integer.toString(totalVotes));
				votesCountView.setVisibility(TextView.VISIBLE);
			}
		}
	}
	
	/**
	 * Factory for the feed task loadSlideshow runs; a subclass can return its own task.
	 */
	protected FeedTask createFeedTask() {
		return new SlideshowLoader();
	}

	/**
	 * Object exposed to the slideshow page as androidSlideshow; this class itself declares no
	 * methods.
	 */
	final class SlideshowJsInterface {
		SlideshowJsInterface() {
		}

	}

	/**
	 * Returns the current tab web view, or null when no web tab is open or after clearTabView.
	 */
	public SeedWebView getWebView() {
		return webView;
	}
	
	/**
	 * Feed task whose result, a JSON string, is turned into the slideshow page.
	 */
	protected class SlideshowLoader extends FeedTask {
		
		protected SlideshowLoader() {
			super();
		}

		/**
		 * The task result is cast to String, so the feed task must produce text.
		 */
		@Override
		protected void onPostExecute(Object result) {
			
			buildSlideshow((String) result);
		}

		/**
		 * Reads slideshow.html line by line, replaces its first %%javascript%% token with the
		 * escaped JSON followed by the start position, and loads the page only if the current web
		 * view is still the slideshow view; otherwise the result is dropped.
		 */
		protected void buildSlideshow(String json) {
			try {
				// Empty or null JSON leaves the Loading page in place.
				if (StringUtils.isEmpty(json)) {
					return;
				}
				
				// The template is read from the slideshow directory on each build.
				StringBuilder sb = new StringBuilder(slideshowDir.getPath()).append("/slideshow.html");
				StringBuilder html = null;
				try {
					FileReader file = new FileReader(sb.toString());
					BufferedReader br = new BufferedReader(file);
					String inputLine = "";
					html = new StringBuilder();
	
					try {
						// Lines are rejoined with "\n", so any original line endings become plain
						// newlines.
						while ((inputLine = br.readLine()) != null) {
							html.append(inputLine).append('\n');
						}
					} finally {
						br.close();
					}
					
					// Swap the %%javascript%% placeholder for the feed data and the start position
					int startIndex = html.indexOf("%%javascript%%");
					// With slideshowPosition 3 this appends "slideshowPosition = 3;" after the
					// data.
					String position = String.format("slideshowPosition = %1$s;",
							slideshowPosition);
					// A template without the token is loaded unchanged.
					if (startIndex != -1) {
						// 14 is the length of "%%javascript%%", so exactly that token is replaced.
						html.replace(startIndex, startIndex + 14, new StringBuilder(escapeScriptText(json)).append(position).toString());
					}
				
					SeedWebView slideshowView = getWebView();
					// The base URL is the slideshow directory, so relative paths in the template
					// resolve against it.
					if (slideshowView != null && slideshowView.getId() == R.id.detail_slideshow)
						slideshowView.loadDataWithBaseURL("file:///"+ slideshowDir.getPath() + "/",
								html.toString(), "text/html", "UTF-8", null);
					
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}
	
	/**
	 * Escapes JSON for placement inside a script block: "</script>" becomes "<\/script>", "<!--"
	 * becomes "<\!--", and U+2028 and U+2029, which older JavaScript treats as line breaks inside
	 * strings, become escaped sequences.
	 */
	private static String escapeScriptText(String text) {
		return text.replace("</", "<\\/").replace("<!--", "<\\!--")
				.replace("\u2028", "\\u2028").replace("\u2029", "\\u2029");
	}

	/**
	 * Starts a new feed task for flickrUrl whenever the device has a network and the URL is set;
	 * each call runs a separate task, and buildSlideshow handles whichever result arrives.
	 */
	public void loadSlideshow() {
		if (!AppUtils.isNetworkAvailable(getActivity())) {
			return;
		}
		
		if (!StringUtils.isEmpty(flickrUrl)) {
			// A single Feed wraps the URL; its other constructor arguments are fixed values.
			Feed[] feeds = new Feed[]{new Feed(-1L, "name", flickrUrl, -1)};
			createFeedTask().execute(feeds);
		}
	}
	
	/**
	 * Only stores the index; it takes effect the next time buildSlideshow runs.
	 */
	public void setSlideshowPosition(int position) {
		slideshowPosition = position;
	}
}
