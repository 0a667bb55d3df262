/*
 * Swing window for managing named UPPAAL models stored on connected devices. The left side lists
 * devices and, for the selected device, the keys of its model repository. The right side shows the
 * chosen model's templates, drawn by GUI, with a name field and Select Model, Save and Cancel
 * buttons. The handlers share the fields model and mode. Add or Edit sets mode and swaps which
 * side is enabled; Select Model loads file text into model; Save pushes it to the device under the
 * key, and Cancel restores the stored version. Both reset mode to 0.
 */
package elteto.gui;

import gui.GUI;

import java.awt.BorderLayout;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * 
 * This class manages the GUI of "Model Updating" panel.
 *
 */

@SuppressWarnings("serial")
public class FrameModelUpdation extends JFrame {

	private JPanel contentPane;
	/**
	 * Path of the last chosen file; JFileChooser opens in that file's parent folder next time, and
	 * in its default folder while this is null.
	 */
	private String startingDir;
	
	/**
	 * Text of the model shown on the right and stored by Save; null means nothing is shown.
	 */
	private String model;
	private JScrollPane scrollPaneNewModel;
	private JTextField textFieldKey;
	private JList<Device> devicesList;
	
	/**
	 * 0 means browsing, ADD (1) or EDIT (2) means an edit is pending; while it is nonzero, device
	 * selection changes leave the model list alone.
	 */
	private int mode = 0;
	private int ADD = 1;
	private int EDIT = 2;
	
	private JPanel panelLeftButtons;
	/**
	 * Launch the application.
	 */
	public static void main(String[] args) {
		// The frame is built and shown on the event dispatch thread.
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				try {
					FrameModelUpdation frame = new FrameModelUpdation();
					frame.setVisible(true);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Create the frame.
	 */
	public FrameModelUpdation() {
		// Closing disposes only this frame rather than ending the program.
		setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		setBounds(100, 100, 750, 550);
		setTitle("Model Updation Manager");
		contentPane = new JPanel();
		contentPane.setBorder(new EmptyBorder(5, 5, 5, 5));
		contentPane.setLayout(new BorderLayout(0, 0));
		setContentPane(contentPane);
		
		JSplitPane splitPane = new JSplitPane();
		contentPane.add(splitPane, BorderLayout.CENTER);
		splitPane.setDividerLocation(250);
		splitPane.setResizeWeight(0.1);
		
		JPanel panelRightSide = new JPanel();
		splitPane.setRightComponent(panelRightSide);
		panelRightSide.setLayout(new BorderLayout(0, 0));
		
		JPanel panelRightButtons = new JPanel();
		panelRightSide.add(panelRightButtons, BorderLayout.SOUTH);
		
		JButton btnSelectAnotherModel = new JButton("Select Model");
		scrollPaneNewModel = new JScrollPane();
		
		btnSelectAnotherModel.addActionListener(new ActionListener() {			
			@Override
			public void actionPerformed(ActionEvent e) {
				File file = chooseXMLFile();
				if (file != null){
					try {
						model = elteto.utility.Utility.readFile(file.getAbsolutePath());
						// The file text becomes the pending model and is previewed; nothing is
						// stored until Save.
						changeModel();
					} catch (IOException e1) {
						e1.printStackTrace();
						JOptionPane.showMessageDialog(null, "The model file cannot be read!", "Model not read", JOptionPane.ERROR_MESSAGE);
					}						
				}
			}
		});
		
		btnSelectAnotherModel.setToolTipText("Choose a model first");
		panelRightButtons.add(btnSelectAnotherModel);
		// Declared before the Save and Cancel listeners, which capture it, as they capture
		// modelList below.
		JPanel leftBottomPanel = new JPanel();
		
		JButton btnUpdate = new JButton("Save");
		btnUpdate.setIcon(new ImageIcon(getClass().getResource("/Save16x16.png")));
		final JList<String> modelList = new JList<>();
		
		btnUpdate.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {

				// Checks run in order: name, then model text, then device; the first failure shows
				// a message and stops.
				String key = textFieldKey.getText();
				if (key == null || key.isEmpty()) {
					JOptionPane.showMessageDialog(null, "Please write a model name first!", "Model name empty",  JOptionPane.ERROR_MESSAGE);
					textFieldKey.requestFocusInWindow();
				} else if (model == null || model.isEmpty()) {
					JOptionPane.showMessageDialog(null, "Please select a model!", "No model selected",  JOptionPane.ERROR_MESSAGE);
				} else {
					Device device = devicesList.getSelectedValue();
					if (device == null) {
						JOptionPane.showMessageDialog(null, "Please select a device first!", "No device selected", JOptionPane.ERROR_MESSAGE);
						return;
					}

					// The goal manager and the repository receive the same key and text.
					device.getGoalManager().updateModel(key, model);
					
					device.getModelRepository().put(key, model);										
					
					// Returns to browsing: name locked, right buttons off, model list panel back
					// on.
					textFieldKey.setEditable(false);
					Utility.enableComponents(panelRightButtons, false);
					Utility.enableComponents(leftBottomPanel, true);
					
					// Only Add puts the key into the list; Edit reuses the entry already there.
					if(mode == ADD){
						JOptionPane.showMessageDialog(null, "Model added to the selected device!", "Model added", JOptionPane.INFORMATION_MESSAGE);
						
						DefaultListModel<String> models = (DefaultListModel<String>) modelList.getModel();
						models.addElement(key);
					}
					else if(mode == EDIT){
						JOptionPane.showMessageDialog(null, "Model updated to the selected device!", "Model updated", JOptionPane.INFORMATION_MESSAGE);
					}
					
					mode = 0;
				}

			}
		});
				
		btnUpdate.setToolTipText("Update model on all selected devices");
		panelRightButtons.add(btnUpdate);
		
		JButton btnCancel = new JButton("Cancel");
		btnCancel.setIcon(new ImageIcon(getClass().getResource("/Cancel16x16.png")));
		btnCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				textFieldKey.setEditable(false);
				Utility.enableComponents(leftBottomPanel, true);
				Utility.enableComponents(panelRightButtons, false);
				
				// Shows the selected model again, dropping what Add or Edit changed.
				Device device = devicesList.getSelectedValue();
				String key = modelList.getSelectedValue();
				// With no device or model selected, the preview and name are cleared.
				model = (device == null || key == null) ? null : device.getModelRepository().get(key);
				textFieldKey.setText(model == null ? "" : key);
				changeModel();
				
				mode = 0;
			}
		});
		panelRightButtons.add(btnCancel);	
		
		JPanel panelRightTop = new JPanel();
		FlowLayout flowLayout = (FlowLayout) panelRightTop.getLayout();
		
		panelRightSide.add(panelRightTop, BorderLayout.NORTH);
		
		JLabel lblModelName = new JLabel("Model Name");
		lblModelName.setHorizontalAlignment(SwingConstants.LEFT);
		panelRightTop.add(lblModelName);
		
		textFieldKey = new JTextField();
		textFieldKey.setEditable(false);
		panelRightTop.add(textFieldKey);
		textFieldKey.setColumns(20);
		
		JPanel panelRightCenter = new JPanel();
		panelRightSide.add(panelRightCenter, BorderLayout.CENTER);
		panelRightCenter.setLayout(new BorderLayout(0, 0));
		
		
		panelRightCenter.add(scrollPaneNewModel);
		JPanel leftTopPanel = new JPanel();
		leftTopPanel.setLayout(new BorderLayout(0, 0));
				
		JSplitPane leftPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
		leftPane.setDividerLocation(250);
		leftPane.setResizeWeight(0.1);
		
		splitPane.setLeftComponent(leftPane);
		
		leftPane.setLeftComponent(leftTopPanel);
		
		JLabel lblSelectDevices = new JLabel("    Select Device");
		leftTopPanel.add(lblSelectDevices, BorderLayout.NORTH);
		
		JScrollPane scrollPane = new JScrollPane();
		leftTopPanel.add(scrollPane, BorderLayout.CENTER);
		leftPane.setRightComponent(leftBottomPanel);
		leftBottomPanel.setLayout(new BorderLayout(0, 0));
		
		JLabel lblSelectModel = new JLabel("    Select Model");
		leftBottomPanel.add(lblSelectModel, BorderLayout.NORTH);
		
		JScrollPane scrollPane_1 = new JScrollPane();
		leftBottomPanel.add(scrollPane_1, BorderLayout.CENTER);
		
		
		modelList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		modelList.addListSelectionListener(new ListSelectionListener() {
			@Override
			public void valueChanged(ListSelectionEvent e) {
				// Shows the chosen key's model and name; a cleared selection returns early and
				// keeps the current preview.
				Device device = devicesList.getSelectedValue();
				if (device == null)
					return;
				
				if(modelList.getSelectedValue() == null)
					return;
				
				String key = modelList.getSelectedValue();
				model = device.getModelRepository().get(key);
				
				if (model!= null){
					changeModel();
					textFieldKey.setText(key);
				}
			}
		});
		
		
		scrollPane_1.setViewportView(modelList);
		
		panelLeftButtons = new JPanel();
		leftBottomPanel.add(panelLeftButtons, BorderLayout.SOUTH);
		
		JButton btnAdd = new JButton("Add");
		btnAdd.setIcon(new ImageIcon(getClass().getResource("/Add16x16.png")));
		btnAdd.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				
				// Add needs a device; it then clears the name and preview and makes the name
				// editable for a new key.
				if(devicesList.getSelectedValuesList().size() == 0)
				{
					JOptionPane.showMessageDialog(null, "Please select a device first!", "Device Not Selected", JOptionPane.ERROR_MESSAGE);
					return;
				}
				
				textFieldKey.setEditable(true);
				Utility.enableComponents(leftBottomPanel, false);
				Utility.enableComponents(panelRightButtons, true);

				textFieldKey.setText("");
				model = null;
				changeModel();
				
				mode = ADD;
			}
		});
		panelLeftButtons.add(btnAdd);
		
		JButton btnEdit = new JButton("Edit");
		btnEdit.setIcon(new ImageIcon(getClass().getResource("/Edit16x16.png")));
		btnEdit.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if(modelList.getSelectedValue() == null)
				{
					JOptionPane.showMessageDialog(null, "Please select a Model first!", "Model Not Selected", JOptionPane.ERROR_MESSAGE);
					return;
				}
				// Edit leaves the name read-only, so Save stores the shown or newly selected model
				// under the existing key.
				Utility.enableComponents(leftBottomPanel, false);
				Utility.enableComponents(panelRightButtons, true);
				
				mode = EDIT;
			}
		});
		panelLeftButtons.add(btnEdit);
		
		JButton btnRemove = new JButton("Remove");
		btnRemove.setIcon(new ImageIcon(getClass().getResource("/Delete16x16.png")));
		btnRemove.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {

				String key = modelList.getSelectedValue();
				if(key == null || key.isEmpty()){
					JOptionPane.showMessageDialog(null, "Please select a Model first!", "Model Not Selected", JOptionPane.ERROR_MESSAGE);
					return;
				}

				Device device = devicesList.getSelectedValue();
				// A model cannot be removed while it is the device's active model or is used by
				// goals.
				if(device.getActiveModelKey().equals(key))
				{
					JOptionPane.showMessageDialog(null, "Selected model is currently being executed by ElteTo and can not be deleted!", "Warning", JOptionPane.ERROR_MESSAGE);
					return;
				}
				
				if(device.getGoalModel().isModelKeyUsed(key))
				{
					JOptionPane.showMessageDialog(null, "Selected model is already in use by Goal(s) and can not be deleted!", "Warning", JOptionPane.ERROR_MESSAGE);
					return;
				}

				Object[] options = { "OK", "CANCEL" };
				// showOptionDialog returns the index of the chosen button, so OK (index 0) equals
				// YES_OPTION (0); CANCEL gives 1 and closing the dialog gives -1, so neither
				// deletes anything.
				int option = JOptionPane.showOptionDialog(null, "Are you sure you want to delete the selected model?", "Warning", JOptionPane.YES_NO_OPTION,
						JOptionPane.ERROR_MESSAGE, null, options, options[0]);

				if (option == JOptionPane.YES_OPTION) 
				{
					// The key is deleted from the goal manager, the repository and the list, and
					// then the preview is cleared.
					device.getGoalManager().deleteModel(key);
					device.getModelRepository().remove(key);
	
					DefaultListModel<String> models = (DefaultListModel<String>) modelList.getModel();
					models.removeElement(key);
					
					model = null;
					textFieldKey.setText("");
					changeModel();
				} 
			}
		});
		panelLeftButtons.add(btnRemove);
	
				
		devicesList = new JList<>();
		devicesList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		devicesList.addListSelectionListener(new ListSelectionListener() {
			@Override
			public void valueChanged(ListSelectionEvent e) {
				// Skipped during Add or Edit because the device list stays enabled while the model
				// list panel is disabled.
				if(mode != 0)
					return;
				
				List<Device> selectedDevices = devicesList.getSelectedValuesList();
				// With single selection the list holds 0 or 1 devices: one gives a fresh model
				// list of its repository keys, none empties the list.
				if(selectedDevices.size() == 1){
										
					DefaultListModel<String> models = new DefaultListModel<>();
					for(Device device : selectedDevices) {
						for(String key : device.getModelRepository().keySet())
							models.addElement(key);
					}
					modelList.setModel(models);					
				} else if(modelList.getModel() != null){
					@SuppressWarnings("unchecked")
					DefaultListModel<String> listModel = (DefaultListModel<String>) modelList.getModel();
					listModel.clear();
				}
			}
		});
		
								
		scrollPane.setViewportView(devicesList);
		
		DefaultListModel<Device> listModel = new DefaultListModel<Device>();
		// Devices are read once here, so devices connected after the window opens are not listed.
		for(Device device :  ElteTo.getConnectedDevices().getDevices()){	
			listModel.addElement(device);
		}
		devicesList.setModel(listModel);
		
		// Select Model, Save and Cancel stay disabled until Add or Edit enables them.
		Utility.enableComponents(panelRightButtons, false);
	}



	public File chooseXMLFile() {
	        
	        // Only .xml files are offered because the all-files filter is removed; cancelling
	        // returns null.
	        JFileChooser dialog = new JFileChooser(startingDir);
	        dialog.setFileFilter(new FileNameExtensionFilter("Uppaal XML file", "xml"));
	        dialog.setAcceptAllFileFilterUsed(false);
	         
	        int ret = dialog.showOpenDialog(this);
	        if (ret == JFileChooser.APPROVE_OPTION) {
	        	startingDir = dialog.getSelectedFile().getAbsolutePath();		        	
	        	return dialog.getSelectedFile();
	        }
	    
	        return null;
	    }
	
	
	private void changeModel() 
	{
		// The preview is redrawn later on the event thread and reads model when it runs, so the
		// latest value is shown; each redraw builds a new GUI from the text.
		SwingUtilities.invokeLater(new Runnable() 
		{
			@Override
			public void run() 
			{
				if(model == null)
					scrollPaneNewModel.setViewportView(null);
				else{
					GUI gui = new GUI();
					gui.setUppaalModel(model);
					JPanel templatesPanel = gui.getTemplatesPanel();
					scrollPaneNewModel.setViewportView(templatesPanel);	
				}
			}
		});
	}

}
