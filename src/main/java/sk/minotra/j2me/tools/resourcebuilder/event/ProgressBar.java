package sk.minotra.j2me.tools.resourcebuilder.event;

import javax.swing.ProgressMonitor;

/** Progress callback of a long job, shown on a ProgressMonitor. */
public abstract class ProgressBar {

	/**
	 * The monitor a subclass reports to. StringResource calls updateProgress once per row, ending
	 * at 100.
	 */
	private ProgressMonitor progressMonitor;

	public ProgressBar(ProgressMonitor progressMonitor) {
		this.progressMonitor = progressMonitor;
	}

	public ProgressMonitor getProgressMonitor() {
		return progressMonitor;
	}

	/** @param percent done, 0 to 100 */
	public abstract void updateProgress(int percent);
}
