package com.dradetia.core.ads;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.animation.Animation;

import com.dradetia.core.AppResources;
import com.dradetia.core.tasks.AdLoadTask;
import com.dradetia.core.helpers.AppPreferences;

import java.util.Random;

/**
 * Loads AdViews from a cursor and displays them on the screen
 */
public class AdManager {

    /**
     * Listener for when we get an ad
     */
    public interface AdListener {

        void onAdReady(Context context, AdView ad);
    }

    private static AdManager instance;

    private Uri adUri;

    private String selection;

    private String[] selectionArgs;

    private String[] projection;

    private String sortOrder;

    /**
     * Created once. The first caller's context fixes the uri, projection, selection and sort order
     * for the life of the process, and later contexts are ignored.
     */
    public static final AdManager getInstance(Context context) {

        if (instance == null) {
            instance = new AdManager(context);
        }

        return instance;
    }

    /**
     * The resolve methods are overridable and run from this constructor, so a subclass override
     * runs before the subclass's own field initializers.
     */
    protected AdManager(Context context) {

        setAdUri(resolveAdUri(context));
        setProjection(resolveProjection(context));
        setSelection(resolveSelection(context), resolveSelectionArgs(context));
        setSortOrder(resolveSortOrder(context));
    }

    public Uri resolveAdUri(Context context) {

        // The ads_uri string is formatted with the package name as its only argument.
        return Uri.parse(String.format(context.getResources().getString(AppResources.StringRes.ads_uri), context.getPackageName()));
    }

    public Uri getAdUri() {
        return adUri;
    }

    public void setAdUri(Uri adUri) {
        this.adUri = adUri;
    }

    public String[] resolveProjection(Context context) {

        return context.getResources().getStringArray(AppResources.ArrayRes.ads_projection);
    }

    public String[] getProjection() {

        return projection;
    }

    public void setProjection(String[] projection) {
        this.projection = projection;
    }

    public String resolveSelection(Context context) {

        // By default, rows whose Type is 0, the value of AdType.ANY, are excluded.
        return "Type != 0";
    }

    public String getSelection() {
        return selection;
    }

    public String[] resolveSelectionArgs(Context context) {
        // Every condition carries its values inline, so no selection arguments are needed.
        return null;
    }

    public String[] getSelectionArgs() {
        return selectionArgs;
    }

    public void setSelection(String selection, String[] selectionArgs) {
        this.selection = selection;
        this.selectionArgs = selectionArgs;
    }

    public String resolveSortOrder(Context context) {
        return null;
    }

    public String getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(String sortOrder) {
        this.sortOrder = sortOrder;
    }

    /**
     * Loads the next ad of a given type into an ad view
     * @param context The context
     * @param listener The listener to notify when the view is ready
     * @param type The ad type to select
     */
    public static void requestAd(Context context, AppPreferences preferences, AdListener listener, AdType type) {

        requestAds(context, preferences, listener, new AdType[] { type });
    }

    /**
     * Loads the next ad of a given set of types into an ad view
     * @param context The context
     * @param listener The listener to notify when the view is ready
     * @param adTypes An array of ad types to select (will select one of the many using any/all criteria)
     */
    public static synchronized void requestAds(Context context, AppPreferences preferences, AdListener listener, AdType[] adTypes) {

        if(advanceAdCount(preferences)) {

            // Load the ad in the background
            new AdLoadTask(getInstance(context), context, preferences, listener, adTypes).execute();
        }
    }

    /**
     * Return true if we should show an ad
     */
    protected static synchronized boolean advanceAdCount(AppPreferences preferences) {

        boolean showAd = false;

        int adCount = getAdCount(preferences);

        int adFrequency = getAdFrequency(preferences);

        // Increment the ad count
        if (++adCount >= adFrequency) {

            // This will cause the next ad to appear
            setAdCount(preferences.edit(), 0);
            showAd = true;

        } else {

            // No ad, increment count
            setAdCount(preferences.edit(), adCount);
        }

        return showAd;
    }

    /**
     * Returns null when no rows match, when the chosen type has no view, or on any exception,
     * which is printed, not rethrown. The cursor is always closed.
     */
    public AdView queryAd(Context context, AppPreferences preferences, AdType[] adTypes, boolean preFetch) {

        Cursor cursor = null;
        AdView ad = null;
        try {

            cursor = context.getContentResolver().query(
                    getAdUri(),
                    getProjection(),
                    buildWhereClause(adTypes),
                    getSelectionArgs(),
                    getSortOrder());

            if (cursor != null && cursor.getCount() > 0) {

                // Positions the cursor on the chosen row, which fromCursor then reads.
                selectWeightedAd(cursor);
                ad = AdView.fromCursor(cursor);

                if(ad != null && preFetch) {
                    ad.downloadImage(context, preferences);
                }
            }
        } catch (Exception e) {

            e.printStackTrace();

        }
        finally {

            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return ad;
    }

    /**
     * Selects a weighted random value from the given set of cursor values
     * @param cursor The cursor pointing to weighted ad data
     */
    protected static final void selectWeightedAd(Cursor cursor) {

        if (cursor == null) {
            throw new NullPointerException("The cursor was null");
        }

        if (cursor.getCount() == 1) {

            // Only one ad was found, use it
            cursor.moveToFirst();

        } else {

            // Sum up the possible values
            int total = sumColumn(cursor, "Weight");

            // Get a weighted random value
            int value = Math.abs(new Random().nextInt() % total);

            // Find the row that exceeds this value
            int index = 0;
            // value is in 0..total-1, and a row takes as many values as its weight. Example:
            // weights 2, 3, 5 give total 10. For value 4 the running sum reaches 2, then 5, and the
            // loop stops on the second row (values 2 to 4). Values 0 and 1 stay on the first row,
            // and a row of weight 0 is never chosen.
            if (cursor.moveToFirst()) {

                do {
                    index += cursor.getInt(cursor.getColumnIndex("Weight"));
                } while (index <= value && cursor.moveToNext());
            }
        }
    }

    /**
     * Sums the integers in all rows at a specific row column
     * Returns the sum of the column
     */
    public static final int sumColumn(Cursor cursor, String columnName) {

        int total = 0;

        if (cursor == null) {
            throw new NullPointerException("The cursor was null");
        }

        // Restores the caller's position afterwards. With no rows it returns 0 and leaves the
        // position untouched.
        int returnPosition = cursor.getPosition();

        if (cursor.moveToFirst()) {

            do {
                total += cursor.getInt(cursor.getColumnIndexOrThrow(columnName));
            } while (cursor.moveToNext());

            cursor.moveToPosition(returnPosition);
        }

        return total;
    }

    protected static int getAdCount(AppPreferences preferences) {

        return preferences.getInt("AdCount", 0);
    }

    protected static boolean setAdCount(SharedPreferences.Editor editor, int adCount) {

        // commit writes synchronously; advanceAdCount ignores its result.
        return editor.putInt("AdCount", adCount).commit();
    }

    protected static int getAdFrequency(AppPreferences preferences) {

        // Without a stored frequency, every 4th request shows an ad.
        return preferences.getInt("AdFrequency", 4);
    }

    protected String buildTypeCondition(AdType adType) {
        return adType == AdType.ANY ? "" : "(Type = " + adType.getValue() + ")";
    }

    /**
     * Joins the selection, type and date conditions with AND, skipping empty ones. With the
     * defaults and {BANNER_BOTTOM, INTERSTITIAL}: (Type != 0) AND ((Type = 1) OR (Type = 2)) AND
     * (date condition).
     */
    protected String buildWhereClause(AdType[] adTypes) {

        StringBuilder whereClause = new StringBuilder("");

        // Add the configured selection clause
        if (!TextUtils.isEmpty(getSelection())) {
            whereClause.append("(").append(getSelection()).append(")");
        }

        String typesCondition = buildTypesCondition(adTypes);
        if(!TextUtils.isEmpty(typesCondition)) {

            if(!TextUtils.isEmpty(whereClause)) {
                whereClause.append(" AND ");
            }

            whereClause.append(typesCondition);
        }

        String dateCondition = buildDateCondition();
        if (!TextUtils.isEmpty(dateCondition)) {

            if (!TextUtils.isEmpty(whereClause)) {
                whereClause.append(" AND ");
            }
            whereClause.append(dateCondition);
        }

        return whereClause.toString();
    }

    protected String buildDateCondition() {

        // Add the time condition to make sure the ads date still matches the filter
        long currentTimeMillis = System.currentTimeMillis() / 1000;

        return "(((StartDate <= " + currentTimeMillis + ") OR (StartDate = 0)) AND ((EndDate > " + currentTimeMillis + ") OR (EndDate = 0)))";
    }

    protected String buildTypesCondition(AdType[] adTypes) {

        if(adTypes == null || adTypes.length == 0) {
            return "";
        }

        StringBuilder typesCondition = new StringBuilder();

        for(int i = 0; i < adTypes.length; i++) {

            AdType adType = adTypes[i];

            // A single ANY anywhere in the array drops type filtering, even if other types are
            // listed.
            if(adType == AdType.ANY) {
                return "";
            }

            if(typesCondition.length() <= 0) {
                typesCondition.append("(");
            } else {
                typesCondition.append(" OR ");
            }

            typesCondition.append(buildTypeCondition(adType));
        }

        return typesCondition.append(")").toString();
    }

    public static void scheduleHide(AdView view, AppPreferences preferences) {
        scheduleHideAnimated(view, preferences, null);
    }

    public static void scheduleHideAnimated(AdView view, AppPreferences preferences, Animation.AnimationListener listener) {

        if (view != null) {

            // Get the number of seconds the ad is shown
            Handler handler = new Handler();

            // Display seconds are keyed by the ad's label, with a default of 10.
            int displayLength = preferences.getInt(view.getLabel(), 10);

            handler.postDelayed(new AdFadeTask(view, listener), displayLength * 1000);
        }
    }

    /**
     * view must not be null; its label selects the display length.
     */
    public static void scheduleDismiss(AdView view, DialogFragment dialogFragment, AppPreferences preferences) {

        // Get the number of seconds the ad is shown
        Handler handler = new Handler();

        int displayLength = preferences.getInt(view.getLabel(), 10);

        handler.postDelayed(new DialogDismissTask(dialogFragment), displayLength * 1000);
    }
}
