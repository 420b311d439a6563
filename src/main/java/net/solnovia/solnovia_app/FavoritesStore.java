package net.solnovia.solnovia_app;

import java.util.ArrayList;

/**
 * One stored format for favorites (mount names) and menu items (labels): every entry followed
 * by '\n', which neither can hold. A list of N entries is N lines, so even empty entries come
 * back as they went in.
 */
public class FavoritesStore {

	public static String serialize(ArrayList<?> items) {
		StringBuilder text = new StringBuilder();
		for (Object item : items) {
			text.append(item).append('\n');
		}
		return text.toString();
	}

	/** Null or "" gives an empty list; a last entry without its '\n' is kept too. */
	public static ArrayList<String> deserialize(String text) {
		ArrayList<String> items = new ArrayList<String>();
		if (text == null) {
			return items;
		}
		int start = 0;
		while (start < text.length()) {
			int end = text.indexOf('\n', start);
			if (end < 0) {
				end = text.length();
			}
			items.add(text.substring(start, end));
			start = end + 1;
		}
		return items;
	}
}
