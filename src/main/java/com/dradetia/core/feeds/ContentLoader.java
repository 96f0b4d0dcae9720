/*
 * Runs one of several network jobs chosen by an integer request type and wraps each result in a
 * StoryGroup with an HTTP status code. fetch is the single entry point: it dispatches to a private
 * worker, and any exception a worker throws becomes a StoryGroup with null text and status 500.
 * Workers fetch text, download files to external or app storage, gather stories from XML or JSON
 * feeds, read an id from an XML reply, or post push tags. Each request gets a fresh HttpRequester;
 * the context, preferences and bufferSize fields are shared by the workers.
 */
package com.dradetia.core.feeds;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;

import com.dradetia.core.EventApplication;
import com.dradetia.core.helpers.AppPreferences;
import com.dradetia.core.helpers.FileUtils;
import com.dradetia.core.helpers.StringUtils;
import com.dradetia.core.models.Feed;
import com.dradetia.core.models.Story;
import com.dradetia.core.models.StoryGroup;
import com.dradetia.core.models.SyncRequest;
import com.dradetia.core.network.HttpRequester;
import com.dradetia.core.parsers.FeedXmlHandler;
import com.urbanairship.push.PushManager;
import com.urbanairship.push.PushPreferences;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpStatus;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class ContentLoader {

	/**
	 * Read by setPushTags for the push service key and secret.
	 */
	protected AppPreferences preferences;
    protected Context context;
    
	public ContentLoader(Context context) {
    	this.preferences = AppPreferences.getInstance(context);
        this.context = context;
	}

    // Runs the request of the given type and wraps its result with a status code
    public StoryGroup fetch(String url, int syncRequestType, Object customData) {
    	
    	// customData must match the request type: a Vector of Feed for 8, a SyncRequest for 12,
    	// and a list of name-value pairs for 24; a mismatch throws ClassCastException, which is
    	// caught below and turned into status 500.
    	try {
            switch(syncRequestType) {
                case 1: // fetch text
                    return new StoryGroup(fetchText(url), HttpStatus.SC_OK);
                case 5: // cache file to external storage
                    // Download jobs return empty text together with whatever status their worker
                    // reports.
                    return new StoryGroup("", cacheToExternalStorage(url));
                case 8: // fetch stories of feeds
                    return new StoryGroup(fetchStories((Vector<Feed>)customData), HttpStatus.SC_OK);
                case 12: // fetch facebook id
                	return new StoryGroup(fetchFacebookId((SyncRequest)customData), HttpStatus.SC_OK);
                case 16: // download file into "maps"
                	return new StoryGroup("", downloadIntoDirectory(url, "maps"));
                case 17: // set push tags
                	return new StoryGroup("", setPushTags(url));
                case 24: // download into folder given by first value
                	ArrayList<BasicNameValuePair> vals = (ArrayList<BasicNameValuePair>)customData;
                	// Only the value of the first pair is used, as the target folder; an empty
                	// list throws here and yields status 500.
                	return new StoryGroup("", downloadIntoFolder(url, vals.get(0).getValue()));
            }
        } 
        catch (Exception e) {
            // A failure in any worker, checked or unchecked, ends here, so callers get status 500
            // with null text instead of an exception.
            e.printStackTrace();
            return new StoryGroup((String)null, HttpStatus.SC_INTERNAL_SERVER_ERROR);
        }
        
        // Reached only for a request type with no case above, such as 2; callers must handle a
        // null group.
        return null;
    }
    
    /**
     * Returns the response body on HTTP 200 and an empty string for any other status; fetch
     * reports 200 for case 1 in both cases.
     */
    private String fetchText(String url) {
 
    	HttpRequester req = new HttpRequester();
    	Bundle response = req.request(url, null, null, null);
   		
		if( response.getInt("STATUSCODE") == HttpStatus.SC_OK ) {			
		   	return response.getString("RESPONSE");
		}
		else {
			return "";
		}
    }
    
    /**
     * Streams the URL into the app's folder under the external storage root. It writes to a
     * temporary file named by the current time in milliseconds and renames that file to the URL's
     * last path segment once the copy ends. For example, a URL ending in /img/logo.png is saved as
     * logo.png in the package's files folder.
     */
    private int cacheToExternalStorage(String url) throws IOException {
        
        // Are we able to read/write images to external storage?
        boolean ExternalStorageAvailable = false;
        boolean ExternalStorageWriteable = false;
        String state = Environment.getExternalStorageState();

        if (Environment.MEDIA_MOUNTED.equals(state)) {
            // We can read and write the media
            ExternalStorageAvailable = ExternalStorageWriteable = true;
        } 
        else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            // We can only read the media
            ExternalStorageAvailable = true;
            ExternalStorageWriteable = false;
        } 
        else {
            // Something else is wrong. It may be one of many other states, but all we need
            //  to know is we can neither read nor write
            ExternalStorageAvailable = ExternalStorageWriteable = false;
        }

        // Only a writable mount downloads anything; read-only storage is handled the same way as
        // missing storage.
        if(ExternalStorageAvailable && ExternalStorageWriteable) {

			HttpRequester req = new HttpRequester();
	    	InputStream fetched = req.openStream(url, null, null, null);
	    	
	    	BufferedInputStream origin   = new BufferedInputStream(fetched, bufferSize);

	    	// Output stream
	    	StringBuilder outFilePath = new StringBuilder(Environment.getExternalStorageDirectory().getAbsolutePath());
	    		    			    	
	    	int slashPos = url.lastIndexOf("/");
	    	
	        outFilePath.append(File.separator)
	        		   .append(context.getPackageName())
	        		   .append(File.separator)
	        		   .append("files")
	        		   .append(File.separator);
	        
	        String folder = outFilePath.toString();
	        String outFileName = url.substring(slashPos+1);

	        // Temporary name until the download is complete
	        String tempName = String.valueOf(System.currentTimeMillis());

	        //Finally, write out our file
	    	File folders = new File(folder);
	    	// mkdirs does nothing when the folders already exist; if they cannot be made, opening
	    	// the output stream below throws.
	    	folders.mkdirs();

	    	File outFile = new File(folders, tempName);

			FileOutputStream output = new FileOutputStream(outFile);
			byte data[] = new byte[bufferSize];
			// Loop until complete
			int count = 0;
			// The loop writes before it reads: the first pass writes zero bytes because count
			// starts at 0, and the loop exits as soon as read returns -1, so the end marker is
			// never written.
			while (count != -1) {
				output.write(data, 0, count);
				count = origin.read(data, 0, bufferSize);
			}

			output.close();
			req.close();

			File trueName = new File(folders, outFileName);
			// The rename happens only after the whole copy, so a file carrying the final name
			// holds the complete download.
			outFile.renameTo(trueName);
			
	        return HttpStatus.SC_OK;
        }
        else {
        	return HttpStatus.SC_OK; //Nothing is stored when storage is not writable
        }
    }
    
    /**
     * Collects stories from every feed whose URL is not empty, in feed order. A feed that answers
     * with a status other than 200 is skipped. Feeds not marked unread are parsed as XML, where a
     * parse error drops only that feed; unread feeds are read as JSON, where a JSON error
     * propagates and fails the whole batch.
     */
    private Vector<Story> fetchStories(Vector<Feed> feeds) throws ParserConfigurationException, JSONException, SAXException {
        	
		Vector<Story> articles = new Vector<Story>();
		
   		for( int i=0; i<feeds.size(); i++ ) {
   			
   			Feed feed = feeds.elementAt(i);
   			if( feed.getUrl().length() > 0 ) {
	   			String url = feed.getUrl().trim();
    			HttpRequester req = new HttpRequester();
		    	Bundle response = req.request(url + "", null, null, null);
		   		
				if( response.getInt("STATUSCODE") == HttpStatus.SC_OK ) {
					
					if( !feed.isUnread() ) {

				    	SAXParserFactory factory = SAXParserFactory.newInstance();
				        SAXParser xmlParser = factory.newSAXParser();
				        XMLReader xmlReader = xmlParser.getXMLReader();
		
				       	// A new handler per feed tags each parsed story with that feed's id and
				       	// URL.
				       	FeedXmlHandler handler = new FeedXmlHandler(feed.getFeedId(), feed.getUrl());
				        xmlReader.setContentHandler(handler);
		
				        String xml = response.getString("RESPONSE").trim();
				        StringReader reader = new StringReader(xml);
				        InputSource source = new InputSource(reader);
				        
				        // Parse errors are printed and swallowed so stories from the other feeds
				        // are still returned.
				        try {

				        	xmlReader.parse(source);
				        	Vector<Story> stories = handler.getStories();
				        	if( stories != null ) {
				        		articles.addAll(stories);
				        	}
				        } 
				        catch(Exception e) {
				        	e.printStackTrace();
				        }
					 
					}
					else {
						String json =  response.getString("RESPONSE").trim();
				    	// The reply must be a JSON object holding a data array; otherwise the cast
				    	// or getJSONArray throws out of this method.
				    	JSONObject response2 = (JSONObject)new JSONTokener(json).nextValue();
				    	JSONArray datas = response2.getJSONArray("data");

						   if( datas.length() > 0 ) {
					    	
							   Vector<Story> newStories = new Vector<Story>();
							   
					    	   for( int j=0; j<datas.length(); j++ ) {
								   
						    		JSONObject from = ((JSONObject)datas.get(j)).getJSONObject("from");
						    		
						    		// A blank author on the feed keeps every item; otherwise only
						    		// items whose from.id matches it, ignoring case, are kept.
						    		if( StringUtils.isBlank(feed.getAuthor()) || from.getString("id").equalsIgnoreCase(feed.getAuthor()) ) {
							    		
						    			Story story = new Story();
								    	
								    	// Missing fields become empty strings through optString;
								    	// the mapping is name to author, message to source,
								    	// created_time to publishedAt, link to category, picture
								    	// to imageUrl, and the feed id to updatedAt.
								    	story.setAuthor(((JSONObject)datas.get(j)).optString("name"));
								    	story.setSource(((JSONObject)datas.get(j)).optString("message"));
								    	story.setPublishedAt(((JSONObject)datas.get(j)).optString("created_time"));
								    	story.setCategory(((JSONObject)datas.get(j)).optString("link"));
								    	story.setImageUrl(((JSONObject)datas.get(j)).optString("picture"));
								    	story.setUpdatedAt(feed.getFeedId());
								    	
								    	newStories.add(story);
						    		}
							    }
					    	   
					    	   articles.addAll(newStories);
				        }					
					}
				}
   			}
        }
        return articles;
    }
    
    /**
     * Requests an XML document for the user, with the user id and key URL-encoded. It returns the
     * text between the first id tag and the first closing id tag, or null when the status is not
     * 200 or no id tag appears.
     */
    private String fetchFacebookId(SyncRequest req) {
    	
    	String id = null;
    	
		HttpRequester http = new HttpRequester();
    	Bundle hinfo = http.request("https://api.service.example/facebook_users/" + Uri.encode(req.getUserId()) + ".xml?key=" + Uri.encode(req.getApiKey()), null, null, null);
   		
		if( hinfo.getInt("STATUSCODE") == HttpStatus.SC_OK ) {
			
    		String response = hinfo.getString("RESPONSE");
    		int startLoc = response.indexOf("<id>");
    		
    		if( startLoc != -1 ) {
    			// Adding 4 skips the id tag itself: for <user><id>42</id></user>, startLoc is 6,
    			// so the substring runs from 10 to 12 and yields 42.
    			id = response.substring(startLoc + 4, response.indexOf("</id>"));
    		}
		}
		
		return id;
    }
    
    /**
     * Registers the channel as the only tag for this device with the Urban Airship API, using the
     * push id, the GCM id and the package name as alias. Returns 200 without sending a request
     * when PushManager has no shared instance, and otherwise the status of the post.
     */
    private int setPushTags(String channel) {
    	
    	int responseCode = HttpStatus.SC_OK;
    	
    	if( PushManager.shared() != null ) {
    		
    		PushPreferences registration = PushManager.shared().getPreferences();
        	
    		HttpRequester http = new HttpRequester();
        	
        	String apid = registration.getPushId();
        	String registrationId = registration.getGcmId();
        	String alias = EventApplication.getContext().getPackageName();
            
            HashMap<String, String> headers = new HashMap<String, String>();
    
            // The body is built by string concatenation, so the channel, registration id and alias
            // are inserted as-is, without JSON escaping.
            String body = "{ \"tags\": [\""+channel+"\"], \"gcm_registration_id\": \""
	    			+registrationId+
	    			"\",\"alias\": \""+alias+"\"}";
            
            // The JSON body is handed to postJson inside the header map, under the key body.
            headers.put("body", body);
                                    
            // The key and secret come from preferences and default to empty strings when unset.
            Bundle adata = http.postJson("application/json", "http://go.urbanairship.com/api/apids/"+apid, preferences.getString("UrbanAirshipKey", ""), 
            		preferences.getString("UrbanAirshipSecret", ""), null, headers);
            
    		responseCode = adata.getInt("STATUSCODE");
    	}
    	
    	return responseCode;
    }
    
    /**
     * Copy buffer of 23 * 1024 = 23552 bytes, shared by the download workers; as an instance field
     * it is set before the constructor body runs, so every method can use it.
     */
    final int bufferSize = 23 * 1024;

	/**
	 * Saves the URL's content in a file under the named directory, named by the last path segment
	 * without its extension: a URL ending in /maps/city.zip gives city. Returns 200 whether or not
	 * a stream was obtained.
	 */
	private int downloadIntoDirectory(String URL, String directory) {
		
		InputStream stream = null;
		HttpRequester http = null;
				
		try {

			http = new HttpRequester();
	    	stream = http.openStream(URL, null, null, null);

			String newName = URL.substring(URL.lastIndexOf("/") + 1, URL.lastIndexOf("."));
			File newFile = FileUtils.getDirectory(context, directory, newName, true, false);
			
	    	if( stream != null ) {
		    	FileUtils.saveStream(stream, newFile);
	    	}
			
		} finally {
			// Errors while closing, including a null stream, are swallowed, so the method still
			// returns 200.
			try {
				if( http != null ) {
					http.close();
				}
				stream.close();
			} catch(Exception e) {}
		}
		
		return HttpStatus.SC_OK;
	}
	
	/**
	 * Copies the URL's content into a file named by the last path segment, inside the folder that
	 * FileUtils.getDirectory resolves for the given directory. When no stream is returned, nothing
	 * is written and 200 is still returned.
	 */
	private int downloadIntoFolder(String URL, String directory) throws IOException {
		
		InputStream stream = null;
		FileOutputStream output = null;
		HttpRequester http = new HttpRequester();
    	stream = http.openStream(URL, null, null, null);

		File newFile = FileUtils.getDirectory(context, directory, true, false);
		
    	if( stream != null ) {
    		
        	try {
	
				File outFile = new File(newFile, URL.substring(URL.lastIndexOf("/") + 1));
				
				output = new FileOutputStream(outFile);
				
				byte data[] = new byte[bufferSize];
				int count;
				// This loop reads first and writes only the bytes actually read, stopping when
				// read returns -1.
				while( (count = stream.read(data)) != -1 ) {
					output.write(data, 0, count);
				}
				
				// Make sure all data is written to storage
				output.flush();
	            output.getFD().sync();
	            output.close();
			        	
	    	} finally {
	    		// The connection and input stream are closed even when writing fails; the
	    		// exception then propagates to fetch.
	    		http.close();
	    		stream.close();
	    	}
    	}

		return HttpStatus.SC_OK;
	}
}
