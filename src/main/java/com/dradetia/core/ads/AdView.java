package com.dradetia.core.ads;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

import com.dradetia.core.helpers.AppPreferences;
import com.dradetia.core.helpers.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Represents an Ad view without the implementation details
 */
public abstract class AdView implements View.OnClickListener {

    public interface ShowListener {

        void onAdDismissed(AdView adView);
    }

    /**
     * Listener for click events on the ad
     */
    public interface ClickListener {

        void onAdClicked(AdView adView);
    }

    private String url;

    private String imageName;

    /**
     * view and container are package-visible, so other classes in this package can reach them.
     */
    View view;

    ViewGroup container;

    private List<ShowListener> dismissListeners;

    private List<ClickListener> clickListeners;

    /**
     * Created lazily once per ad. If createView returns null, creation is tried again on the next
     * call.
     */
    public View getView(Context context) {

        if(view == null) {
            setView(createView(context));
        }

        return view;
    }

    public void setView(View view) {
        this.view = view;
    }
    public void setContainer(ViewGroup container) {
        this.container = container;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getImageName() {
        return imageName;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }

    /**
     * CloudDirectory must end with a separator: base/ plus Ads/ plus banner.png gives
     * base/Ads/banner.png.
     */
    protected String getAdUrl(AppPreferences preferences) {

        return preferences.getString("CloudDirectory", "") + "Ads/" + getImageName();
    }

    protected static File getImageDir(Context context) {

        return FileUtils.getDirectory(context, "images", "ads", true, false);
    }

    protected File getImageFile(Context context) {

        return new File(getImageDir(context).getAbsolutePath() + File.separator + getImageName());
    }

    /**
     * Returns null when the file is missing or cannot be decoded.
     */
    protected Bitmap loadCachedBitmap(Context context) {

        // Read the previously cached image from the file system
        Bitmap bitmap = null;
        File cachedFile = getImageFile(context);
        if (cachedFile.exists()) {

            bitmap = BitmapFactory.decodeFile(cachedFile.getAbsolutePath());
        }

        return bitmap;
    }

    /**
     * Creates the ad view using the context specified
     * @param context The context to create the ad view in
     * @return An instance of the ViewGroup that represents the specific ad
     */
    public abstract View createView(Context context);

    /**
     * Creates an animation used to animate this ad view in
     * @param context The context in which to create the animation
     * @param container The container to animate in
     * @return The animation used to animate the ad view in or null
     */
    public abstract Animation createInAnimation(Context context, ViewGroup container);

    /**
     * Creates an animation used to animate this ad view out
     * @param context The context in which to create the animation
     * @param container The container to animate out of
     * @return The animation used to animate the ad view out or null
     */
    public abstract Animation createOutAnimation(Context context, ViewGroup container);

    /**
     * Shows the ad view using the activity specified
     * @param context The context to create the ad view in
     * @param container The view to add the ad to
     * @param animate Whether to show the ad using an animation
     */
    public void show(Context context, ViewGroup container, boolean animate, Animation.AnimationListener listener) {

        // Shows at most once. Nothing happens if the ad is already in a container or container is
        // null. The listener is only used when animate is true.
        if(this.container == null && container != null) {

            View adView = getView(context);
            if (adView != null) {

                // Add the view to the parent
                container.addView(adView);

                setContainer(container);

                if (animate) {

                    animateIn(listener);
                }
            }
        }
    }

    public abstract AdType getType();

    public void hide(boolean animate) {
        hideAnimated(animate, null);
    }

    public abstract String getLabel();

    /**
     * When animated, removal is left to HideListener. When not, the view is removed and cleared
     * now, so the next getView creates a new one.
     */
    public synchronized void hideAnimated(boolean animate, Animation.AnimationListener listener) {

        if(view != null && container != null) {

            if (animate) {

                animateOut(new HideListener(this, listener));

            } else {

                container.removeView(view);

                this.container = null;
                this.view = null;
            }
        }
    }

    protected void downloadImage(Context context, AppPreferences preferences) {

        downloadImageIfNeeded(context, preferences, false);

    }

    /**
     * Returns true without network access when the file exists and overwrite is false. Otherwise
     * the image is re-encoded as PNG whatever the name's extension. Returns false on any
     * exception or when the download is not an image.
     */
    protected boolean downloadImageIfNeeded(Context context, AppPreferences preferences, boolean overwrite) {

        // Check if the file exists
        Bitmap bitmap = null;

        InputStream is = null;

        FileOutputStream os = null;

        try {

            if(!getImageFile(context).exists() || overwrite) {

                is = new URL(getAdUrl(preferences)).openStream();

                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inDither = false;            /* Disable Dithering mode */
                options.inPurgeable = true;          /* Tell to gc that whether it needs free memory, the Bitmap can be cleared */
                options.inInputShareable = true;     /* Which kind of reference will be used to recover the Bitmap data after being clear, when it will be used in the future */
                // A 32 KB scratch buffer for decoding.
                options.inTempStorage = new byte[32 * 1024];

                bitmap = BitmapFactory.decodeStream(is, null, options);

                if (bitmap == null) {
                    return false;
                }

                // Save the downloaded image to the file system
                os = new FileOutputStream(getImageFile(context));

                bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
            }

        } catch (Exception e) {

            e.printStackTrace();

            return false;

        } finally {

            // Recycled in every case, so the decoded bitmap is never handed out.
            if(bitmap != null) {
                bitmap.recycle();
            }

            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                    // ignored
                }
            }

            if(os != null) {
                try {
                    os.flush();
                    os.close();
                } catch (Exception e) {
                    // ignored
                }
            }
        }

        return true;
    }

    protected void animateIn(Animation.AnimationListener listener) {

        if (view != null && container != null) {

            // Create the animation prior to showing the view
            view.setVisibility(View.VISIBLE);

            Animation animation = createInAnimation(view.getContext(), container);
            if(animation != null) {
                if(listener != null) {
                    animation.setAnimationListener(listener);
                }
                view.setAnimation(animation);
                view.startAnimation(animation);

            } else if(listener != null) {

                // With no animation, the listener gets start and then end at once with a null
                // animation, so listeners must accept null.
                listener.onAnimationStart(animation);
                listener.onAnimationEnd(animation);
            }
        }
    }

    protected void animateOut(Animation.AnimationListener listener) {

        if(view != null && container != null) {

            Animation animation = createOutAnimation(view.getContext(), container);
            if(animation != null) {

                OutAnimationListener outListener = new OutAnimationListener(this, listener);

                animation.setAnimationListener(outListener);

                view.setAnimation(animation);
                view.startAnimation(animation);

            } else if(listener != null) {
                // Same null-animation callbacks as animateIn; OutAnimationListener is not involved
                // here.
                listener.onAnimationStart(animation);
                listener.onAnimationEnd(animation);
            }
        }
    }

    /**
     * Reads the cursor's current row, which the caller positions. Returns null when the Type
     * column is missing or the type has no view. Missing URL or Image columns leave those fields
     * null.
     */
    public static final AdView fromCursor(Cursor cursor) {

        // Get the ad view type
        AdView adView = null;
        int adTypeIndex = cursor.getColumnIndex("Type");

        if (adTypeIndex != -1) {

            adView = AdType.createView(AdType.fromValue(cursor.getInt(adTypeIndex)));

            if (adView != null) {

                // Set the ad views properties
                int urlIndex = cursor.getColumnIndex("URL");

                if (urlIndex != -1) {
                    adView.setUrl(cursor.getString(urlIndex));
                }

                int imageNameIndex = cursor.getColumnIndex("Image");

                if (imageNameIndex != -1) {
                    adView.setImageName(cursor.getString(imageNameIndex));
                }
            }
        }

        return adView;
    }

    protected List<ShowListener> getDismissListeners() {

        if(dismissListeners == null) {
            dismissListeners = new ArrayList<>();
        }

        return dismissListeners;
    }

    protected void notifyDismissListeners() {

        // size is rechecked on every pass, so listeners added during notification are also called.
        for(int i = 0; i < getDismissListeners().size(); i++) {

            getDismissListeners().get(i).onAdDismissed(this);
        }
    }

    protected List<ClickListener> getClickListeners() {

        if(clickListeners == null) {
            clickListeners = new ArrayList<>();
        }

        return clickListeners;
    }

    @Override
    public void onClick(View v) {

        for(int i = 0; i < getClickListeners().size(); i++) {
            getClickListeners().get(i).onAdClicked(this);
        }
    }
}
