/*
 * Displays one feature made of an image and an optional description, all taken from the arguments
 * that newInstance fills. onCreateView inflates the feature layout and keeps it as the content
 * view. onActivityCreated loads the image and text into it, and onDestroy releases that view and
 * the ImageLoader that onActivityCreated made.
 */
package com.dradetia.core.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradetia.core.AppResources;
import com.dradetia.core.helpers.AppUtils;
import com.dradetia.core.helpers.ImageLoader;
import com.dradetia.core.helpers.StringUtils;
import com.dradetia.core.holders.RowHolder;

public class FeatureFragment extends FlurryFragment {
    private ImageLoader imageLoader;

    /**
     * Title, summary and image URL are stored under the custom, description and image keys;
     * parentId and parentType go under their own keys and are read back into the image tag.
     */
    public static FeatureFragment newInstance(long id, long parentId, int parentType, String title, String summary, String imageUrl) {
        FeatureFragment fragment = new FeatureFragment();
        Bundle args = new Bundle();
        args.putLong("com.dradetia.id", id);
        args.putLong("com.dradetia.parentID", parentId);
        args.putInt("com.dradetia.parentType", parentType);
        args.putString("com.dradetia.custom", title);
        args.putString("com.dradetia.description", summary);
        args.putString("com.dradetia.image", imageUrl);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setLayoutId(AppResources.LayoutRes.feature);
        View v = inflater.inflate(getLayoutId(), container, false);
        setContentView(v);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The holder set as the image's tag carries parentId in timestamp, parentType in count and
        // the title in label, with -1 or null when a value is absent, for any code that reads that
        // view's tag.
        RowHolder holder = new RowHolder();
        holder.timestamp = getArguments().getLong("com.dradetia.parentID", -1);
        holder.count = getArguments().getInt("com.dradetia.parentType", -1);
        holder.label = getArguments().getString("com.dradetia.custom");

        // One loader is created per activity creation; onDestroy releases and clears it.
        imageLoader = new ImageLoader(getActivity(), getPrefsName(), true);

        ImageView image = (ImageView) getView().findViewById(AppResources.IdRes.feature_image);
        image.setTag(holder);
        // The image is requested under the Medium size name into the view tagged above, with null
        // as the final argument.
        imageLoader.loadImage(getArguments().getString("com.dradetia.image"),image, "Medium", null);

        String text = getArguments().getString("com.dradetia.description");

        // The text view is made visible only for a non-empty description;
        // otherwise the layout's own visibility is kept.
        if (!StringUtils.isEmpty(text)) {
            TextView textTable = (TextView) getView().findViewById(AppResources.IdRes.feature_text);
            textTable.setText(text);
            textTable.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroy() {
        AppUtils.releaseView(getContentView());
        setContentView(null);

        // The null check covers destruction before onActivityCreated ran, when no loader exists.
        if (imageLoader != null) {
            imageLoader.release();
            imageLoader = null;
        }

        super.onDestroy();
    }
}
