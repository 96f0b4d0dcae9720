/*
 * Holds an item id, label and count, and finds a count by item id within a collection.
 */
package com.dradetia.core.models;

import java.util.Collection;

import com.dradetia.core.helpers.matchers.ItemMatcher;

public class ItemCount {
    private int itemId;

    private String label;

    private int count;

    public ItemCount() {
        super();
    }

    public ItemCount(int itemId, String label, int count) {
        super();
        this.itemId = itemId;
        this.label = label;
        this.count = count;
    }

    public int getItemId() {
        return itemId;
    }

    public String getLabel() {
        return label;
    }

    public int getCount() {
        return count;
    }

    public static <T> int findCountMatching(int itemId, Collection<T> list, ItemMatcher<T> m) {
        // Returns the count of the first item, in iteration order, that the matcher accepts. Items
        // are cast to ItemCount, so T must be ItemCount or a subclass. An empty or non-matching
        // collection yields 0.
        for (T item : list) if (m.matches(item, itemId)) return ((ItemCount) item).getCount();
        return 0;
    }
}
