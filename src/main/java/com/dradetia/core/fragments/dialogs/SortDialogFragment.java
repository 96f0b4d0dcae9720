/*
 * Lets the user pick a sort order for a data list from a single-choice dialog. The constructor
 * records the profile id and the default and current sorts. onCreateDialog reads which rating
 * counts are enabled for that profile, and getSelectedIndex turns them into a SortOptionList and
 * finds the current sort's position. A tap passes the chosen option's value to the host
 * DataListActivity's applySearchQuery.
 */
package com.dradetia.core.fragments.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.dradetia.core.AppResources;
import com.dradetia.core.activities.DataListActivity;
import com.dradetia.core.constants.RatingOptions;
import com.dradetia.core.helpers.AppPreferences;

import java.util.ArrayList;
import java.util.List;

public class SortDialogFragment extends DialogFragment implements DialogInterface.OnClickListener {
	
	private AlertDialog dialog;
	
	private int profileId;
	private String defaultSort, currentSort;
	
    public SortDialogFragment() {
    }

    public SortDialogFragment(AppPreferences skin, int profileId, String defaultSort, String currentSort) {
    	this.profileId = profileId;
    	this.defaultSort = defaultSort;
    	this.currentSort = currentSort;
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Recreated by the system (e.g. on rotation): the sorts given by the caller are gone, so
		// the picker is withdrawn.
		if (savedInstanceState != null) {
			setShowsDialog(false);
			dismiss();
		}
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {		
		// Use the Builder class for convenient dialog construction
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		     	
		// This empty list is replaced by the later setSingleChoiceItems call once the options are
		// known.
		String[] sortOptions = new String[0];    	
		builder.setSingleChoiceItems(sortOptions, -1, this);
		builder.setTitle("Sort by:");
		builder.setCancelable(true);
		
		// These flags must be set before getSelectedIndex runs, because it reads them to decide
		// which options to add.
		totalLikesEnabled = AppPreferences.isEnabled(profileId, RatingOptions.TotalLikesEnabled);
		avgRatingEnabled = AppPreferences.isEnabled(profileId, RatingOptions.AvgRatingEnabled);
		totalFavoritesEnabled = AppPreferences.isEnabled(profileId, RatingOptions.TotalFavoritesEnabled);
		totalVotesEnabled = AppPreferences.isEnabled(profileId, RatingOptions.TotalVotesEnabled);

		int index = getSelectedIndex();
    	
        // The labels come from the options built inside getSelectedIndex, so that call must come
        // before this one.
        builder.setSingleChoiceItems(options.getLabels(), index, this);
		
		dialog = builder.create();
		return dialog;
	}
	
    /**
     * The host activity must be a DataListActivity for the cast to succeed. Here, which indexes
     * the same list as the labels, so the option at that position supplies the value.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
    	((DataListActivity) getActivity()).applySearchQuery(options.getOptionValue(which));
    	dialog.dismiss();
	}
	
	private Boolean totalLikesEnabled;
	private Boolean avgRatingEnabled;
	private Boolean totalFavoritesEnabled;
	private Boolean totalVotesEnabled;
	
	private SortOptionList options;
	
	/**
	 * Rebuilds options with Default first, then each enabled option in the fixed order Likes,
	 * Rating, Favorites, Votes. It returns the position of the option whose sort string equals
	 * currentSort, or 0 when none match. Example: with Likes off and Rating and Votes on, the
	 * options are Default, Rating, Votes, and a current sort equal to the votes sort string gives
	 * 2.
	 */
	public int getSelectedIndex() {
		Resources res = getActivity().getResources();
		
		int index = 0;
		
		options = new SortOptionList("Default", defaultSort);
		
		if(totalLikesEnabled) {
			options.addOption("Likes", res.getString(AppResources.StringRes.total_likes_desc_sort));
			if(currentSort.equals(res.getString(AppResources.StringRes.total_likes_desc_sort))) {
				// getCount() - 1 is the position of the option just added.
				index = options.getCount() - 1;
			}
		}
		
		if(avgRatingEnabled) {
			options.addOption("Rating", res.getString(AppResources.StringRes.avg_rating_desc_sort));
			if(currentSort.equals(res.getString(AppResources.StringRes.avg_rating_desc_sort))) {
				index = options.getCount() - 1;
			}
		}
		
		if(totalFavoritesEnabled) {
			options.addOption("Favorites", res.getString(AppResources.StringRes.total_favorites_desc_sort));
			if(currentSort.equals(res.getString(AppResources.StringRes.total_favorites_desc_sort))) {
				index = options.getCount() - 1;
			}			
		}
		
		if(totalVotesEnabled) {
			options.addOption("Votes", res.getString(AppResources.StringRes.total_votes_desc_sort));
			if(currentSort.equals(res.getString(AppResources.StringRes.total_votes_desc_sort))) {
				index = options.getCount() - 1;
			}
		}
		
		return index;
	}
	
	
	/**
	 * Keeps options and labels in matching order, starting with the default entry at position 0,
	 * so a list position maps back to its option.
	 */
	public class SortOptionList {    	
    	private List<SortOption> options;
    	
    	private List<String> values;
    	private List<String> labels;
    	
    	SortOptionList(String label, String value) {
    		options = new ArrayList<SortOption>();
    		
    		values = new ArrayList<String>();
    		labels = new ArrayList<String>();
    		
    		options.add(new SortOption(label, value));
    		labels.add(label);
    		values.add(value);
    	}
    	
    	public int addOption(String label, String value) {
    		options.add(new SortOption(label, value));
    		labels.add(label);
    		values.add(label);
    		return options.size() - 1;
    	}
    	
    	public String getOptionValue(int index) {
    		return options.get(index).getValue();
    	}
    	
    	public int getCount() {
    		return options.size();
    	}
    	
    	/**
    	 * toArray with an empty array allocates a String array of the list's size.
    	 */
    	public String[] getLabels() {
    		String[] temp = new String[0];
    		return labels.toArray(temp);
    	}
    }
	
	/**
	 * Pairs a shown label with the sort string that is passed on when the option is selected.
	 */
	public class SortOption {
    	String label;
    	String value;
    	
    	SortOption(String label, String value) {
    		this.label = label;
    		this.value = value;
    	}
    	
    	public String getValue() {
    		return value;
    	}
    }
}
