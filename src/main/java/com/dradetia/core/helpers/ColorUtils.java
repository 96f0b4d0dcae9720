package com.dradetia.core.helpers;

import android.graphics.Color;

/**
 * Colours in the skin settings are hex text without '#': "AARRGGBB" (for example "FF40FF00") or
 * "RRGGBB", which is taken as opaque.
 */
public class ColorUtils {

	/**
	 * The ARGB int for the text. A leading '#' is allowed. Text that is not 6 or 8 hex digits
	 * gives transparent.
	 */
	public static int parseColor(String hex) {
		if (hex == null) {
			return Color.TRANSPARENT;
		}
		String digits = hex.trim();
		if (digits.startsWith("#")) {
			digits = digits.substring(1);
		}
		try {
			if (digits.length() == 8) {
				return (int) Long.parseLong(digits, 16);
			}
			if (digits.length() == 6) {
				return 0xFF000000 | Integer.parseInt(digits, 16);
			}
		} catch (NumberFormatException e) {
			// falls through to transparent
		}
		return Color.TRANSPARENT;
	}

	/**
	 * The alpha byte (0-255) of the colour text: "80FFFFFF" gives 128, "FFFFFF" gives 255.
	 */
	public static int parseAlpha(String hex) {
		return Color.alpha(parseColor(hex));
	}

	/**
	 * The alternate-row colour for a cell colour: the same alpha, with each RGB channel moved 16
	 * steps away from the colour's brightness, darker for light colours and lighter for dark
	 * ones. "FFFFFFFF" gives FFEFEFEF, "FF000000" gives FF101010.
	 */
	public static int parseSecondaryColor(String hex) {
		int color = parseColor(hex);
		int r = Color.red(color), g = Color.green(color), b = Color.blue(color);
		// Rec. 601 luma weights
		int luma = (r * 299 + g * 587 + b * 114) / 1000;
		int shift = luma >= 128 ? -16 : 16;
		return Color.argb(Color.alpha(color), clamp(r + shift), clamp(g + shift), clamp(b + shift));
	}

	private static int clamp(int channel) {
		return Math.max(0, Math.min(255, channel));
	}
}
