/*
 * Swing main window that shows a model's editing view: a File menu at the top, a centred heading
 * label in the north, a status line in the south, and, once setUppaalModel runs, a horizontal
 * split pane in the centre. The split pane holds the GUI's variables pane on the left and a
 * scrollable templates panel on the right. The GUI object is created in the constructor, but its
 * panes are only fetched after it has loaded a model, so setupPanes, reset and the pane getters
 * depend on setUppaalModel having been called first. Callers attach their own listeners to the
 * menu items returned by the getters.
 */
package gui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.SwingConstants;
import javax.swing.Timer;
import javax.swing.filechooser.FileNameExtensionFilter;

public class GUIWindow extends JFrame {

	public static final String WINDOW_TITLE = "uppaal@runtime";

	private JMenuItem menuOpen;
	private JMenuItem menuExit;
	private JLabel statusBar;
	private JLabel topLabel;

	protected JScrollPane templatesScrollPane;
	protected JPanel templatesPanel;

	protected JSplitPane splitPane;
	private File startingDir;
	private Timer statusBarTimer;

	protected GUI gui;

	public GUIWindow() {
		this.setSize(900, 600);
		this.setLocationRelativeTo(null);
		// Closing the frame only hides it, so the window and its GUI survive and can be shown
		// again.
		this.setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
		setupMenu();
		this.gui = new GUI();
	}

	/**
	 * Only builds the menu and the north and south labels; the centre is filled later by
	 * setupPanes.
	 */
	private void setupMenu() {
		JMenuBar menuBar = new JMenuBar();
		JMenu menuFile = new JMenu("File");
		menuOpen = new JMenuItem("Upload updated version of model");
		menuFile.add(menuOpen);
		menuExit = new JMenuItem("Exit");
		menuFile.add(menuExit);
		menuBar.add(menuFile);

		setJMenuBar(menuBar);

		statusBar = new JLabel();
		this.add(statusBar, BorderLayout.SOUTH);

		topLabel = new JLabel();
		topLabel.setHorizontalAlignment(SwingConstants.CENTER);
		this.add(topLabel, BorderLayout.NORTH);

	}

	public void setStartingDir(File startingDir) {
		this.startingDir = startingDir;
	}

	public void setTopLabel(String text) {
		// The text goes into the HTML unescaped, so any markup in it is rendered rather than shown
		// literally.
		String html = "<html><center><h2>%s</h2></center></html>";
		topLabel.setText(String.format(html, text));
	}

	protected void setupPanes() {
		// Using split pane
		splitPane = new JSplitPane();
		splitPane.setOrientation(JSplitPane.HORIZONTAL_SPLIT);
		splitPane.setOneTouchExpandable(true);

		// Wraps whatever templatesPanel holds at this moment, which is null unless setUppaalModel
		// assigned it first.
		templatesScrollPane = new JScrollPane(templatesPanel, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
				JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);

		splitPane.setRightComponent(templatesScrollPane);

		this.add(splitPane, BorderLayout.CENTER);
	}

	public JMenuItem getMenuOpen() {
		return menuOpen;
	}

	public JMenuItem getMenuExit() {
		return menuExit;
	}

	/**
	 * The duration is in milliseconds, as Swing Timer expects; for example, ("Saved", 3000) clears
	 * the label about 3 s later.
	 */
	public void displayStatusBarMessage(final String message, int duration) {
		statusBar.setText(message);

		ActionListener handler = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Clears only if this message is still showing, so a newer message set in the
				// meantime is left alone.
				if (statusBar.getText().equals(message)) {
					statusBar.setText("");
				}
			}
		};

		// One shot; a newer message stops the timer of the one it replaces.
		if (statusBarTimer != null)
			statusBarTimer.stop();
		statusBarTimer = new Timer(duration, handler);
		statusBarTimer.setRepeats(false);
		statusBarTimer.start();
	}

	/**
	 * Needs setUppaalModel to have run first, since templatesPanel is null until then.
	 */
	public void reset() {
		templatesPanel.removeAll();
		BorderLayout layout = (BorderLayout) this.getLayout();
		Component c = layout.getLayoutComponent(BorderLayout.WEST);
		if (c != null) {
			this.remove(c);
		}
	}

	public JPanel getTemplatesPanel() {
		return templatesPanel;
	}

	public JScrollPane getTemplatesScrollPane() {
		return templatesScrollPane;
	}

	public JSplitPane getSplitPane() {
		return splitPane;
	}

	public GUI getGui() {
		return gui;
	}

	/**
	 * Order matters: the GUI must load the model first so that getTemplatesPanel and
	 * getVariablesPane return this model's panes.
	 */
	public void setUppaalModel(String uppaalModel) {
		System.out.println(uppaalModel);
		gui.setUppaalModel(uppaalModel);
		templatesPanel = gui.getTemplatesPanel();
		setupPanes();
		getSplitPane().setLeftComponent(gui.getVariablesPane());
	}

	public File chooseXMLFile() {
		// After a previous pick startingDir is a file, and JFileChooser then opens in that file's
		// parent directory.
		JFileChooser dialog = new JFileChooser(startingDir);
		dialog.setFileFilter(new FileNameExtensionFilter("Uppaal XML file", "xml"));
		dialog.setAcceptAllFileFilterUsed(false);
		int ret = dialog.showOpenDialog(this);
		if (ret == JFileChooser.APPROVE_OPTION) {
			setStartingDir(dialog.getSelectedFile());
			return dialog.getSelectedFile();
		} else {
			// Cancel, closing the dialog or an error all return null, so callers must check for
			// it.
			return null;
		}
	}
}
