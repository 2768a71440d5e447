package sk.minotra.j2me.tools.resourcebuilder;

import javax.swing.SwingUtilities;

import sk.minotra.j2me.tools.resourcebuilder.gui.ResourceBuilderFrame;

/** Start of the program: creates the main window and shows it. */
public class ResourceBuilder {

	/** The main window; dialogs of the table model are placed over it. */
	public static ResourceBuilderFrame rbf;

	public static void main(String[] args) {
		// Swing components are created on the event dispatch thread. rbf stays null until this has
		// run.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				rbf = new ResourceBuilderFrame();
				rbf.setVisible(true);
			}
		});
	}
}
