/*
 * Main window of an editor for XML string resource files. A toolbar and a File menu drive
 * creating, opening and saving files, and each file is shown in a StringResourceEditor that fills
 * the frame's centre. Every open goes through openResource, which starts a LoadResource thread.
 * That thread picks a parser by the file's last three characters, reports progress to the frame's
 * shared ProgressMonitor and swaps the new editor in on the event thread. Window size and position
 * are read from a properties file in the user's home directory at construction and written back
 * when the window closes. Opened and saved paths are pushed onto a RecentMenuItems list.
 */
package sk.minotra.j2me.tools.resourcebuilder.gui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.MessageFormat;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.prefs.Preferences;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JToolBar;
import javax.swing.ProgressMonitor;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.apache.commons.io.FilenameUtils;

import sk.minotra.j2me.tools.resourcebuilder.ResourceBuilder;
import sk.minotra.j2me.tools.resourcebuilder.StringResourceFactory;
import sk.minotra.j2me.tools.resourcebuilder.event.ProgressBar;
import sk.minotra.j2me.tools.resourcebuilder.model.StringResource;

/**
 * The frame listens to its own buttons, menu items and window events, so every command is
 * dispatched by comparing the event source in actionPerformed.
 */
public class ResourceBuilderFrame extends JFrame implements ActionListener,
		WindowListener {

	/**
	 * The only resource type code that LoadResource acts on; any other value makes its run method
	 * do nothing.
	 */
	public static final int RESOURCE_TYPE_STRING = 1;
	
	private static final long serialVersionUID = 7712230811785085078L;

	/**
	 * Supplies tooltips and error message patterns from the bundle named after the ResourceBuilder
	 * class.
	 */
	private static ResourceBundle res = ResourceBundle
			.getBundle(ResourceBuilder.class.getName());

	/**
	 * Filled by loadProperties before the constructor uses them for the frame's preferred size and
	 * bounds.
	 */
	private int x, y, height, width;
	private RecentMenuItems recentMenuItems;

	/**
	 * Background loader, one per open request, so parsing a large file does not block the event
	 * thread. It shares progressMonitor and editor with the frame.
	 */
	class LoadResource extends Thread {
		private String name = null;
		private int resType;

		public LoadResource(String name, int resType) {
			super("ResourceLoader");
			this.name = name;
			this.resType = resType;
		}

		@Override
		public void run() {
			if (resType == RESOURCE_TYPE_STRING) {
				// Resets the shared monitor, which was left at its maximum by the previous load,
				// and shows the file name as its note.
				progressMonitor.setProgress(0);
				progressMonitor.setNote(name);
				// The parser is chosen by the last three characters of the path, e.g.
				// "strings.xml" passes "xml".
				StringResource stringResource = StringResourceFactory
						.getInstance().getStringResourceByExtension(
								name.substring(name.length() - 3));
				System.out.println(new File(name).getAbsolutePath());
				try {
					stringResource.load(new FileInputStream(new File(name)),
							new ProgressBar(progressMonitor) {
								@Override
								public void updateProgress(int i) {
									// The callback ignores updates when it has no monitor.
									if (getProgressMonitor() == null)
										return;

									getProgressMonitor().setProgress(i);
								}
							});
					// The editor is created and added on the Swing event thread, which this loader
					// thread waits for. The pack call then resizes the frame around it.
					SwingUtilities.invokeAndWait(new Runnable() {
						public void run() {
							if (editor != null)
								getContentPane().remove(editor);
							// The editor keeps the file name, which the Save button later writes
							// back to.
							editor = new StringResourceEditor(name, stringResource);
							getContentPane().add(editor, BorderLayout.CENTER);
							pack();
						}
					});

				} catch (Exception e) {
					// Reached when parsing or the swap throws; a load failure happens before
					// invokeAndWait, so the previously shown editor stays in place.
					JOptionPane.showMessageDialog(
							null,
							MessageFormat.format(res
									.getString("errormessage.cannotLoadResource"),
									name), "ResourceBuilder: Error",
							JOptionPane.ERROR_MESSAGE);
					logger.log(Level.SEVERE,
							res.getString("exception.loadingResourceError"), e);
				} finally {
					// Setting the value to the maximum of 100 closes the monitor on success and on
					// failure alike.
					progressMonitor.setProgress(100);
				}
			}
		}
	}

	private Logger logger = Logger
			.getLogger(ResourceBuilderFrame.class.getName());

	/**
	 * Created in the constructor with a range of 0 to 100 and then used by every LoadResource
	 * thread.
	 */
	ProgressMonitor progressMonitor = null;

	/** Toolbara. Resource Builder toolbar. */
	private JToolBar mainToolbar = new JToolBar();

	/** Tlacidlo novy. */
	private JButton buttonNew = null;

	/** Tlacidlo ulozit. */
	private JButton buttonSave = null;

	/** Tlacidlo ulozit ako. */
	private JButton buttonSaveAs = null;

	/** the Button open. Tlacidlo otvorit. */
	private JButton buttonOpen = null;

	/** Editor aktualneho resourcu. */
	private ResourceEditor editor = null;

	/**
	 * loadProperties must run before setPreferredSize and setBounds, which read the fields it
	 * fills, and before the recent menu is built, since it creates recentMenuItems.
	 */
	public ResourceBuilderFrame() {
		super("ResourceBuilder");

		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		addWindowListener(this);

		getContentPane().setLayout(new BorderLayout());

		loadProperties();
		setPreferredSize(new Dimension(width, height));

		setBounds(x, y, width, height);

		// build toolbar
		mainToolbar.setBorder(UIManager.getBorder("MenuBar.border"));
		mainToolbar.setFloatable(false);
		getContentPane().add(mainToolbar, BorderLayout.NORTH);

		setIconImage(BuilderUtilities
				.createImageIcon("/sk/minotra/j2me/tools/resourcebuilder/resources/Jar16.gif")
				.getImage());

		buttonNew = new JButton(
				new ImageIcon(
						ResourceBuilderFrame.class
								.getResource("/toolbarButtonGraphics/general/New24.gif")));
		buttonNew.setToolTipText(res.getString("cmd.new"));
		buttonNew.addActionListener(this);

		buttonOpen = new JButton(
				new ImageIcon(
						ResourceBuilderFrame.class
								.getResource("/toolbarButtonGraphics/general/Open24.gif")));
		buttonOpen.setToolTipText(res.getString("cmd.open"));
		buttonOpen.addActionListener(this);

		buttonSave = new JButton(
				new ImageIcon(
						ResourceBuilderFrame.class
								.getResource("/toolbarButtonGraphics/general/Save24.gif")));
		buttonSave.setToolTipText(res.getString("cmd.save"));
		buttonSave.addActionListener(this);

		buttonSaveAs = new JButton(
				new ImageIcon(
						ResourceBuilderFrame.class
								.getResource("/toolbarButtonGraphics/general/SaveAs24.gif")));
		buttonSaveAs.setToolTipText(res.getString("cmd.saveAs"));
		buttonSaveAs.addActionListener(this);

		mainToolbar.add(buttonNew);
		mainToolbar.add(buttonOpen);
		mainToolbar.add(buttonSave);
		mainToolbar.add(buttonSaveAs);

		// Resizes the frame to the stored preferred size while keeping the stored x and y
		// position.
		pack();

		// No parent message and no initial note are given; the note is set per file by
		// LoadResource.
		progressMonitor = new ProgressMonitor(this, null, null, 0, 100);

		JMenuBar menuBar = new JMenuBar();
		setJMenuBar(menuBar);

		JMenu mnFile = new JMenu("File");
		menuBar.add(mnFile);

		mntmMenuItem_new = new JMenuItem("New");
		mnFile.add(mntmMenuItem_new);
		mntmMenuItem_new.addActionListener(this);

		mntmMenuItem_open = new JMenuItem("Open...");
		mnFile.add(mntmMenuItem_open);
		mntmMenuItem_open.addActionListener(this);

		mnOpenRecent = new JMenu("Open Recent");
		mnFile.add(mnOpenRecent);

		// The recent list is read once here to fill the submenu.
		int count = recentMenuItems.size();

		for (int i = 0; i < count; i++) {
			JMenuItem itemRecent = new JMenuItem(recentMenuItems.get(i));
			// This tooltip text is the marker actionPerformed uses to recognise recent entries,
			// and the item's text is the path it reopens.
			itemRecent.setToolTipText("recent.item.");
			itemRecent.addActionListener(this);
			mnOpenRecent.add(itemRecent);
		}

		mnFile.addSeparator();

		mntmMenuItem_exit = new JMenuItem("Exit");
		mnFile.add(mntmMenuItem_exit);
		mntmMenuItem_exit.addActionListener(this);

		// The popup decision is made at once and the dialog appears after 100 ms, so even short
		// loads show progress.
		progressMonitor.setMillisToDecideToPopup(0);
		progressMonitor.setMillisToPopup(100);
	}

	/** Nacita nastavenia programu. */
	private void loadProperties() {
		// A missing or unreadable file leaves props empty, so every value below falls back to its
		// default.
		Properties props = new Properties();
		Preferences root = Preferences.userRoot();

		try (FileInputStream in = new FileInputStream(System.getProperty("user.home")
				+ "/.resourcebuilder_unity3D")) {
			props.load(in);
		} catch (Exception e) {
		}

		try {
			recentMenuItems = new RecentMenuItems(5, root);
		} catch (Exception e) {
		}

		try {
			// An unparsable value falls back as well, e.g. "abc" for the width gives 400.
			width = Integer.parseInt(props.getProperty("dimension.width",
					"400"));
		} catch (NumberFormatException ex) {
			width = 400;
		}

		try {
			height = Integer.parseInt(props.getProperty("dimension.height",
					"300"));
		} catch (NumberFormatException ex) {
			height = 300;
		}

		try {
			x = Integer.parseInt(props.getProperty("dimension.x", "0"));
		} catch (NumberFormatException ex) {
			x = 0;
		}

		try {
			y = Integer.parseInt(props.getProperty("dimension.y", "0"));
		} catch (NumberFormatException ex) {
			y = 0;
		}
	}

	/** Ulozi nastavenia programu. */
	private void saveProperties() {
		Properties props = new Properties();
		// The current geometry is stored as strings under the same keys loadProperties reads on
		// the next start.
		props.setProperty("dimension.width", "" + getWidth());
		props.setProperty("dimension.height", "" + getHeight());
		props.setProperty("dimension.x", "" + getX());
		props.setProperty("dimension.y", "" + getY());

		try (FileOutputStream out = new FileOutputStream(System.getProperty("user.home")
				+ "/.resourcebuilder_unity3D")) {
			props.store(out, "Resource Builder properties file\n(C)2011 Example Corp");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private JMenuItem mntmMenuItem_new;
	private JMenuItem mntmMenuItem_open;
	private JMenu mnOpenRecent;
	private JMenuItem mntmMenuItem_exit;

	/**
	 * Handling main menu and toolbar events
	 */
	public void actionPerformed(ActionEvent ae) {
		// Saving works only when a string editor is open, and write errors are shown.
		if (ae.getSource() == buttonSave) {
			if (editor != null) {
				if (editor instanceof StringResourceEditor) {
					StringResourceEditor sre = (StringResourceEditor) editor;

					// Save writes in place: to the editor's own file name and its folder.
					saveResource(sre, editor.getFilename(), editor.getFileFolder());
				}
			}
		} else if (ae.getSource() == buttonOpen
				|| ae.getSource() == mntmMenuItem_open) {
			JFileChooser jfc = null;
			try {
				// The chooser starts where the ResourceBuilder classes were loaded from; decoding
				// turns URL escapes such as "%20" into spaces.
				jfc = new JFileChooser(URLDecoder.decode(ResourceBuilder.class
						.getProtectionDomain().getCodeSource().getLocation()
						.getPath(), "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				jfc = new JFileChooser();
			}
			jfc.setFileFilter(new FileNameExtensionFilter(
					"XML resourcebuilder File", "xml"));
			if (jfc.showOpenDialog(this.getParent()) == JFileChooser.APPROVE_OPTION) {
				// The path is recorded before loading starts, so it is pushed even if loading then
				// fails.
				recentMenuItems.push(jfc.getSelectedFile().getPath());
				openResource(jfc.getSelectedFile().getPath(),
						RESOURCE_TYPE_STRING);
			}
		} else if (ae.getSource() == buttonNew || ae.getSource() == mntmMenuItem_new) {
			// New first asks for a target file, writes a minimal document there and then opens it
			// like any other file.
			File selectedFile = chooseSaveFile();
			if(selectedFile != null){
				try {
					FileWriter fstream = new FileWriter(selectedFile);
					try {
					    // The skeleton declares one language, "en", and one string with id 1 and
					    // index 0 whose English text is "en".
					    fstream.write("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"?>\n<stringresources>\n<languages>\n<language>en</language>\n</languages>\n<strings>\n<string id=\"1\" index=\"0\">\n<en>en</en>\n</string>\n</strings>\n</stringresources>");
					}finally{
						fstream.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				recentMenuItems.push(selectedFile.getPath());
				openResource(selectedFile.getPath(),
					RESOURCE_TYPE_STRING);
			}
		} else if (ae.getSource() == buttonSaveAs) {
			// The save dialog is shown only while a string editor is open; otherwise selectedFile
			// stays null and nothing happens.
			File selectedFile = getEditor() == null ? null : chooseSaveFile();
			if (selectedFile != null) {
				// On a failed write the path is not recorded and the editor stays bound to its old
				// file.
				if (!saveResource(getEditor(), selectedFile.getPath(), selectedFile.getParent()))
					return;
				recentMenuItems.push(selectedFile.getPath());
				// Reloading the saved copy replaces the editor, so later Save clicks write to the
				// new file.
				openResource(selectedFile.getPath(), RESOURCE_TYPE_STRING);
			}
		} else if (ae.getSource() == mntmMenuItem_exit) {
			// Exiting here skips windowClosing, so the window geometry is not stored on this path.
			System.exit(0);
		} else if (ae.getSource() instanceof JMenuItem
				&& ((JMenuItem) ae.getSource()).getToolTipText()
						.equalsIgnoreCase("recent.item.")) {
			// For a recent entry, the item's text is the file path to load.
			openResource(((JMenuItem) ae.getSource()).getText(),
					RESOURCE_TYPE_STRING);
		}
	}

	/**
	 * Writes the resource of Save and Save As; a write error is shown.
	 * 
	 * @return false when writing failed.
	 */
	private boolean saveResource(StringResourceEditor sre, String filename, String folder) {
		// Writes the XML to filename, then the companion file named folder + "//" + "LString.cs".
		// The second write happens only after the first succeeds, and either failure returns
		// false.
		try {
			sre.getStringResource().save(
					new FileOutputStream(filename),
					null);
			sre.getStringResource().saveSecondFile(folder+"//"+"LString.cs");
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(this, MessageFormat.format(
					res.getString("errormessage.cannotSaveResource"), filename),
					"ResourceBuilder: Error", JOptionPane.ERROR_MESSAGE);
			return false;
		}
	}

	/**
	 * Save dialog of New and Save As, with an overwrite prompt.
	 * 
	 * @return the chosen file, ending in .xml, or null when cancelled.
	 */
	private File chooseSaveFile() {
		// Anonymous subclass, so that approving a save can ask before overwriting an existing
		// file.
		JFileChooser jfc = new JFileChooser() {
			private static final long serialVersionUID = 1L;
			@Override
			public void approveSelection(){
                    // Overwrite prompt for the save dialog. Yes accepts the file. No or closing
                    // the prompt keeps the chooser open. Cancel closes the chooser without a
                    // selection.
                    // The file that gets written, with ".xml" appended, is the one checked.
                    File target = withXmlExtension(getSelectedFile());
                    // The check applies only to save dialogs and only when the adjusted file
                    // already exists; otherwise the selection is accepted at once.
                    if(target.exists() && getDialogType() == SAVE_DIALOG){
                        int result = JOptionPane.showConfirmDialog(this,"The file exists, overwrite?","Existing file",JOptionPane.YES_NO_CANCEL_OPTION);
                        switch(result){
                            case JOptionPane.YES_OPTION:
                                super.approveSelection();
                                return;
                            case JOptionPane.NO_OPTION:
                                return;
                            case JOptionPane.CLOSED_OPTION:
                                return;
                            case JOptionPane.CANCEL_OPTION:
                                cancelSelection();
                                return;
                        }
                    }
                    super.approveSelection();
                }        
		};
		jfc.setFileFilter(new FileNameExtensionFilter(
				"XML resourcebuilder File", "xml"));
		// Any result other than approval, such as cancel or a closed dialog, yields null.
		int ret = jfc.showSaveDialog(this.getParent());
		if(ret != JFileChooser.APPROVE_OPTION)
			return null;
		// The same adjustment as in approveSelection, so the returned file is the one that was
		// checked for overwriting.
		return withXmlExtension(jfc.getSelectedFile());
	}

	/**
	 * Names already ending in xml, in any letter case, are kept. Otherwise ".xml" is appended:
	 * "strings" gives "strings.xml" and "strings.txt" gives "strings.txt.xml".
	 */
	private static File withXmlExtension(File selectedFile) {
		if(!FilenameUtils.getExtension(selectedFile.getName()).equalsIgnoreCase("xml")){
			selectedFile = new File(selectedFile.toString()+".xml");
			selectedFile = new File(selectedFile.getParentFile(),FilenameUtils.getBaseName(selectedFile.getName())+".xml");
		}
		return selectedFile;
	}

	/**
	 * Vrati editor typu StringResourceEditor v pripade, ze je editor typu
	 * StringResourceEditor inak null.
	 * 
	 * @return a StringResourceEditor.
	 */
	public StringResourceEditor getEditor() {
		// Returns null both when no file is open and when the editor is of another type.
		return editor instanceof StringResourceEditor ? (StringResourceEditor) editor
				: null;
	}

	public void openResource(String name, int resType) {
		// Returns at once; the editor field changes later, when the loader thread finishes.
		this.new LoadResource(name, resType).start();
	}

	public void windowActivated(WindowEvent arg0) {
		/* unimplemented */

	}

	public void windowClosed(WindowEvent arg0) {
		/* unimplemented */

	}

	public void windowClosing(WindowEvent arg0) {
		// JFrame passes the closing event to its listeners before applying EXIT_ON_CLOSE, so the
		// geometry is saved before the process ends.
		saveProperties();
	}

	public void windowDeactivated(WindowEvent arg0) {
		/* unimplemented */
	}

	public void windowDeiconified(WindowEvent arg0) {
		/* unimplemented */
	}

	public void windowIconified(WindowEvent arg0) {
		/* unimplemented */
	}

	public void windowOpened(WindowEvent arg0) {
		/* unimplemented */
	}
}
