package com.dradetia.core.helpers.matchers;

/**
 * Decides whether an item of a list stands for the given id, for example whether an ItemCount
 * belongs to a location id.
 */
public interface ItemMatcher<T> {

	boolean matches(T item, int id);
}
