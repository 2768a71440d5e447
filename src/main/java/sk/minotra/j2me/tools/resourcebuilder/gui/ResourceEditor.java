package sk.minotra.j2me.tools.resourcebuilder.gui;

import java.io.File;

import javax.swing.JPanel;

/** The editor panel of one resource file that the main window holds. */
public abstract class ResourceEditor extends JPanel {
	private static final long serialVersionUID = 1L;

	private String filename;

	public ResourceEditor(String filename) {
		this.filename = filename;
	}

	public String getFilename() {
		return filename;
	}

	/** @return the folder of the resource file */
	public String getFileFolder() {
		// The absolute path gives a bare name such as "strings.xml" a parent: the working
		// directory.
		return new File(filename).getAbsoluteFile().getParent();
	}
}
