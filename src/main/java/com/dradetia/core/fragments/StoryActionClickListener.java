/*
 * Sends taps on a story's action button to the host's TextCallback, passing the story link as it
 * is at tap time.
 */
package com.dradetia.core.fragments;

import android.view.View;

class StoryActionClickListener implements View.OnClickListener
{
	final StoryFragment storyFragment;
	
	StoryActionClickListener(StoryFragment s)
	{
		storyFragment = s;
	}
	public void onClick(View v) 
	{
		storyFragment.storyActions.onText(storyFragment.link);
	}
}
