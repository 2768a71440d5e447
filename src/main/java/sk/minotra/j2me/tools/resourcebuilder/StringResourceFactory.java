package sk.minotra.j2me.tools.resourcebuilder;

import sk.minotra.j2me.tools.resourcebuilder.model.StringResource;

/** Gives a new, empty StringResource for a file type. */
public class StringResourceFactory {

	private static StringResourceFactory instance = new StringResourceFactory();

	public static StringResourceFactory getInstance() {
		return instance;
	}

	/** "xml" is the only format; any other type gives null. */
	public StringResource getStringResourceByExtension(String extension) {
		// The comparison ignores case, so "XML" matches as well. A null extension gives null.
		if ("xml".equalsIgnoreCase(extension)) {
			return new StringResource();
		}
		return null;
	}
}
