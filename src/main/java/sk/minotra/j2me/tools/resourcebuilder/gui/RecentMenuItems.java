package sk.minotra.j2me.tools.resourcebuilder.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.prefs.Preferences;

/** The recently opened paths, newest first and without repeats, kept in the given preferences. */
public class RecentMenuItems {

	/**
	 * Entries are stored as recent.item.0, recent.item.1, …, newest at 0.
	 */
	private static final String KEY = "recent.item.";

	private int max;
	private Preferences preferences;
	private List<String> items = new ArrayList<String>();

	public RecentMenuItems(int max, Preferences preferences) {
		this.max = max;
		this.preferences = preferences;
		// Only keys 0 to max-1 are read. Missing keys are skipped, so the list closes up any gaps.
		for (int i = 0; i < max; i++) {
			String item = preferences.get(KEY + i, null);
			if (item != null) {
				items.add(item);
			}
		}
	}

	public int size() {
		return items.size();
	}

	public String get(int i) {
		return items.get(i);
	}

	/** Puts the path first, drops its earlier place and the oldest past max, and stores the list. */
	public void push(String path) {
		// Removes by equality, so a path that is opened again moves to the front instead of
		// appearing twice.
		items.remove(path);
		items.add(0, path);
		if (items.size() > max) {
			// The int overload removes by index, dropping the oldest entry.
			items.remove(max);
		}
		for (int i = 0; i < items.size(); i++) {
			preferences.put(KEY + i, items.get(i));
		}
	}
}
