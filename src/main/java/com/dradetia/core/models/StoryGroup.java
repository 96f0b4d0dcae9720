/*
 * Groups stories for display at a given position, built either as a titled header or as a list of
 * stories.
 */
package com.dradetia.core.models;

import java.util.List;

public class StoryGroup {
    private String title;

    private List<Story> stories;

    /**
     * Never assigned in this class, so getLabels returns null.
     */
    private List<String> labels;

    private int position;

    /**
     * The title form leaves stories null, and the stories form leaves title null.
     */
    public StoryGroup(String title, int position) {
        this.title = title;
        this.position = position;
    }

    public StoryGroup(List<Story> stories, int position) {
        this.stories = stories;
        this.position = position;
    }

    public String getTitle() {
        return title;
    }


    public List<Story> getStories() {
        return stories;
    }

    public List<String> getLabels() {
        return labels;
    }

    public int getPosition() {
        return position;
    }
}
