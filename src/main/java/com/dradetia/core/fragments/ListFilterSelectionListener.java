/*
 * Turns selections in a DataListFragment's three filter controls into SQL WHERE fragments. Slider
 * choices go to extraWhereOne, tab choices to extraWhereTwo and dropdown choices to
 * extraWhereThree, and each is followed by updateEmptyText and reload. The control's bar type
 * picks the filter kind: 1 restricts by location id, 2 by start date and 3 by tag association. Any
 * other type, or a filter of -1, stores an empty string. Every handler first resets comingUp,
 * which only the date kind with filter -2 sets again.
 */
package com.dradetia.core.fragments;

import android.view.View;

import com.dradetia.core.constants.ListOptions;
import com.dradetia.core.helpers.AppPreferences;
import com.dradetia.core.views.ListFilterView;

import java.util.Date;

class ListFilterSelectionListener implements ListFilterView.FilterListener {
    final DataListFragment fragment;

    @Override
    public void onSliderItemSelected(View slider, long filter) {
        // The slider keeps the chosen filter id, while the tab handler below keeps the tab index
        // instead.
        fragment.sliderSelectedId = filter;

        StringBuilder builder = new StringBuilder();
        Boolean useItemInfo;

        fragment.comingUp = false;

        // For example, filter 7 gives Locations._id = 7.
        if (fragment.sliderBarType == 1) {
            if (filter != -1) {
                builder.append("Locations._id = ");
                builder.append(filter);
            }
        } else if (fragment.sliderBarType == 2) {
            // -2 selects a coming-up window around now in epoch seconds. With now at 1000000, a
            // pre duration of 3600 and a post duration of 7200, the fragment is StartDate >=
            // 996400 AND StartDate <= 1007200.
            if (filter == -2) {
                fragment.comingUp = true;

                Date today = new Date();
                builder = new StringBuilder();
                builder.append("StartDate >= ");
                builder.append((today.getTime() / 1000) - fragment.comingPreDuration);
                builder.append(" AND StartDate <= ");
                builder.append((today.getTime() / 1000) + fragment.comingPostDuration);
            } else if (filter != -1) {
                builder = new StringBuilder();
                builder.append("StartDate >= ");
                builder.append(filter);
                builder.append(" AND StartDate < (SELECT EndDate FROM TimeIntervals WHERE StartDate = ");
                builder.append(filter);
                builder.append(")");
            }
        } else if (fragment.sliderBarType == 3) {
            if (filter != -1) {
                useItemInfo = AppPreferences.isEnabled(2, ListOptions.UseItemInfo);

                // The table prefix plus s names the filtered table: List for list type 80, Item
                // for list type 2 when the UseItemInfo option is on, and typeName otherwise.
                if (fragment.listType == 80) {
                    builder.append("List");
                } else if (fragment.listType == 2 && useItemInfo.booleanValue()) {
                    builder.append("Item");
                } else {
                    builder.append(fragment.typeName);
                }

                // The slider matches tag associations by the quoted type name. For example,
                // typeName Event and filter 9 give Events._id IN (SELECT ParentID FROM
                // TagAssociations WHERE Type = 'Event' AND TagID = 9); for list type 80 the Type
                // value is still typeName.
                builder.append("s._id IN (SELECT ParentID FROM TagAssociations WHERE Type = '");

                if (fragment.listType == 2 && useItemInfo.booleanValue()) {
                    builder.append("Item");
                } else {
                    builder.append(fragment.typeName);
                }

                builder.append("' AND TagID = ");
                builder.append(filter);
                builder.append(")");
            }
        }

        // comingUp is already settled when updateEmptyText runs, and the new WHERE fragment is
        // stored only afterwards, just before reload.
        fragment.updateEmptyText();
        fragment.extraWhereOne = builder.toString();
        fragment.reload();
    }

    @Override
    public void onTabSelected(View tab, long filter, int index) {
        // Tabs record their position, not the filter id.
        fragment.buttonSelectedId = index;

        StringBuilder builder = new StringBuilder();
        Boolean useItemInfo;

        fragment.comingUp = false;

        if (fragment.buttonBarType == 1) {
            if (filter != -1) {
                builder.append("Locations._id = ");
                builder.append(filter);
            }
        } else if (fragment.buttonBarType == 2) {
            if (filter == -2) {
                fragment.comingUp = true;

                Date today = new Date();
                builder.append("StartDate >= ");
                builder.append((today.getTime() / 1000) - fragment.comingPreDuration);
                builder.append(" AND StartDate <= ");
                builder.append((today.getTime() / 1000) + fragment.comingPostDuration);
            } else if (filter != -1) {
                builder.append("StartDate >= ");
                builder.append(filter);
                builder.append(" AND StartDate < (SELECT EndDate FROM TimeIntervals WHERE StartDate = ");
                builder.append(filter);
                builder.append(")");
            }
        } else if (fragment.buttonBarType == 3) {
            if (filter != -1) {
                useItemInfo = AppPreferences.isEnabled(2, ListOptions.UseItemInfo);

                if (fragment.listType == 80) {
                    builder.append("List");
                } else if (fragment.listType == 2 && useItemInfo) {
                    builder.append("Item");
                } else {
                    builder.append(fragment.typeName);
                }

                // Unlike the slider, tabs match by numeric ParentType: 3 when list type 2 uses
                // item info, otherwise listType itself. For example, list type 5 and filter 9 end
                // with ParentType = 5 AND TagID = 9).
                builder.append("s._id IN (SELECT ParentID FROM TagAssociations WHERE ParentType = ");

                if (fragment.listType == 2 && useItemInfo) {
                    builder.append(3);
                } else {
                    builder.append(fragment.listType);
                }

                builder.append(" AND TagID = ");
                builder.append(filter);
                builder.append(")");
            }
        }

        fragment.updateEmptyText();
        fragment.extraWhereTwo = builder.toString();

        fragment.reload();
    }

    @Override
    public void onDropSelected(View drop, long filter, String value) {
        // The dropdown keeps the chosen filter id.
        fragment.dropSelectedId = filter;

        StringBuilder builder = new StringBuilder();
        Boolean useItemInfo;

        fragment.comingUp = false;

        if (fragment.dropBarType == 1) {
            if (filter != -1) {
                builder.append("Locations._id = ");
                builder.append(filter);
            }
        } else if (fragment.dropBarType == 2) {
            if (filter == -2) {
                fragment.comingUp = true;

                Date today = new Date();
                builder = new StringBuilder();
                builder.append("StartDate >= ");
                builder.append((today.getTime() / 1000) - fragment.comingPreDuration);
                builder.append(" AND StartDate <= ");
                builder.append((today.getTime() / 1000) + fragment.comingPostDuration);
            } else if (filter != -1) {
                builder = new StringBuilder();
                builder.append("StartDate >= ");
                builder.append(filter);
                builder.append(" AND StartDate < (SELECT EndDate FROM TimeIntervals WHERE StartDate = ");
                builder.append(filter);
                builder.append(")");
            }
        } else if (fragment.dropBarType == 3) {
            useItemInfo = AppPreferences.isEnabled(2, ListOptions.UseItemInfo);

            if (filter != -1) {
                if (fragment.listType == 80) {
                    builder.append("List");
                } else if (fragment.listType == 2 && useItemInfo.booleanValue()) {
                    builder.append("Item");
                } else {
                    builder.append(fragment.typeName);
                }

                // Dropdown tag filtering uses the same numeric ParentType match as the tab
                // handler.
                builder.append("s._id IN (SELECT ParentId FROM TagAssociations WHERE ParentType = ");

                if (fragment.listType == 2 && useItemInfo.booleanValue()) {
                    builder.append(3);
                } else {
                    builder.append(fragment.listType);
                }

                builder.append(" AND TagId = ");
                builder.append(filter);
                builder.append(")");
            }
        }

        fragment.updateEmptyText();
        fragment.extraWhereThree = builder.toString();

        fragment.reload();
    }

    ListFilterSelectionListener(DataListFragment fragment) {
        this.fragment = fragment;
    }
}
