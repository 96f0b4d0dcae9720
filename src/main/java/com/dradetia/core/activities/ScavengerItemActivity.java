/*
 * Shows one scavenger-hunt item and lets the user photograph it, share it, and scan its code to
 * mark it complete. onCreate reads preferences and intent extras and styles the views from skin
 * files. It then starts an asynchronous list query whose handler finds the item's row index and
 * passes the cursor to applyCursor, which sets the previous/next buttons. onResume calls loadItem,
 * which reads the row at that index and shows or hides buttons by item type and completion.
 * onActivityResult handles picked photos, camera shots and scan results; a matching scan adds the
 * item's points to the stored score and may raise registration or winner dialogs.
 */
package com.dradetia.core.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.AsyncQueryHandler;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;
import com.dradetia.core.AppResources;
import com.dradetia.core.drawables.PlainButtonDrawable;
import com.dradetia.core.helpers.AppPreferences;
import com.dradetia.core.helpers.AppUtils;
import com.dradetia.core.helpers.ColorUtils;
import com.dradetia.core.helpers.FileUtils;
import com.dradetia.core.helpers.StringUtils;
import com.dradetia.core.models.Instance;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashMap;

public class ScavengerItemActivity extends BaseFragmentActivity {
	
	private TextView nameView;
	private TextView pointsView;
	private TextView descriptionView;
	private ImageView photoView;
	private RelativeLayout imageLayout;
	
	private Button photoButton;
	private Button sharePhotoButton;
	private Button scanButton;
	private Button shareButton;
	private Button previousButton;
	private Button nextButton;
	private Button helpButton;
	
	private ImageView completedStamp;
	private Context context;
	
	private TextView scoreView;
	/**
	 * Both captions are read from the ScavSocialCaption preference just before a share screen is
	 * opened.
	 */
	private String statusCaption;
	private String photoCaption;
	/**
	 * Row id of the shown item, from the "com.dradetia.id" extra; it builds the item URI and is
	 * matched against _id to find the item's list index.
	 */
	long itemId;
	/**
	 * Row index that loadItem moves to; it starts as the "com.dradetia.pos" extra and is replaced
	 * by the index PositionQueryHandler finds.
	 */
	int position;
	/**
	 * List cursor handed over by PositionQueryHandler; this activity keeps it open for navigation
	 * checks and closes it in onDestroy.
	 */
	Cursor cursor;
	/**
	 * Code of the current item; a scan result must equal it, ignoring case, and it also names the
	 * item's photo file.
	 */
	String guid;
	PopupWindow popup;
	
	private final int STATE_IDLE = 0;
	private final int STATE_ACTIVE = 1;
	private final int STATE_DONE = 2;
	
	/**
	 * Optional ids from the extras; -1 marks a missing value and is turned into null in onCreate.
	 */
	private Long fieldId = null;
	private Long fieldTypeId = null;
	
	private String packageName;
	
	/**
	 * Photo for a type "2" item, sh_<guid>.jpg inside shareDir; loadItem sets it and the
	 * picked-image branch of onActivityResult writes into it.
	 */
	File photoFile; 
    File shareDir;
    
    /**
     * Running total across all items, saved under ScavengerScore; only a matching scan raises it.
     */
    private int score = 0;
    /**
     * Point value of the current item, set by loadItem and added to score on a matching scan.
     */
    private int points;
    
    /**
     * Goal score from preferences; 0 means no goal, in which case the goal view shows the total of
     * all item points instead.
     */
    private int threshold;
    /**
     * Assigned when the winner dialog is raised; onPrepareDialog puts it into dialog 1.
     */
    private String winnerMessage;
    private int textColor;
    private int buttonTextColor;
    
    View.OnClickListener clickListener = new DismissClickListener(this);
    
    final Runnable runnable = new ItemRefreshRunnable(this);
    

    /**
     * Runs the list query off the main thread and, when it finishes, finds the 0-based row whose
     * _id equals the item id and hands the cursor and that index to the activity. The weak
     * reference lets a destroyed activity be collected; if it is gone, or the cursor is null, the
     * result is dropped.
     */
    private class PositionQueryHandler extends AsyncQueryHandler {

    	private WeakReference<ScavengerItemActivity> activityRef;
    	private long itemId;

    	/**
    	 * The context must be the ScavengerItemActivity itself because it is cast; the pos
    	 * argument carries the item's row id, which is compared with _id.
    	 */
    	public PositionQueryHandler(Context context, long pos) {
    		super(context.getContentResolver());
    		activityRef = new WeakReference<ScavengerItemActivity>((ScavengerItemActivity) context);
    		itemId = pos;
    	}

    	@Override
    	protected void onQueryComplete(int token, Object cookie, Cursor cursor) {

    		ScavengerItemActivity activity = null;
    		if ( (activity = (ScavengerItemActivity) activityRef.get()) == null ) {
    			return;
    		}

    		if (cursor == null) {
    			return;
    		}

    		// Counts the rows before the match: if the item is the third row, the loop breaks with
    		// pos 2. If no row matches, pos ends equal to the row count. A match leaves the cursor
    		// on that row, which is where updateNavigationButtons reads isFirst and isLast.
    		int pos = 0;
    		if (cursor.moveToFirst()) {
    			do {
    				if (itemId == cursor.getLong(cursor.getColumnIndex("_id"))) {
    					break;
    				}
    				pos += 1;
    			} while (cursor.moveToNext());
    		}

    		activity.applyCursor(cursor, pos);
    	}
    }
    
    /**
     * Takes ownership of the list cursor, replaces position with the found index, and refreshes
     * the navigation buttons from where the cursor now points.
     */
    public void applyCursor(Cursor cursor, int position) {
		this.cursor = cursor;
		this.position = position;
		
		updateNavigationButtons();
    }
    
    /**
     * Needs a non-null cursor positioned by the caller. Next is hidden on the last row and
     * previous on the first, so with a single row both are hidden.
     */
    public void updateNavigationButtons() {
    	
    	if (cursor.isLast()) {
    		nextButton.setVisibility(View.GONE);
    	} else {
    		nextButton.setVisibility(View.VISIBLE);
    	}
    	
    	if (cursor.isFirst()) {
    		previousButton.setVisibility(View.GONE);
    	} else {
    		previousButton.setVisibility(View.VISIBLE);
    	}
    }
    
	protected void onUpdated() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		Resources res = getResources();
		context = this;
		
		setScreenName("Scavenger Item");

		packageName = getPackageName();
		
		super.onCreate(savedInstanceState);
		setContentView(AppResources.LayoutRes.scavenger_item);
		
		shareDir = FileUtils.getDirectory(this, "sh", false);
        
		// A threshold of 0 means no goal; the score persists between launches under
		// ScavengerScore.
		threshold = getPrefs().getInt("ScavengerThreshold", 0);
		score = getPrefs().getInt("ScavengerScore", 0);
		
		textColor = ColorUtils.parseColor(getPrefs().getString("TextColor", "FF40FF00"));
		buttonTextColor = ColorUtils.parseColor(getPrefs().getString("ButtonTextColor", "FF40FF00"));

		TextView goalView = (TextView) findViewById(AppResources.IdRes.scavenger_item_goal);
		
		goalView.setText(String.format("%,d", threshold));
		
		TextView goalLabelView = (TextView) findViewById(AppResources.IdRes.scavenger_item_goal_label);

		// With no threshold the label switches to Max Points and the goal becomes the sum of every
		// item's points; %,d groups digits, so 1200 shows as "1,200".
		int goal = threshold;
		
		if (goal == 0) {
			goalLabelView.setText("Max Points: ");
			goal = AppUtils.getScavengerTotalPoints();
		}
		
		goalView.setText(String.format("%,d", goal));
		
		scoreView = (TextView) findViewById(AppResources.IdRes.scavenger_item_score);
		
		scoreView.setText(Integer.toString(score));
		
		nameView = (TextView) findViewById(AppResources.IdRes.scavenger_item_name);
		nameView.setTextColor(textColor);
		
		pointsView = (TextView) findViewById(AppResources.IdRes.scavenger_item_points);
		pointsView.setTextColor(textColor);
		
		descriptionView = (TextView) findViewById(AppResources.IdRes.scavenger_item_description);
		descriptionView.setTextColor(textColor);
		
		completedStamp = (ImageView) findViewById(AppResources.IdRes.scavenger_item_completed);
		// The skin path pattern takes a file name and yields that file's path inside the current
		// skin.
		Drawable d = new BitmapDrawable(getResources(), String.format(getSkinPathPattern(), "completed_stamp.png"));
		completedStamp.setBackgroundDrawable(d);
		
		
		View rootView = findViewById(AppResources.IdRes.scavenger_item_layout_root);

		Drawable background = new BitmapDrawable(res, String.format(getSkinPathPattern(), "back_detail.png"));
		rootView.setBackgroundDrawable(background);
		
		//udpate root view
		setRootView(rootView);
		
		getSupportActionBar().setBackgroundDrawable(new BitmapDrawable(getResources(), String.format(getSkinPathPattern(), "back_title.png")));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Scavenger Hunt");
        setTitleTextColor(getSupportActionBar(), ColorUtils.parseColor(getPrefs().getString("TitleColor", "FF40FF00")));
		
		
		// Builds a skins/<skin name>/%1$s pattern; each PlainButtonDrawable below gets its own
		// copy of this pattern string.
		StringBuilder path = new StringBuilder(FileUtils.getDirectory(this, "skins", false, true).getPath());
		path.append("/");
		path.append(getSkinName());
		path.append("/%1$s");
		
		PlainButtonDrawable previousButtonDrawable = new PlainButtonDrawable(this, path.toString());
		previousButton = (Button) findViewById(AppResources.IdRes.scavenger_item_previous);
		previousButton.setBackgroundDrawable(previousButtonDrawable);
		previousButton.setTextColor(buttonTextColor);
		previousButton.setOnClickListener(new PreviousItemListener(this));
		
		
		PlainButtonDrawable nextButtonDrawable = new PlainButtonDrawable(this, path.toString());
		nextButton = (Button) findViewById(AppResources.IdRes.scavenger_item_next);
		nextButton.setBackgroundDrawable(nextButtonDrawable);
		nextButton.setTextColor(buttonTextColor);
		nextButton.setOnClickListener(new NextItemListener(this));
		
		PlainButtonDrawable helpButtonDrawable = new PlainButtonDrawable(this, path.toString());
		helpButton = (Button) findViewById(AppResources.IdRes.scavenger_item_help);
		helpButton.setBackgroundDrawable(helpButtonDrawable);
		helpButton.setTextColor(buttonTextColor);
		
		photoView = (ImageView) findViewById(AppResources.IdRes.scavenger_item_image);
		
		photoView.setOnClickListener(new PopupImageListener(this));

        
		//check if bitmap was saved during save of a rotated state
        Object obj = getLastNonConfigurationInstance();
        
        //if bitmap exists
        if (obj != null) {
        	
        	//set bitmap into image view
        	Bitmap photo = (Bitmap) obj;
        	photoView.setImageBitmap(photo);
        } 

		PlainButtonDrawable photoButtonDrawable = new PlainButtonDrawable(this, path.toString());

		imageLayout = (RelativeLayout) findViewById(AppResources.IdRes.scavenger_item_image_sublayout);

		photoButton = (Button) findViewById(AppResources.IdRes.scavenger_item_photo);
		photoButton.setBackgroundDrawable(photoButtonDrawable);
		photoButton.setTextColor(buttonTextColor);
		
		
		PlainButtonDrawable scanButtonDrawable = new PlainButtonDrawable(this, path.toString());
		scanButton = (Button) findViewById(AppResources.IdRes.scavenger_item_scan);
		scanButton.setBackgroundDrawable(scanButtonDrawable);
		scanButton.setTextColor(buttonTextColor);
		
		PlainButtonDrawable shareButtonDrawable = new PlainButtonDrawable(this, path.toString());
		shareButton = (Button) findViewById(AppResources.IdRes.scavenger_item_share);
		shareButton.setBackgroundDrawable(shareButtonDrawable);
		shareButton.setTextColor(buttonTextColor);
		
		PlainButtonDrawable sharePhotoButtonDrawable = new PlainButtonDrawable(this, path.toString());
		sharePhotoButton = (Button) findViewById(AppResources.IdRes.scavenger_item_share_photo);
		sharePhotoButton.setBackgroundDrawable(sharePhotoButtonDrawable);
		sharePhotoButton.setTextColor(buttonTextColor);
		
		
		// itemId and position have no defaults here and read as 0 if absent; the two optional ids
		// use -1 as their missing marker.
		Bundle extras = getIntent().getExtras();
		
		itemId = extras.getLong("com.dradetia.id");
		position = extras.getInt("com.dradetia.pos");
		fieldId = extras.getLong("com.dradetia.fid", -1);
		// The type id is stored as an int extra, so it is read as an int and widened to long
		// before the -1 check.
		fieldTypeId = (long) extras.getInt("com.dradetia.ftype", -1);
		
		if (fieldId == -1) {
			fieldId = null;
		}
		
		if (fieldTypeId == -1) {
			fieldTypeId = null;
		}
		
    	Resources r = getResources();
    	
		PositionQueryHandler handler = new PositionQueryHandler(this, itemId);
    	
    	// Token 1, no cookie; the list URI is built from the package name and the selected
    	// instance id, and the sort string is the one loadItem also uses.
    	handler.startQuery(1, 
				null, 
				Uri.parse(String.format(r.getString(AppResources.StringRes.scavenger_list_uri), packageName, Instance.getSelectedInstanceId(getPrefs()))), 
				res.getStringArray(AppResources.ArrayRes.scavenger_list_projection), 
				null, 
				null,
				r.getString(AppResources.StringRes.scavenger_list_sort));
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Runs on every resume, so returning from the camera, scanner or share screens redraws
		// completion and photo state.
		loadItem();
	}
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	
    	// Request 0: the returned URI's MediaStore DATA column gives the picked file's path, whose
    	// bytes are copied into photoFile and then shown; a missing path or file is ignored.
    	if (requestCode == 0) {
    		if (resultCode == RESULT_OK) {  
    			Uri selectedImage = data.getData();
            	
    			if (selectedImage != null) {
	            	//query path of selected image
	                String[] filePathColumn = {MediaStore.Images.Media.DATA};
	                
	                //run query and go to first row in result
	                Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
	                if (cursor.moveToFirst()) {
	                    
	                	//get index of data column
	                	int dataColumnIndex = cursor.getColumnIndex(filePathColumn[0]);
	                    
	                	//set picked path
	                	pickedPath = cursor.getString(dataColumnIndex);
	
	                    //check if it exists
	                    File photo = pickedPath == null ? null : new File(pickedPath);
	                    if (photo != null && photo.exists()) {
		                    try {
		                    	
		                    	//create stream for reading
		                    	FileInputStream inputStream = new FileInputStream(photo);
		            			
		            			//create stream for writing
		            			FileOutputStream outputStream = new FileOutputStream(photoFile);
		            			
		            			//copy all bytes
		            			AppUtils.copyStream(inputStream, outputStream);
		            			
		            			//flush output stream and sync data
		                    	outputStream.flush();
		                        // sync forces the copied bytes to storage before showPhoto decodes
		                        // the file.
		                        outputStream.getFD().sync();
		                        
		                        //close streams
		            			outputStream.close();
		            			inputStream.close();
		            			
		            			showPhoto();
	
		                    } catch (FileNotFoundException e) {
		                        
		                    } catch (IOException e) {
		                        e.printStackTrace();
		                    } 
	                    }
	                }
	                cursor.close();
    			}
    		}
    	} else if (requestCode == 1) {
    		
    		// Request 1 ignores the returned data; the photo is read from photoFile, and
    		// scannerClient receives the scanner connection callbacks.
    		if (resultCode == RESULT_OK) {
    			//create media scanner to add photo to gallery
    			mediaScanner = new MediaScannerConnection(this, scannerClient);
    			mediaScanner.connect();
    			
				showPhoto();
    		}
    	} else if (requestCode == 2) {
    		
    		// Request 2 is the ScanCodeActivity result from scanCode; an empty SCAN_RESULT is
    		// ignored without any dialog.
    		if (resultCode == RESULT_OK) {
    			Bundle extras = data.getExtras();
    			String result = extras.getString("SCAN_RESULT");
    			
    			if (!StringUtils.isEmpty(result)) {
    				
    				if (result.equalsIgnoreCase(guid)) {
    					
    					HashMap<String, String> complete = new HashMap<String, String>();
        				complete.put("guid", guid);
        				com.flurry.android.FlurryAgent.logEvent("Scavenger Item Complete", complete);
        				
    					// Adds this item's points: score 40 with a 10-point item becomes 50, shown
    					// at once and saved below.
    					score += points;
    					
    					scoreView.setText(Integer.toString(score));
    					
    					Resources res = getResources();
    					
    					// Inserting a row with ParentID set to itemId into the item URI records
    					// completion; loadItem later treats a nonzero ParentID as completed.
    					ContentValues values = new ContentValues();
    					
    					values.put("ParentID", itemId);
    					
    					getContentResolver().insert(Uri.parse(String.format(res.getString(AppResources.StringRes.scavenger_item_uri), packageName, itemId)), values);
    					
    					scanButton.setVisibility(View.GONE);
    					helpButton.setVisibility(View.GONE);
    					completedStamp.setVisibility(View.VISIBLE);
    					
    		        	AppPreferences.PreferencesEditor editor = getPrefs().edit();
        	        	
        	        	editor.putInt("ScavengerScore", score);
        	        	
        	        	editor.commit();
        	        	
        	        	String name = getPrefs().getString("ScavengerName", "");
        	        	String email = getPrefs().getString("ScavengerEmail", "");
        	        	String phone = getPrefs().getString("ScavengerPhone", "");

    					// threshold 0 means no goal, so register status is set to 3 at once and
    					// only the missing-contact dialog 0 can appear.
    					if (threshold != 0) {    
    						
            	        	// score > threshold-1 is the same as score >= threshold: with
            	        	// threshold 100, a score of exactly 100 counts as reached.
            	        	if (score > threshold-1) {
            	        		
            	        		// Status below 3 means the win is not yet recorded, so 3 is stored
            	        		// and winner dialog 3 shown; after that, later scans only prompt
            	        		// with dialog 0 when name, email or phone is empty.
            	        		if (getPrefs().getInt("ScavengerRegisterStatus", 0) < 3) {
            	        			
		        	        		editor.putInt("ScavengerRegisterStatus", 3);
		        	        		
		    			        	editor.commit();
		        	        		
		    		            	winnerMessage = getResources().getString(AppResources.StringRes.scavenger_winner_message);
		        	        		showDialog(3);
            	        		} else if (StringUtils.isEmpty(name) || StringUtils.isEmpty(email) || StringUtils.isEmpty(phone)) {
            	        			showDialog(0);
            	        		}
            	        	} else {
            	        		
    	        				if (StringUtils.isEmpty(name) || StringUtils.isEmpty(email) || StringUtils.isEmpty(phone)) {
    	        					showDialog(0);
    	        				}
                			}  
    					} else {

        					editor.putInt("ScavengerRegisterStatus", 3);
        	        		
    			        	editor.commit();
    	        			
    						if (StringUtils.isEmpty(name) || StringUtils.isEmpty(email) || StringUtils.isEmpty(phone)) {
    							showDialog(0);
    						}
    					}
    	    		} else {
    	    			// The scanned code differs from this item's guid.
    	    			showDialog(2);
    	    		}
    			}
    		}
    	}
    }
    
	
	/**
	 * Builds the managed dialogs by id: 0 asks to register, 1 reports the threshold reached, 2
	 * reports a mismatched code, 3 announces a win; other ids go to the superclass. None is
	 * cancelable, so one of its buttons must close it.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {

		Resources res = getResources();
		AlertDialog.Builder builder;
		
		Dialog dialog;
		
		switch(id) {
		case 2:
			builder = new AlertDialog.Builder(this);
			
			builder.setTitle(AppResources.StringRes.scav_code_doesnt_match_title)
			.setMessage(AppResources.StringRes.scav_code_doesnt_match)
			.setCancelable(false)
			.setPositiveButton("OK", new CancelDialogListener(this));

			dialog = builder.create();
			break;
			
			
		case 0:
			
			builder = new AlertDialog.Builder(this);
			builder.setTitle(res.getString(AppResources.StringRes.scavenger_register_dialog_title))
			.setMessage(res.getString(AppResources.StringRes.scavenger_register_dialog_message))
			.setCancelable(false)
			.setPositiveButton("Yes", new ClearDialogListener(this))
			.setNegativeButton("No", new ResetDialogListener(this));

			dialog = builder.create();
			
			break;
			
		case 3:
			
			builder = new AlertDialog.Builder(this);
			builder.setTitle(res.getString(AppResources.StringRes.scavenger_winner_title))
			.setMessage(res.getString(AppResources.StringRes.scavenger_winner_message))
			.setCancelable(false)
			.setPositiveButton("Yes", new RegisterDialogListener(this))
			.setNegativeButton("No", new DismissDialogListener(this));

			dialog = builder.create();
			
			break;
			
		case 1:
			
			builder = new AlertDialog.Builder(this);
			builder.setTitle(res.getString(AppResources.StringRes.scavenger_threshold_reached_title))
			.setMessage(AppResources.StringRes.scavenger_threshold_reached_message)
			.setCancelable(false)
			.setPositiveButton("OK", new HideDialogListener(this));

			dialog = builder.create();
			
			break;
			
		default:
			dialog = super.onCreateDialog(id);
		}
		
		return dialog;
	}
	
	/**
	 * Runs before each showing; only dialog 1 is changed, its message replaced by winnerMessage.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		
		super.onPrepareDialog(id, dialog);
		
		switch(id) {
		case 1:
			AlertDialog alertDialog = (AlertDialog) dialog;
			alertDialog.setMessage(winnerMessage);
			
			break;
							 
		}
	}
	
	MediaScannerConnection mediaScanner;
    private String pickedPath;
    
    private MediaScannerConnection.MediaScannerConnectionClient scannerClient = new ItemScanListener(this);
	
	/**
	 * Does nothing while photoFile is null. If the file exists it decodes a reduced bitmap, shows
	 * it, changes the button to Retake Photo and reveals the share-photo button; otherwise it
	 * hides the image area and share-photo button.
	 */
	private void showPhoto() {
		
		//if file object is valid
        if (photoFile != null) {
            
            //check if photo file exists
            if (photoFile.exists()) {
            	
            	//build options and set sample size
            	BitmapFactory.Options options = new BitmapFactory.Options();
            	// A sample size of 4 reads every fourth pixel in each direction: a 2000x1600 photo
            	// decodes as 500x400, one sixteenth of the memory.
            	options.inSampleSize = 4;
                
            	//create bitmap and attach it to image view
            	Bitmap photo = BitmapFactory.decodeFile(photoFile.getPath(), options);
                photoView.setImageBitmap(photo);
                
                imageLayout.setVisibility(View.VISIBLE);
                
                photoButton.setText("Retake Photo");
                sharePhotoButton.setVisibility(View.VISIBLE);
                
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imageLayout.getLayoutParams();
                // Margins are raw pixel values and are changed in place on the layout's existing
                // params.
                layoutParams.setMargins(225, 5, 0, 0);
            } else {
            	sharePhotoButton.setVisibility(View.GONE);
            	imageLayout.setVisibility(View.GONE);
            	photoButton.setText("Take Picture");
            }
        }
	}
	
	/**
	 * Queries the item URI and reads the row at position; an empty result changes nothing. Type
	 * "2" items show the image area, the photo button only while incomplete, and point photoFile
	 * at sh_<guid>.jpg. Other types show the share button and hide the photo controls. Completion
	 * then decides between the scan and help buttons and the completed stamp.
	 */
	public void loadItem() {
		
		Resources res = getResources();

    	Cursor itemCursor = getContentResolver().query(
    			Uri.parse(String.format(res.getString(AppResources.StringRes.scavenger_item_uri), packageName, itemId)),
    			res.getStringArray(AppResources.ArrayRes.scavenger_item_projection), 
				null, 
				null,
				res.getString(AppResources.StringRes.scavenger_list_sort));
    	
    	if (itemCursor.moveToFirst()) {
    		
    		// position comes from the extra or from PositionQueryHandler's index.
    		itemCursor.moveToPosition(position);
    		
	    	nameView.setText(itemCursor.getString(itemCursor.getColumnIndex("Name")).trim());
	    	
	    	descriptionView.setText(itemCursor.getString(itemCursor.getColumnIndex("Description")).trim());
	    	
	    	points = itemCursor.getInt(itemCursor.getColumnIndex("PointValue"));
	    	
	    	// Singular only for exactly 1: "1 point", but "0 points" and "5 points".
	    	if (points == 1) {
	    		pointsView.setText(points + " point");
	    	} else {
	    		pointsView.setText(points + " points");
	    	}
	    	
	    	guid = itemCursor.getString(itemCursor.getColumnIndex("Guid"));
	    	
	    	String type = itemCursor.getString(itemCursor.getColumnIndex("Type"));
	    	
	    	// This local shadows the score field; a nonzero ParentID only marks the item as
	    	// completed.
	    	int score = itemCursor.getInt(itemCursor.getColumnIndex("ParentID"));
	    	
	    	if (type.equalsIgnoreCase("2")) {
	    		shareButton.setVisibility(View.GONE);
				
				imageLayout.setVisibility(View.VISIBLE);
				
				if (score == 0) {
					photoButton.setVisibility(View.VISIBLE);
				} else {
					photoButton.setVisibility(View.GONE);
				}

		        photoFile = new File(shareDir, "sh_" + guid + ".jpg");
				
				showPhoto();
	    	} else {
	    		
	    		imageLayout.setVisibility(View.GONE);
	    		
	    		shareButton.setVisibility(View.VISIBLE);
	    		sharePhotoButton.setVisibility(View.GONE);
	    		photoButton.setVisibility(View.GONE);
	    	}
	    	
	    	// A completed item cannot be scanned again, so scan and help are hidden and the stamp
	    	// shown.
	    	if (score != 0) {
	    		scanButton.setVisibility(View.GONE);
	    		helpButton.setVisibility(View.GONE);
	    		completedStamp.setVisibility(View.VISIBLE);
	    		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imageLayout.getLayoutParams();
		        layoutParams.setMargins(210, 5, 0, 0);
	    	} else {
	    		scanButton.setVisibility(View.VISIBLE);
	    		helpButton.setVisibility(View.VISIBLE);
	    		completedStamp.setVisibility(View.GONE);
	    	}
    	}
    	
    	itemCursor.close();
	}
	
	/**
	 * Releases the views before super.onDestroy, then closes the list cursor taken by applyCursor
	 * and asks SQLite to free memory.
	 */
	@Override
	protected void onDestroy() {
		
		AppUtils.releaseView(getRootView());
		setRootView(null);
		
		super.onDestroy();
		
		if (cursor != null) {
        	
        	if (!cursor.isClosed()) {
        		cursor.close();
        	}
        
        	cursor = null;
        }
        
        SQLiteDatabase.releaseMemory();
	}
	
	/**
	 * Request code 2 routes the scanner's result to the scan branch of onActivityResult.
	 */
	public void scanCode(View view) {
		
		Intent code = new Intent(this, ScanCodeActivity.class);
		startActivityForResult(code, 2);
	}
	
	/**
	 * PhotoChoiceListener receives the tapped index: 0 for Take With Camera, 1 for Pick From
	 * Gallery.
	 */
	public void getPhoto(View view) {
		
		final CharSequence[] items = {"Take With Camera", "Pick From Gallery"};
		
    	AlertDialog.Builder builder = new AlertDialog.Builder(context);
    	builder.setTitle("Choose Picture");
    	builder.setNegativeButton("Cancel", new CloseDialogListener(this));
    	builder.setItems(items, new PhotoChoiceListener(this));
    	
    	AlertDialog alert = builder.create();
    	alert.show();
    }

	/**
	 * The share screen is found by class name in this package, through the activity class pattern.
	 */
	public void shareStatus(View view) {
		
		statusCaption = getPrefs().getString("ScavSocialCaption", "");

		Intent shareStatus = new Intent();
		shareStatus.setClassName(getPackageName(), String.format(getActivityClassPattern(), "SocialShareActivity"));
		shareStatus.putExtra("com.dradetia.message", statusCaption);
		shareStatus.putExtra("com.dradetia.pagetitle", "Share");
		startActivity(shareStatus);
	}
	
	/**
	 * The photo path is built the same way as photoFile in loadItem, so the share screen gets this
	 * item's saved photo.
	 */
	public void sharePhoto(View view) {
		
		photoCaption = getPrefs().getString("ScavSocialCaption", "");

		Intent sharePhoto = new Intent();
		sharePhoto.setClassName(getPackageName(), String.format(getActivityClassPattern(), "PhotoShareActivity"));
		sharePhoto.putExtra("com.dradetia.message", photoCaption);
		sharePhoto.putExtra("com.dradetia.pagetitle", "Photo");
		sharePhoto.putExtra("com.dradetia.photo_path", shareDir + "/sh_" + guid + ".jpg");
		startActivity(sharePhoto);
	}
	
	/**
	 * Opens the info screen with info_type 4.
	 */
	public void getHelp(View view) {
		
		Intent help = new Intent();
		help.setClassName(getPackageName(), String.format(getActivityClassPattern(), "ScavengerInfoActivity"));
		help.putExtra("com.dradetia.info_type", 4);
		startActivity(help);
	}
	
	/**
	 * Home (up) finishes this screen; every other item is reported as unhandled.
	 */
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                this.finish();
                break;
            default:
                handled = false;
                break;
        }
        return handled;
    }
}
