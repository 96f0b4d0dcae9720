package com.dradetia.core.helpers;

public class ArrayUtils {

	/**
	 * Returns a new array holding the items of first followed by those of second, for example a
	 * base projection followed by the option columns appended to it. Neither argument is changed. A
	 * null array counts as empty: callers start from a null projection and append option columns.
	 */
	public static String[] concat(String[] first, String[] second) {
		if (first == null)
			first = new String[0];
		if (second == null)
			second = new String[0];
		String[] result = new String[first.length + second.length];
		System.arraycopy(first, 0, result, 0, first.length);
		System.arraycopy(second, 0, result, first.length, second.length);
		return result;
	}
}
