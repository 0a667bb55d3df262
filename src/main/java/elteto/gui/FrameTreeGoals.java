/*
 * Lets the user browse the connected devices and their goal hierarchies in a tree, and add, edit
 * or remove goals through a form on the right. Selecting a tree node records three things in
 * fields that every button handler shares: the selected goal, its device (the second element of
 * the path) and its parent goal. Add and Edit only fill the form and set the mode. Save then
 * checks the expression with the device's panel and writes the change both to the local goal
 * objects and to the device's goal manager; Cancel writes nothing. While a change is pending, the
 * left buttons are disabled and Save/Cancel are enabled, and Save or Cancel swaps them back.
 */
package elteto.gui;

import elteto.goalmanagement.Goal;

import java.awt.BorderLayout;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.rmi.RemoteException;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.border.EmptyBorder;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.tree.TreeSelectionModel;

public class FrameTreeGoals extends JFrame {
	private static final long serialVersionUID = -9004336462604302653L;
	private JPanel contentPane;
	/**
	 * Device that owns the current selection; it is taken from the selection path and cleared on
	 * each new selection.
	 */
	private Device selectedDevice;
	/**
	 * Last file chosen in chooseXMLFile, used as the starting point of the next dialog; it is null
	 * before the first choice.
	 */
	private String startingDir;
	private JPanel panelEdit;	
	/**
	 * 0 means no change is pending; the Add and Edit buttons set ADD or EDIT, and Save and Cancel
	 * read it.
	 */
	private int mode = 0;
	private static final int ADD = 1;
	private static final int EDIT = 2;
	
	/**
	 * Goal directly above selectedGoal in the tree; null when the selected goal sits directly
	 * under a device, which makes Remove use the device-level calls.
	 */
	private Goal parentGoal; 
 	private Goal selectedGoal;
 	/**
 	 * Goal object obtained from the goal manager when Add is pressed; it is filled in and attached
 	 * only on Save, and dropped on Cancel.
 	 */
 	private Goal newGoal;

 	private JTextField textFieldTitle;
 	
	/**
	 * Launch the application.
	 */
	public static void main(String[] args) {
		// The frame is built and shown on the Swing event thread.
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				try {
					FrameTreeGoals frame = new FrameTreeGoals();
					frame.setVisible(true);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	public FrameTreeGoals() {
		setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		setTitle("Update Goals");
		setBounds(100, 100, 650, 378);
		
		JPanel panelRightButtons = new JPanel();
		
		// Goal tree
		final JTree tree = new JTree();
		tree.putClientProperty( "JTree.lineStyle", "Horizontal" );
		// The hidden root is the list of connected devices, so devices appear as the top-level
		// nodes.
		tree.setRootVisible(false);

		// Main panel
		contentPane = new JPanel();
		contentPane.setBorder(new EmptyBorder(5, 5, 5, 5));
		contentPane.setLayout(new BorderLayout(0, 0));
		setContentPane(contentPane);

		// Splitter panel
		JSplitPane splitPane = new JSplitPane();
		splitPane.setResizeWeight(0.1);
		splitPane.setOneTouchExpandable(true);
		contentPane.add(splitPane, BorderLayout.CENTER);

		// Left panel: a tree
		JPanel panelTree = new JPanel();
		splitPane.setLeftComponent(panelTree);
		panelTree.setLayout(new BorderLayout(0, 0));

		JLabel lblSelectAGoal = new JLabel("Select a goal");
		panelTree.add(lblSelectAGoal, BorderLayout.NORTH);

		JPanel panelLeftButtons = new JPanel();
		panelTree.add(panelLeftButtons, BorderLayout.SOUTH);
		
		final JTextArea txtGoal = new JTextArea();

		JButton btnAddGoal = new JButton("Add");
		btnAddGoal.setIcon(new ImageIcon(this.getClass().getResource("/Add16x16.png")));
		
		this.panelEdit = new JPanel();

		final JComboBox<String> comboBoxModel = new JComboBox<String>();
		panelEdit.setFocusCycleRoot(true);

		btnAddGoal.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
			
				// Either a goal (to add a sub-goal) or a device alone (to add a top-level goal)
				// must be selected; Save later chooses between the two by whether selectedGoal is
				// null.
				if (selectedGoal == null && selectedDevice==null){
					JOptionPane.showMessageDialog(null, "Please select a device or goal first!", "Device/Goal Not Selected", JOptionPane.ERROR_MESSAGE);
				}
				else{
					Utility.enableComponents(panelLeftButtons, false);
					Utility.enableComponents(panelRightButtons, true);
										
					// selectedDevice is set even when a goal is selected, because the selection
					// listener takes it from the path.
					newGoal = selectedDevice.getGoalManager().getNewGoal();
					
					txtGoal.setText("");
					// The form is cleared to blank; the empty string is the first combo entry and
					// stands for no model key.
					comboBoxModel.setSelectedItem("");
					textFieldTitle.setText("");
					mode = ADD;
				}
			}
		});
		panelLeftButtons.add(btnAddGoal);

		JButton btnEditGoal = new JButton("Edit");
		btnEditGoal.setIcon(new ImageIcon(this.getClass().getResource("/Edit16x16.png")));
		btnEditGoal.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
			
				if (selectedGoal == null){
					JOptionPane.showMessageDialog(null, "Please select a goal first!", "Goal Not Selected", JOptionPane.ERROR_MESSAGE);
				}
				else{
					Utility.enableComponents(panelLeftButtons, false);
					Utility.enableComponents(panelRightButtons, true);
					
					// Update textboxes with current goal
					textFieldTitle.setText(selectedGoal.getTitle());
					txtGoal.setText(selectedGoal.getExpression());
					comboBoxModel.setSelectedItem(selectedGoal.getModelKey());
					mode = EDIT;
				}
			}
		});
	
		panelLeftButtons.add(btnEditGoal);

		JButton btnRemoveGoal = new JButton("Remove");
		btnRemoveGoal.setIcon(new ImageIcon(this.getClass().getResource("/Delete16x16.png")));
		btnRemoveGoal.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (selectedGoal == null){
					JOptionPane.showMessageDialog(null, "Please select a goal first!", "Goal Not Selected", JOptionPane.ERROR_MESSAGE);
				}
				else{
					
					// remove by parent node and goal id
					if (parentGoal==null){
						// A goal with no parent goal is a top-level goal of its device, so it is
						// removed from the device's goal model and from the manager by its id
						// alone. A sub-goal is removed from its parent's list and from the manager
						// by parent id and goal id.
						selectedDevice.getGoalModel().removeGoal(selectedGoal);
						selectedDevice.getGoalManager().deleteGoalWithID(selectedGoal.getId());
					}
					else 
					{						
						parentGoal.getSubGoals().remove(selectedGoal);
						selectedDevice.getGoalManager().deleteGoal(parentGoal.getId(), selectedGoal.getId());
					}							
					
					Utility.expandGoalTreeState(tree, true);
					tree.setSelectionPath(tree.getSelectionPath());
					
					// Clearing the selection makes a later Edit or Remove show the "select a goal"
					// error instead of acting on the removed goal.
					selectedGoal = null;
					// The tree model fires no insert or remove events, so updateUI is what makes
					// the tree redraw the changed goal lists.
					tree.updateUI();
					
				}
			}
		});
		panelLeftButtons.add(btnRemoveGoal);

		JScrollPane scrollPane = new JScrollPane();
		panelTree.add(scrollPane, BorderLayout.CENTER);

		tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		tree.addTreeSelectionListener(new TreeSelectionListener() {
			public void valueChanged(TreeSelectionEvent e) {
				// All three selection fields are cleared first, so nothing from the previous
				// selection survives; for example, selecting a device after a goal leaves
				// selectedGoal and parentGoal null.
				selectedGoal = null;
				selectedDevice = null;
				parentGoal = null;
				
				Object selectedObject = tree.getLastSelectedPathComponent(); 
		        if ( selectedObject instanceof Goal) {
		        	 selectedGoal = (Goal)selectedObject;		            
		        }

		        // Paths run list, device, goal, sub-goals. For a path of length 4, the device is
		        // component 1 and the parent of the last goal is component 2.
		        if ( e.getPath().getPathCount() > 1) {
		        	selectedDevice = (Device)e.getPath().getPathComponent(1);
		        }	
		        
		        // The parent of a top-level goal is a device, which fails the Goal test and leaves
		        // parentGoal null.
		        Object parent = e.getPath().getParentPath().getLastPathComponent();
		        
		        if (parent instanceof Goal){
		        	parentGoal = (Goal) parent;
		        }
		        
				if (selectedDevice != null) {
					
					// clear the item from the temporary list
					comboBoxModel.removeAllItems();
					// The blank first entry lets a goal have no model key. The other entries are
					// the keys of the selected device's model repository, rebuilt on every
					// selection so the list matches that device.
					comboBoxModel.addItem("");
					// Find the models related to the current device
					for(String key: selectedDevice.getModelRepository().keySet()) {
						comboBoxModel.addItem(key);
					}
				}
				// Selecting a device leaves the form fields as they were; only selecting a goal
				// loads its values.
				if (selectedGoal instanceof Goal) {

					txtGoal.setText(selectedGoal.getExpression());
					textFieldTitle.setText(selectedGoal.getTitle());
					comboBoxModel.setSelectedItem(selectedGoal.getModelKey());					
					
				}
			}
		});

		// GoalTreeModel reads the connected devices when it is built; later goal changes reach the
		// tree through the updateUI calls in Remove and Save.
		tree.setModel(new GoalTreeModel());
		tree.setCellRenderer(new GoalTreeCellRenderer());
		
		scrollPane.setViewportView(tree);
		splitPane.setRightComponent(panelEdit);
		GridBagLayout gbl_panelEdit = new GridBagLayout();
		gbl_panelEdit.columnWidths = new int[]{0, 0};
		// One column of rows: title, expression label, expression area, model chooser with the
		// Save/Cancel buttons. Only the expression row has weight 1.0, so it takes all extra
		// height.
		gbl_panelEdit.rowHeights = new int[]{0, 0, 0, 0, 0, 0};
		gbl_panelEdit.columnWeights = new double[]{1.0, Double.MIN_VALUE};
		gbl_panelEdit.rowWeights = new double[]{0.0, 0.0, 1.0, 0.0, 0.0, Double.MIN_VALUE};
		panelEdit.setLayout(gbl_panelEdit);

		JPanel panel = new JPanel();
		GridBagConstraints gbc_panel = new GridBagConstraints();
		gbc_panel.anchor = GridBagConstraints.NORTH;
		gbc_panel.insets = new Insets(0, 0, 5, 0);
		gbc_panel.fill = GridBagConstraints.HORIZONTAL;
		gbc_panel.gridx = 0;
		gbc_panel.gridy = 0;
		panelEdit.add(panel, gbc_panel);
		panel.setLayout(new BorderLayout(0, 0));

		JLabel lblEnterGoalTitle = new JLabel(" Goal title");
		panel.add(lblEnterGoalTitle, BorderLayout.WEST);

		textFieldTitle = new JTextField();
		panel.add(textFieldTitle, BorderLayout.CENTER);
		textFieldTitle.setColumns(20);

		JLabel lblEnterGoalDetails = new JLabel(" Goal expression");
		GridBagConstraints gbc_lblEnterGoalDetails = new GridBagConstraints();
		gbc_lblEnterGoalDetails.anchor = GridBagConstraints.WEST;
		gbc_lblEnterGoalDetails.insets = new Insets(0, 0, 5, 0);
		gbc_lblEnterGoalDetails.gridx = 0;
		gbc_lblEnterGoalDetails.gridy = 1;
		panelEdit.add(lblEnterGoalDetails, gbc_lblEnterGoalDetails);

		JScrollPane scrollPane_1 = new JScrollPane();
		GridBagConstraints gbc_scrollPane_1 = new GridBagConstraints();
		gbc_scrollPane_1.insets = new Insets(0, 0, 5, 0);
		gbc_scrollPane_1.fill = GridBagConstraints.BOTH;
		gbc_scrollPane_1.gridx = 0;
		gbc_scrollPane_1.gridy = 2;
		panelEdit.add(scrollPane_1, gbc_scrollPane_1);
		
		scrollPane_1.setViewportView(txtGoal);

		JPanel panel_1 = new JPanel();
		GridBagConstraints gbc_panel_1 = new GridBagConstraints();
		gbc_panel_1.anchor = GridBagConstraints.SOUTH;
		gbc_panel_1.insets = new Insets(0, 0, 5, 0);
		gbc_panel_1.fill = GridBagConstraints.HORIZONTAL;
		gbc_panel_1.gridx = 0;
		gbc_panel_1.gridy = 3;
		panelEdit.add(panel_1, gbc_panel_1);
		panel_1.setLayout(new BorderLayout(0, 0));
				
		panel_1.add(panelRightButtons, BorderLayout.SOUTH);
		
		JButton btnSave = new JButton("Save");
		btnSave.setIcon(new ImageIcon(this.getClass().getResource("/Save16x16.png")));
		btnSave.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Save is refused only when both title and expression are empty. A goal with a
				// title but no expression is accepted without any syntax check.
				if (txtGoal.getText().isEmpty() && textFieldTitle.getText().isEmpty()){
					JOptionPane.showMessageDialog(null, "Please write down goal title or goal expression first. ", "Goal not defined", JOptionPane.ERROR_MESSAGE);					
				}
				else{
					//1. check goal syntax
					if (!txtGoal.getText().isEmpty() && !selectedDevice.getPanel().checkGoal(txtGoal.getText()) ) {
							JOptionPane.showMessageDialog(null, "Goal syntex is incorrect for: " + selectedDevice.getName(), "Inncorrect Syntax", JOptionPane.ERROR_MESSAGE);
					}
					else {
						//2. save goal
						try{
							// In ADD mode the new goal becomes a sub-goal of the selected goal, or
							// a top-level goal of the device when only a device is selected. In
							// both modes the local objects are changed before the goal manager
							// call, which can throw RemoteException.
							if (mode==ADD){
								
								newGoal.setExpression(txtGoal.getText());
								newGoal.setModelKey((String)comboBoxModel.getSelectedItem());
								newGoal.setTitle(textFieldTitle.getText());
							
								if(selectedGoal!=null){
									selectedGoal.getSubGoals().add(newGoal);
									selectedDevice.getGoalManager().addGoal(selectedGoal.getId(), newGoal);									
								}								
								else{
									selectedDevice.getGoalModel().addGoal(newGoal);								
									selectedDevice.getGoalManager().addRootGoal(newGoal);									
								}
							}
							else if (mode==EDIT){
								selectedGoal.setExpression(txtGoal.getText());
								selectedGoal.setModelKey((String)comboBoxModel.getSelectedItem());
								selectedGoal.setTitle(textFieldTitle.getText());
																
								selectedDevice.getGoalManager().updateGoal(selectedGoal);					
							}
						}
						catch(RemoteException re){
							// A remote failure is only printed; the local change already made
							// stays, and the form still returns to idle below.
							re.printStackTrace();
						}
						
						// Swapping the button groups back ends the pending change in either mode.
						Utility.enableComponents(panelLeftButtons, true);							
						Utility.enableComponents(panelRightButtons, false);
						Utility.expandGoalTreeState(tree, true);
						tree.setSelectionPath(tree.getSelectionPath());
						mode =0;
						tree.updateUI();
					}
				}
			}
		});
		panelRightButtons.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));
		
		panelRightButtons.add(btnSave);
		
		JButton btnCancel = new JButton("Cancel");
		btnCancel.setIcon(new ImageIcon(this.getClass().getResource("/Cancel16x16.png")));
		btnCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {

				// Only a pending add has anything to drop: newGoal was never attached, and edits
				// reach selectedGoal only on Save. In ADD mode the form is also refilled from the
				// selected goal, if there is one.
				if (mode==ADD){
					newGoal = null;
					if (selectedGoal!=null){
						textFieldTitle.setText(selectedGoal.getTitle());
						txtGoal.setText(selectedGoal.getExpression());						
						comboBoxModel.setSelectedItem(selectedGoal.getModelKey());
					}					
				}
					
				mode = 0;
				Utility.enableComponents(panelLeftButtons, true);							
				Utility.enableComponents(panelRightButtons, false);							

			}
		});
		
		panelRightButtons.add(btnCancel);
		
		panel_1.add(comboBoxModel, BorderLayout.CENTER);
		
		JLabel lblGoalModel = new JLabel(" Goal model");
		panel_1.add(lblGoalModel, BorderLayout.WEST);
		
		tree.setExpandsSelectedPaths(true);
		
		// Save and Cancel start disabled; only Add or Edit enables them.
		Utility.enableComponents(panelRightButtons, false);
	}
	
	/**
	 * Choose an XML file using a filechooser dialog
	 * @return << File object describing the chosen xml file >>
	 */
	public File chooseXMLFile() {
		// startingDir holds the last chosen file, not a folder; JFileChooser steps up from a
		// non-directory to its parent, so the dialog reopens in that file's folder.
		final JFileChooser dialog = new JFileChooser(startingDir);

		dialog.setFileFilter(new FileNameExtensionFilter("Uppaal XML file", "xml"));
		// Only .xml files can be picked, because the all-files filter is removed.
		dialog.setAcceptAllFileFilterUsed(false);

		final int ret = dialog.showOpenDialog(this);
		if (ret == JFileChooser.APPROVE_OPTION) {
			startingDir = dialog.getSelectedFile().getAbsolutePath();
			return dialog.getSelectedFile();
		}
		// null means the dialog was cancelled or closed.
		return null;
	}
}
