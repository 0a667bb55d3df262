/*
 * Main window: a toolbar whose buttons open the connect dialog, the goal-tree frame and the
 * model-update frame, above a vertical split with the device panel on top and the goal tree below.
 * main builds the window on the Swing event thread. The goal tree and the ConnectedDevices list
 * are static, so the GUI classes reach the same instances through ElteTo.
 */
package elteto.gui;

import java.awt.BorderLayout;
import java.awt.EventQueue;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;

public class ElteTo 
{
	private JFrame frmElteto;
	private PanelConnectedModels panelConnectedModels;
	/**
	 * Static so that ConnectedDevices can re-expand it through ElteTo.treeGoals after devices
	 * are added or removed.
	 */
	public static JTree treeGoals = new JTree();
	/**
	 * Created when the class loads and returned by getConnectedDevices.
	 */
	private static ConnectedDevices connectedDevices = new ConnectedDevices(); 
	private FrameTreeGoals frameGoals = null;

	/**
	 * Launch the application.
	 */
	public static void main(String[] args) 
	{
		EventQueue.invokeLater(new Runnable() 
		{
			public void run() 
			{
				try 
				{
					// A failure while building the window is printed, and the frame is never
					// shown.
					ElteTo window = new ElteTo();
					window.frmElteto.setVisible(true);
				} 
				catch (Exception e) 
				{
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Create the application.
	 */
	public ElteTo() 
	{
		initialize();
	}

	/**
	 * Initialize the contents of the frame.
	 */
	private void initialize() 
	{
		frmElteto = new JFrame();
		frmElteto.setLocationRelativeTo(null);
		frmElteto.setTitle("ElteTo");
		frmElteto.setBounds(100, 100, 575, 650);
		frmElteto.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frmElteto.getContentPane().setLayout(new BorderLayout(0, 0));
		
		JPanel panel = new JPanel();
		frmElteto.getContentPane().add(panel, BorderLayout.NORTH);
		
		JButton btnConnect = new JButton("Connect");
		// Created before the Connect listener, which hands it to every dialog, so each new device
		// lands in this panel.
		panelConnectedModels = new PanelConnectedModels(frmElteto);
		
		btnConnect.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// A new dialog for each click, so no device set for editing carries over from an
				// earlier dialog.
				DialogConnect dialogConnect = new DialogConnect(panelConnectedModels);
				dialogConnect.setVisible(true);
			}
		});
		panel.add(btnConnect);
		
		JButton btnGoals = new JButton("Update Goals");
		btnGoals.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Each click builds a new frame and replaces the reference held in frameGoals.
				frameGoals  = new FrameTreeGoals();
				frameGoals.setVisible(true);
			}
		});
		panel.add(btnGoals);
     
		JButton btnNewModel = new JButton("Update Models");
		btnNewModel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) 
			{
				FrameModelUpdation frameUpdation = new FrameModelUpdation();
				frameUpdation.setVisible(true);
			}
		});
		panel.add(btnNewModel);
		
		JSplitPane splitPane = new JSplitPane();
		splitPane.setOneTouchExpandable(true);
		splitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
		// In a vertical split this places the divider 300 pixels from the top, giving the device
		// panel that height.
		splitPane.setDividerLocation(300);
		frmElteto.getContentPane().add(splitPane, BorderLayout.CENTER);
		
		JPanel panelGoals = new JPanel();
		// In a vertical split the right component is the bottom one.
		splitPane.setRightComponent(panelGoals);
		panelGoals.setLayout(new BorderLayout(0, 0));
		
		JLabel lblGoals = new JLabel("   Goals");
		panelGoals.add(lblGoals, BorderLayout.NORTH);
		
		JScrollPane scrollPaneGoals = new JScrollPane();
		panelGoals.add(scrollPaneGoals, BorderLayout.CENTER);
		scrollPaneGoals.setViewportView(treeGoals);
		treeGoals.setCellRenderer(new GoalTreeCellRenderer());
		treeGoals.setExpandsSelectedPaths(true);
		// Renderer and model are set on the shared static tree, so a second ElteTo instance
		// would replace them.
		treeGoals.setModel(new GoalTreeModel());
		treeGoals.putClientProperty("JTree.lineStyle", "Horizontal");
		// Hides the root, so its children appear as the top-level entries.
		treeGoals.setRootVisible(false);
		treeGoals.updateUI();
		
		
		JScrollPane scrollPane = new JScrollPane();
		splitPane.setLeftComponent(scrollPane);
		scrollPane.setViewportView(panelConnectedModels);
		// Zero rows and one column: any number of device rows, stacked one per line.
		panelConnectedModels.setLayout(new GridLayout(0, 1, 0, 0));
	}
	
	public static ConnectedDevices getConnectedDevices()
	{
		return connectedDevices;
	}
}
