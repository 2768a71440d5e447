package sk.minotra.j2me.tools.resourcebuilder.gui;

import javax.swing.ImageIcon;

public class BuilderUtilities {

	/** @param path a class-path resource, such as /sk/.../resources/Add30.png */
	public static ImageIcon createImageIcon(String path) {
		// A leading slash resolves the path from the class-path root rather than from this
		// package.
		return new ImageIcon(BuilderUtilities.class.getResource(path));
	}
}
