/*
 * Collects a star rating in a dialog whose custom layout holds a message and a RatingBar. The
 * fragment listens to the bar itself and keeps the latest value in rating. When the positive
 * button is pressed, RatingDialogPositiveListener passes that value to the DialogCallback given
 * through setListener.
 */
package com.dradetia.core.fragments.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.dradetia.core.AppResources;
import com.dradetia.core.activities.callbacks.DialogCallback;

public class RatingDialogFragment extends DialogFragment implements RatingBar.OnRatingBarChangeListener {
	private String title, message, positive, negative;
	
	/**
	 * Whole-number copy of the bar's value; it stays 0 if the user never touches the bar.
	 */
	int rating;
	
	private TextView messageView;
	private RatingBar ratingBar;
	
	DialogCallback listener;
	
	/**
     * Create a new instance of RatingDialogFragment
     */
    public static RatingDialogFragment newInstance() {
    	// Defaults: no title, a prompt message, and Ok and Cancel labels.
    	return newInstance(null, "Enter your rating:", "Ok", "Cancel");
    }
	
    /**
     * Create a new instance of RatingDialogFragment
     */
    public static RatingDialogFragment newInstance(String title, String message, String positive, String negative) {
		RatingDialogFragment f = new RatingDialogFragment();
		
		Bundle args = new Bundle();
		args.putString("title", title);
		args.putString("message", message);
		args.putString("positive", positive);
		args.putString("negative", negative);
		
		f.setArguments(args);
		return f;
    }
    
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
		positive = getArguments().getString("positive");
		negative = getArguments().getString("negative");
		title = getArguments().getString("title");
		message = getArguments().getString("message");
		
    	AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			
		// Set up the dialog
		if(title != null) {
			builder.setTitle(title);
		}
		
		builder.setPositiveButton(positive, new RatingDialogPositiveListener(this));
		builder.setNegativeButton(negative, new RatingDialogNegativeListener(this));
						
		// Inflated without a parent because the builder hosts it as the dialog's content view.
		View layout = getActivity().getLayoutInflater().inflate(AppResources.LayoutRes.rating_dialog_fragment, null, false);
		builder.setView(layout);
		
		messageView = (TextView) layout.findViewById(AppResources.IdRes.dialog_message);
		messageView.setText(message);
		
		ratingBar = (RatingBar) layout.findViewById(AppResources.IdRes.dialog_rating_bar);
		ratingBar.setOnRatingBarChangeListener(this);
		
	    return builder.create();
    }
    
    public void setListener(DialogCallback listener) {
    	this.listener = listener;
    }

	@Override
	public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
		// The cast drops the fraction, so a half-star value of 3.5 is stored as 3.
		this.rating = (int) rating;
	}
}
