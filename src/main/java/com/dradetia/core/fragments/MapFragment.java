/*
 * Shows a stored tiled map in a web view and relays the page's requests back into the app's
 * content provider and screens. When the activity is created, the map name and optional pan-to
 * name from the arguments drive buildMapScript. It queries the map row, which also sets mapId and
 * mapFileName, then the map's layers with their annotations and its flags, and turns them into
 * JavaScript variable assignments. That script replaces a placeholder in the map's local HTML
 * file, which is loaded only if a completion marker file sits beside it; otherwise an unavailable
 * dialog is shown. handleCommand parses commands sent by the page to show or hide layers, add,
 * move or remove flags, run a search whose ids go back to the page, or open another screen.
 */
package com.dradetia.core.fragments;

import android.content.ContentValues;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dradetia.core.AppResources;
import com.dradetia.core.fragments.dialogs.MessageDialogFragment;
import com.dradetia.core.helpers.AppUtils;
import com.dradetia.core.helpers.FileUtils;
import com.dradetia.core.helpers.IntentLauncher;
import com.dradetia.core.helpers.StringUtils;
import com.dradetia.core.views.SeedWebView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;

import org.json.JSONArray;
import org.json.JSONObject;

public class MapFragment extends FlurryFragment {
	private SeedWebView webView;
	private FrameLayout mapContainer;
	/**
	 * Zero until loadMapInfo finds the map row; loadLayers, loadFlags, searchMapIds and the flag
	 * commands all build their URIs or selections from it, so loadMapInfo has to run first.
	 */
	private int mapId;
	/**
	 * Set from the map row's FileName column; it names the map's directory, its HTML page and its
	 * completion marker file.
	 */
	private String mapFileName;
	private File mapDirectory;
	/**
	 * Never null once set through setPanToName; an empty value means the full interactive map, a
	 * non-empty one the narrowed pan view.
	 */
	private String panToName;
	long startTime = 0;
	
	/**
	 * Both values are stored under the keys that onActivityCreated reads back; a null panToName
	 * later becomes an empty string.
	 */
	public static MapFragment newInstance(String map, String panToName) {
		MapFragment f = new MapFragment();
		
		Bundle b = new Bundle();
		b.putString("com.dradetia.map", map);
		b.putString("com.dradetia.panToName", panToName);
		f.setArguments(b);
		
		return f;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		RelativeLayout v = (RelativeLayout) inflater.inflate(AppResources.LayoutRes.map_fragment, container, false);
    	setContentView(v);
    	
    	return v;
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
    	super.onActivityCreated(savedInstanceState);
    	
    	// Without a name no map row can be queried, so the dialog is shown and no web view is
    	// built.
    	String mapName = getArguments().getString("com.dradetia.map");
    	if (TextUtils.isEmpty(mapName)) {
			Log.e(getActivityPattern(), "The map's name has not been given.");
			showUnavailableDialog();
			
			return;
		}
    	
    	String panToName = getArguments().getString("com.dradetia.panToName");
		setPanToName(panToName);
    	
    	// The pan-to name must already be set here, because loadMapInfo, loadLayers and loadFlags
    	// all branch on it.
    	String mapJS = buildMapScript(mapName);
    	Log.d("MapJSON", mapJS);
    	
    	// Uses the file name that buildMapScript just read from the map row, so this call has to
    	// follow it.
    	setMapDirectory(FileUtils.getDirectory(getActivity(), "maps", getMapFileName(), true, false));
    	
        setWebView(new SeedWebView(getActivity()));
        final SeedWebView wb = getWebView();
        wb.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // JavaScript is enabled because the page depends on the injected variable assignments;
        // built-in zoom controls are turned off and the background is transparent.
        wb.getSettings().setJavaScriptEnabled(true);
        wb.getSettings().setBuiltInZoomControls(false);
        wb.setBackgroundColor(Color.TRANSPARENT);
        wb.getSettings().setGeolocationDatabasePath(getActivity().getApplicationInfo().dataDir);
        
        FrameLayout map_browser = (FrameLayout) getView().findViewById(AppResources.IdRes.map_browser);
        // The container is kept so onDestroy can detach the web view from it.
        setMapContainer(map_browser);
        map_browser.addView(wb);
        map_browser.setVisibility(View.VISIBLE);
        
        wb.setWebChromeClient(new DebugChromeClient(this));
        wb.setWebViewClient(new UrlOverrideClient(this));
        
        StringBuilder sb = new StringBuilder(getMapDirectory().getPath()).append("/").append(getMapFileName()).append(".html");
        // For a file name of "hall" the marker is "<dir>/.hall_completed"; the page is read only
        // when this marker exists, otherwise the map counts as unavailable.
        File completedFile = new File(getMapDirectory().getPath(), String.format(".%1$s_completed", getMapFileName()));
        if (completedFile.exists()) {
	        FileReader reader = null;
	        try {
				reader = new FileReader(sb.toString());
				BufferedReader buffReader = new BufferedReader(reader);
				
				sb = new StringBuilder();
				String line;
				// readLine strips line ends, so '\n' is added back to keep lines apart; without it
				// a script line comment would swallow the lines after it.
				while ((line = buffReader.readLine()) != null) {
		            sb.append(line).append('\n');
		        }
				
				String mapHTML = sb.toString();
				// Every occurrence of the placeholder becomes the generated assignments, so the
				// page receives mapConfigJSON, layersJSON and flagsJSON as string literals.
				mapHTML = mapHTML.replace("%%nativeReplaceBlock%%", mapJS);
				// The base URL points at the map directory so relative references in the page
				// resolve to files stored beside it.
				wb.loadDataWithBaseURL("file:///" + getMapDirectory().getPath() + "/", mapHTML, "text/html", "UTF-8", null);
	        } catch (FileNotFoundException fe) {
	        	// A missing HTML page despite the marker shows the dialog; any other read error is
	        	// only printed and leaves the web view empty.
	        	showUnavailableDialog();
	        } catch (Exception e) {
				e.printStackTrace();
			} finally {
				// If the reader was never opened, the failing close is swallowed here.
				try {
					reader.close();
				} catch (Exception e) {}
			}
        }
        else {
        	showUnavailableDialog();
        }
    }
    
	@Override
	public void onResume() {
		super.onResume();
		
		SeedWebView wb = getWebView();
		// clearCache(false) clears the in-memory resource cache but keeps cached files on disk.
		if (wb != null)
			wb.clearCache(false);
	}
	
	@Override
	public void onLowMemory() {
		SeedWebView wb = getWebView();
		// The web view is null when the map name was missing and no view was built.
		if (wb != null) {
			wb.clearCache(false);
			wb.freeMemory();
		}
		
		super.onLowMemory();
	}
	
	@Override
	public void onDestroy() {
		// The web view is detached from its container before destroy is called, so the destroyed
		// view is no longer part of the layout.
		FrameLayout map_browser = getMapContainer();
		if (map_browser != null)
			map_browser.removeAllViews();
		
		SeedWebView wb = getWebView();
		if (wb != null)
			wb.destroy();
		
		super.onDestroy();
	}
    
    /**
     * Calls loadMapInfo first because it sets mapId, which loadLayers and loadFlags read. The
     * result has the form mapConfigJSON = '{...}'; layersJSON = '[...]'; flagsJSON = '[...]'; with
     * each JSON text placed inside a single-quoted JavaScript string.
     */
    protected String buildMapScript(String mapName) {
    	JSONObject jsonMap = loadMapInfo(mapName);
		JSONArray jsonLayers = loadLayers();
		JSONArray jsonFlags = loadFlags();
		
		StringBuilder sb = new StringBuilder();
		sb.append("mapConfigJSON = '").append(jsonMap.toString()).append("'; ");
		sb.append("layersJSON = '").append(jsonLayers.toString()).append("'; ");
		sb.append("flagsJSON = '").append(jsonFlags.toString()).append("';");
		
		return sb.toString();
    }
	
	/**
	 * Reads the first row only; if there is none or the query fails, an empty object is returned
	 * and mapId keeps its previous value, 0 for a new fragment, so layers and flags are then
	 * skipped.
	 */
	protected JSONObject loadMapInfo(String mapName) {
		JSONObject jsonMap = new JSONObject();
		Cursor c = null;
		
		try {
			Resources r = getResources();
			// The URI comes from formatting the package name and the map name into a string
			// resource.
			c = getActivity().getContentResolver().query(Uri.parse(String.format(r.getString(AppResources.StringRes.tiled_map_uri), getActivity().getPackageName(), mapName)), r.getStringArray(AppResources.ArrayRes.tiled_map_projection), null, null, null);
			if (c.moveToFirst()) {
				setMapId(c.getInt(c.getColumnIndex("_id")));
				setMapFileName(c.getString(c.getColumnIndex("FileName")));
				int mapType = c.getInt(c.getColumnIndex("MapType"));
				
				int initialZoom = 0;
				int centerButton = 0;
				int layerButton = 0;
				int flagButton = 0;
				int searchButton = 0;
				
				// Without a pan-to name, zoom and button flags come from the row; with one, every
				// button stays 0 and zoom is fixed: 3 when MapType is 1, 15 for any other type.
				if (!hasPanToName()) {
					initialZoom = c.getInt(c.getColumnIndex("InitialZoom"));
					centerButton = c.getInt(c.getColumnIndex("CenterButton"));
					layerButton = c.getInt(c.getColumnIndex("LayerButton"));
					flagButton = c.getInt(c.getColumnIndex("FlagButton"));
					searchButton = c.getInt(c.getColumnIndex("SearchButton"));
				}
				else {
					initialZoom = (mapType == 1) ? 3 : 15;
				}
				
				// The center coordinates come from the row in both modes, and panToName is written
				// even when it is empty.
				jsonMap.put("id", getMapId());
				jsonMap.put("name", StringUtils.escape(c.getString(c.getColumnIndex("Name"))));
				jsonMap.put("mapType", mapType);
				jsonMap.put("initialZoom", initialZoom);
				jsonMap.put("lat", c.getDouble(c.getColumnIndex("CenterLatitude")));
				jsonMap.put("lng", c.getDouble(c.getColumnIndex("CenterLongitude")));
				jsonMap.put("centerButton", centerButton);
				jsonMap.put("layerButton", layerButton);
				jsonMap.put("flagButton", flagButton);
				jsonMap.put("searchButton", searchButton);
				jsonMap.put("panToName", StringUtils.escape(getPanToName()));
			}
		} catch (Exception e) {
			e.printStackTrace();
			
		} finally {
			try {
				c.close();	    		
			}catch (Exception e) {}
		}
		
		return jsonMap;
	}
	
	/**
	 * Returns an empty array when mapId is not positive. Otherwise, for each layer row in the
	 * order of the sort resource, a nested query collects that layer's annotations and stores them
	 * under "annotations".
	 */
	protected JSONArray loadLayers() {
		JSONArray jsonLayers = new JSONArray();
		
		if (getMapId() > 0) {
			Cursor c = null;
			
			try {
				Resources r = getResources();
				c = getActivity().getContentResolver().query(Uri.parse(String.format(r.getString(AppResources.StringRes.tiled_map_layers_uri), getActivity().getPackageName(), getMapId())), r.getStringArray(AppResources.ArrayRes.tiled_map_layers_projection), null, null, r.getString(AppResources.StringRes.tiled_map_layers_sort));
				if (c.moveToFirst()) {
					do {
						JSONObject jsonLayer = new JSONObject();
						
						int layerId = c.getInt(c.getColumnIndex("_id"));
						jsonLayer.put("id", layerId);
						jsonLayer.put("name", StringUtils.escape(c.getString(c.getColumnIndex("Name"))));
						jsonLayer.put("image", StringUtils.escape(c.getString(c.getColumnIndex("Image"))));
						jsonLayer.put("initialZoom", c.getInt(c.getColumnIndex("InitialZoom")));
						
						// The local hidden ends up as the value written under "visible": 0 only
						// when the row's Hidden is positive and no pan-to name is set, else 1, so
						// in pan mode every layer is shown. Example: Hidden=1 with no pan name
						// gives visible=0; Hidden=0 gives 1.
						int hidden = 0;
						if ((c.getInt(c.getColumnIndex("Hidden")) > 0) && !hasPanToName())
							hidden = 0;
						else
							hidden = 1;
						
						jsonLayer.put("visible", hidden);
						
						JSONArray jsonAnnotations = new JSONArray();
						// A failed annotation query is printed and leaves this layer with whatever
						// annotations were already collected, while the outer loop goes on to the
						// next layer.
						Cursor d = null;
						
						try {
							d = getActivity().getContentResolver().query(Uri.parse(String.format(r.getString(AppResources.StringRes.tiled_map_annotations_uri), getActivity().getPackageName(), layerId)), r.getStringArray(AppResources.ArrayRes.tiled_map_annotations_projection), null, null, r.getString(AppResources.StringRes.tiled_map_annotations_sort));
							if (d.moveToFirst()) {
								do {
									String annotationName = d.getString(d.getColumnIndex("Name"));
									int actionID = 0;
									String filter = "";
									
									// When panning to a name, only that annotation is shown and it has no action
									if (hasPanToName()) {
										if (getPanToName().equalsIgnoreCase(annotationName)) {
											// -1 matches none of the action ids dispatched in
											// handleCommand, and the filter stays empty.
											actionID = -1;
										}
										else {
											// Inside a do-while, continue jumps to the moveToNext
											// condition, so the cursor still advances past the
											// skipped row.
											continue;
										}
									}
									else {
										actionID = d.getInt(d.getColumnIndex("Action"));
										filter = d.getString(d.getColumnIndex("Filter"));
									}
									
									JSONObject jsonAnnotation = new JSONObject();
									// The annotation id comes from the MapAnnotationId column, not
									// from the row's _id.
									jsonAnnotation.put("id", d.getInt(d.getColumnIndex("MapAnnotationId")));
									jsonAnnotation.put("name", StringUtils.escape(annotationName));
									jsonAnnotation.put("image", StringUtils.escape(d.getString(d.getColumnIndex("Image"))));
									jsonAnnotation.put("lat", d.getDouble(d.getColumnIndex("Latitude")));
									jsonAnnotation.put("lng", d.getDouble(d.getColumnIndex("Longitude")));
									jsonAnnotation.put("action", actionID);
									jsonAnnotation.put("filter", StringUtils.escape(filter));
									
									jsonAnnotations.put(jsonAnnotation);
								} while(d.moveToNext());
							}
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							try {
								d.close();
							} catch (Exception e) {}
						}
						
						jsonLayer.put("annotations", jsonAnnotations);
						
						jsonLayers.put(jsonLayer);
					} while(c.moveToNext());
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					c.close();
				} catch (Exception e) {}
			}
		}
		
		return jsonLayers;
	}
	
	protected JSONArray loadFlags() {
		JSONArray jsonFlags = new JSONArray();
		
		// Flags are left out entirely in pan mode and when no map row was found.
		if (getMapId() > 0 && !hasPanToName()) {
			Cursor c = null;
			
			try {
				Resources r = getResources();
				c = getActivity().getContentResolver().query(Uri.parse(String.format(r.getString(AppResources.StringRes.tiled_map_flags_uri), getActivity().getPackageName(), getMapId())), r.getStringArray(AppResources.ArrayRes.tiled_map_flags_projection), null, null, r.getString(AppResources.StringRes.tiled_map_flags_sort)); 
				if (c.moveToFirst()) {
					do {
						JSONObject jsonFlag = new JSONObject();
						jsonFlag.put("id", c.getInt(c.getColumnIndex("FlagID")));
						jsonFlag.put("name", StringUtils.escape(c.getString(c.getColumnIndex("Name"))));
						jsonFlag.put("lat", c.getDouble(c.getColumnIndex("Latitude")));
						jsonFlag.put("lng", c.getDouble(c.getColumnIndex("Longitude")));
						
						jsonFlags.put(jsonFlag);
					} while (c.moveToNext());
				}
			}
			catch (Exception e)	{
				e.printStackTrace();
			}
			finally {
				try {
					c.close();
				}
				catch (Exception e) {}
			}
		}
		
		return jsonFlags;
	}    
    
    /**
     * Returns the _id values of matching rows as a JSON array, e.g. [4,9]; no match or a failed
     * query gives an empty array. The current mapId is formatted into the URI along with the
     * encoded text.
     */
    protected JSONArray searchMapIds(String searchText) {
    	JSONArray ids = new JSONArray();
    	
    	// The search text is encoded before it is formatted into the URI string.
    	Uri searchUri = Uri.parse(String.format(getResources().getString(AppResources.StringRes.tiled_map_search_uri), getActivity().getPackageName(), getMapId(), Uri.encode(searchText)));
		String[] searchProjection = getResources().getStringArray(AppResources.ArrayRes.tiled_map_search_projection);
		
    	Cursor c = null;
    	try {
    		c = getActivity().getContentResolver().query(searchUri, searchProjection, null, null, null);
    		if (c.moveToFirst()) {
    			do {
    				ids.put(c.getInt(c.getColumnIndex("_id")));
    			} while(c.moveToNext());
    		}
    	} catch (Exception e) {
    		e.printStackTrace();
    	} finally {
    		try {
        		c.close();
    		} catch (Exception e) {}
    	}
    	
		return ids;
    }
    
    protected void handleCommand(String urlOverride) {
		// Commands from the map page come as http://dradetia/<command>/<arguments...>
		String command = urlOverride.replace("http://dradetia/", "");
		
		TextUtils.SimpleStringSplitter splitter = new TextUtils.SimpleStringSplitter('/');
		splitter.setString(command);
		
		// The command name is matched case-insensitively against each branch.
		String command_root = splitter.next();
		Resources r = getResources();
		
		// Layer visibility is written to the provider, so the next script build reflects it; the
		// page itself is not reloaded here.
		if (command_root.equalsIgnoreCase("showLayer")) {
			int layerId = Integer.parseInt(splitter.next());
			
			ContentValues values = new ContentValues();
			values.put("Hidden", 0);
			
			getActivity().getContentResolver().update(Uri.parse(String.format(r.getString(AppResources.StringRes.tiled_map_layer_uri), getActivity().getPackageName(), layerId)), values, null, null);
		}
		else if (command_root.equalsIgnoreCase("hideLayer")) {
			int layerId = Integer.parseInt(splitter.next());			
			
			ContentValues values = new ContentValues();
			values.put("Hidden", 1);
			
			getActivity().getContentResolver().update(Uri.parse(String.format(r.getString(AppResources.StringRes.tiled_map_layer_uri), getActivity().getPackageName(), layerId)), values, null, null);
		}
		else if (command_root.equalsIgnoreCase("addFlag")) {
			// Arguments are flag id, name, latitude and longitude in that order; the new row is
			// tied to the current mapId.
			int flagId = Integer.parseInt(splitter.next());
			String flagName = StringUtils.unescape(splitter.next());
			double flagLatitude = Double.parseDouble(splitter.next());
			double flagLongitude = Double.parseDouble(splitter.next());
			
			ContentValues values = new ContentValues();
			values.put("Latitude", flagLatitude);
			values.put("Longitude", flagLongitude);
			values.put("FlagID", flagId);
			values.put("Name", flagName);
			values.put("MapID", getMapId());
			
			getActivity().getContentResolver().insert(Uri.parse(String.format(r.getString(AppResources.StringRes.tiled_map_flags_uri), getActivity().getPackageName(), getMapId())), values);
		}
		else if (command_root.equalsIgnoreCase("moveFlag")) {
			// Only the coordinates change; the selection matches both the flag id and this map, so
			// a flag with the same id on another map is left as is.
			int flagId = Integer.parseInt(splitter.next());
			double flagLatitude = Double.parseDouble(splitter.next());
			double flagLongitude = Double.parseDouble(splitter.next());
			int mapId = getMapId();
			
			ContentValues values = new ContentValues();
			values.put("Latitude", flagLatitude);
			values.put("Longitude", flagLongitude);
			
			getActivity().getContentResolver().update(Uri.parse(String.format(r.getString(AppResources.StringRes.tiled_map_flags_uri), getActivity().getPackageName(), getMapId())), values, "FlagID = " + flagId + " AND MapID = " + mapId, null);
		}
		else if (command_root.equalsIgnoreCase("removeFlag")) {
			// Both ids are ints parsed from text, so the selection string holds only numbers.
			int flagId = Integer.parseInt(splitter.next());
			int mapId = getMapId();
			
			getActivity().getContentResolver().delete(Uri.parse(String.format(r.getString(AppResources.StringRes.tiled_map_flags_uri), getActivity().getPackageName(), getMapId())), "FlagID = " + flagId + " AND MapID = " + mapId, null);
		}
		else if (command_root.equalsIgnoreCase("search")) {
			// An empty term sends nothing back. Otherwise the ids are passed to the page's
			// NativeSearchComplete function as a quoted string such as '[4,9]'.
			String searchTerms = StringUtils.unescape(splitter.next());
			if (!TextUtils.isEmpty(searchTerms)) {
				String ids = searchMapIds(searchTerms).toString();
				getWebView().loadUrl("javascript:NativeSearchComplete('" + ids + "')");
			}
		}
		else if (command_root.equalsIgnoreCase("action")) {
			// The second argument serves two ways: parsed as an int item id for the screen
			// actions, and kept as raw text for the URL actions 7 and 8.
			int actionID = Integer.parseInt(splitter.next());
			String actionInfo = StringUtils.unescape(splitter.next());
			int actionItem = parseIntOrDefault(actionInfo);
			
			switch (actionID) {
				// Cases 2, 3, 4 and 17 need a numeric item; without one a toast is shown and no
				// screen opens.
				case 2:
					if (actionItem == -1) {
						Toast.makeText(getActivity(), AppResources.StringRes.crash_toast_text, Toast.LENGTH_LONG).show();
						return;
					}
					
					// Term strings come from preferences, empty when unset, and are handed to the
					// opened screen.
					String termEvent = getPrefs().getString("TermEvent", "");
					IntentLauncher.openScreen(getActivity(),
							 				  getPrefs(),
							 				  getActivity().getSupportFragmentManager(),
							 				  127,
							 				  actionItem, 
							 				  termEvent,
							 				  null);
					break;
				// The item is passed as the location even when it is -1, since this case has no
				// numeric check.
				case 1:
					String termEvents = getPrefs().getString("TermEventPlural", "");
					IntentLauncher.openScreenAtLocation(getActivity(),
			 				  				  getPrefs(),
			 				  				  getActivity().getSupportFragmentManager(),
			 				  				  2,
			 				  				  -1L, 
			 				  				  termEvents,
			 				  				  null,
			 				  				  actionItem);
					break;
				case 3:
					if (actionItem == -1) {
						Toast.makeText(getActivity(), AppResources.StringRes.crash_toast_text, Toast.LENGTH_LONG).show();
						return;
					}
					
					String termItem = getPrefs().getString("TermItem", "");
					IntentLauncher.openScreen(getActivity(),
							 				  getPrefs(),
							 				  getActivity().getSupportFragmentManager(),
							 				  128,
							 				  actionItem, 
							 				  termItem,
							 				  null);
					break;
				case 4:
					if (actionItem == -1) {
						Toast.makeText(getActivity(), AppResources.StringRes.crash_toast_text, Toast.LENGTH_LONG).show();
						return;
					}
					
					String termVendor = getPrefs().getString("TermVendor", "");
					IntentLauncher.openScreen(getActivity(),
							 				  getPrefs(),
							 				  getActivity().getSupportFragmentManager(),
							 				  129,
							 				  actionItem, 
							 				  termVendor,
							 				  null);
					break;
				case 5:
					Toast.makeText(getActivity(), "MAP_ACTION_SUBITEM not implemented", Toast.LENGTH_LONG).show();
					break;
				case 6:
					Toast.makeText(getActivity(), "MAP_ACTION_VENDORITEM not implemented", Toast.LENGTH_LONG).show();
					break;
				// Actions 7 and 8 both open the unescaped info text as a URL.
				case 7:
					AppUtils.openUrl(getActivity(), actionInfo);
					break;
				case 8:
					AppUtils.openUrl(getActivity(), actionInfo);
					break;
				case 9:
					Toast.makeText(getActivity(), "MAP_ACTION_CHECKIN not implemented", Toast.LENGTH_LONG).show();
					break;
				case 10:
					Toast.makeText(getActivity(), "MAP_ACTION_FOURSQUARE not implemented", Toast.LENGTH_LONG).show();
					break;
				// Actions 11, 13 and 14 open screens with no item, using -1L and the plural term
				// from preferences.
				case 11:
					String termSponsors = getPrefs().getString("TermSponsorPlural", "");
					IntentLauncher.openScreen(getActivity(),
			 				  				  getPrefs(),
			 				  				  getActivity().getSupportFragmentManager(),
			 				  				  20,
			 				  				  -1L, 
			 				  				  termSponsors,
			 				  				  null);
					break;
				case 12:
					Toast.makeText(getActivity(), "MAP_ACTION_SPONSORITEM_DETAIL not implemented", Toast.LENGTH_LONG).show();
					break;
				case 13:
					String termItems = getPrefs().getString("TermItemPlural", "");
					IntentLauncher.openScreen(getActivity(),
			 				  				  getPrefs(),
			 				  				  getActivity().getSupportFragmentManager(),
			 				  				  3, 
			 				  				  -1L,
			 				  				  termItems,
			 				  				  null);
					break;
				case 14:
					String termVendors = getPrefs().getString("TermVendorPlural", "");
					IntentLauncher.openScreen(getActivity(),
				  		  					  getPrefs(),
				  		  					  getActivity().getSupportFragmentManager(),
				  		  					  6, 
				  		  					  -1L,
				  		  					  termVendors,
				  		  					  null);
					break;
				case 15:
					Toast.makeText(getActivity(), "MAP_ACTION_SUBITEM_LIST not implemented", Toast.LENGTH_LONG).show();
					break;
				case 16:
					Toast.makeText(getActivity(), "MAP_ACTION_VENDORITEM_LIST not implemented", Toast.LENGTH_LONG).show();
					break;
				case 17:
					if (actionItem == -1) {
						Toast.makeText(getActivity(), AppResources.StringRes.crash_toast_text, Toast.LENGTH_LONG).show();
						return;
					}
					
					String termSponsor = getPrefs().getString("TermSponsor", "");
					IntentLauncher.openScreen(getActivity(),
			 				  				  getPrefs(),
			 				  				  getActivity().getSupportFragmentManager(),
			 				  				  130,
			 				  				  actionItem,
			 				  				  termSponsor,
			 				  				  null);
					break;
				// Unknown action ids, including -1, are ignored.
				default:
					break;
			}
		}
	}
    
    /**
     * Returns -1 for null or non-numeric text: "abc" gives -1, "42" gives 42. A literal "-1" looks
     * the same as a failed parse.
     */
    private int parseIntOrDefault(String value) {
    	int result = -1;
    	
    	try {
    		result = Integer.parseInt(value);
    	} catch (Exception e) {}
    	
    	return result;
    }
    
    /**
     * Shown from onActivityCreated when the name, the marker or the HTML page is missing; the
     * dialog can be dismissed and is tagged "dialog".
     */
    public void showUnavailableDialog() {
    	MessageDialogFragment.newInstanceDismissable("This map is currently unavailabe, please try again later.", "OK", true)
    	.show(getActivity().getSupportFragmentManager(), "dialog");
    }
	
	public void setWebView(SeedWebView webView) {
		this.webView = webView;
	}
	
	public SeedWebView getWebView() {
		return this.webView;
	}
	
	public void setMapContainer(FrameLayout mapContainer) {
		this.mapContainer = mapContainer;
	}
	
	public FrameLayout getMapContainer() {
		return this.mapContainer;
	}
	
	public void setMapId(int mapId) {
		this.mapId = mapId;
	}
	
	public int getMapId() {
		return this.mapId;
	}
	
	public void setMapFileName(String fileName) {
		mapFileName = fileName;
	}
	
	public String getMapFileName() {
		return mapFileName;
	}
	
	public void setMapDirectory(File directory) {
		mapDirectory = directory;
	}
	
	public File getMapDirectory() {
		return mapDirectory;
	}
	
	/**
	 * Null becomes an empty string, so getPanToName never returns null and loadLayers can call
	 * equalsIgnoreCase on it without a null check.
	 */
	public void setPanToName(String panToName) {
		if (panToName == null)
			this.panToName = "";
		else
			this.panToName = panToName;
	}
	
	public String getPanToName() {
		return this.panToName;
	}
	
	/**
	 * True for any non-empty name; this single check switches the map into the narrowed pan view.
	 */
	public boolean hasPanToName() {
		return !TextUtils.isEmpty(getPanToName());
	}
}
