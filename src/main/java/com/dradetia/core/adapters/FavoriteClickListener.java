/*
 * Toggles a row's favorite when its button is tapped. It reads the ListItemData the adapter put in
 * the button tag and flips the adapter's cached state for that row, 1 for marked and 2 for not. It
 * then calls AppUtils to mark or unmark, updates the button's selected look and tells the
 * adapter's callback it finished.
 */
package com.dradetia.core.adapters;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;

import com.dradetia.core.helpers.AppUtils;
import com.dradetia.core.holders.ListItemData;

/**
 * Favorite button click handler implementation
 */
class FavoriteClickListener implements View.OnClickListener {
    final EventListAdapter adapter;

    FavoriteClickListener(EventListAdapter eventListAdapter) {
        adapter = eventListAdapter;
    }

    @Override
    public void onClick(View v) {
        
        ListItemData data = (ListItemData) v.getTag();
        Context context = v.getContext();
        context.getResources();
        if (data.highlighted) {
            // data.count holds the cursor position, so it indexes favoriteStates and keeps the
            // toggle across rebinding.
            adapter.favoriteStates[data.count] = 2;
            data.highlighted = false;
            AppUtils.unmarkFavorite(context, adapter.settings, data, adapter.listType);
        } else {
            adapter.favoriteStates[data.count] = 1;
            data.highlighted = true;
            AppUtils.markFavorite(context, adapter.settings, data, adapter.listType);
        }

        boolean isOn = data.highlighted;
        ImageButton button = (ImageButton) v;
        button.setSelected(isOn);
        adapter.listCallback.onFinished();
    }
}
