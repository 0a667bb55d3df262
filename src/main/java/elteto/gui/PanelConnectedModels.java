/*
 * Shows one PanelDeviceRow per connected device, stacked vertically, and keeps the devices list in
 * step with the rows. The shared edit and delete listeners find the clicked row as the parent of
 * the button that fired, so that button must sit directly in the row.
 */
package elteto.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.LinkedList;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

@SuppressWarnings("serial")
public class PanelConnectedModels extends JPanel {
	// Model location data structure
	protected List<Device> devices = new LinkedList<Device>();
	
	/**
	 * Lets the inner listener classes refer to this panel.
	 */
	PanelConnectedModels thisPanel = this;
	private EditActionListener editActionListener = new EditActionListener();
	private DeleteActionListener deleteActionListener = new DeleteActionListener();
	private JFrame parent;
	
	public List<Device> getDevices() {
		return devices;
	}
	
	public PanelConnectedModels(JFrame parent) {
		super();
		this.parent = parent;
		
		// Every panel starts with one default device entry.
		addConnectedModel(new Device("Device 1", "localhost:9000"));
	}
	
	public void addConnectedModel(Device model) {
		devices.add(model);
		this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		
		PanelDeviceRow panel = new PanelDeviceRow(thisPanel);
		panel.setModelInformation(model);		
		this.add(panel);
		
		// updateUI makes the new row appear at once.
		this.updateUI();
	}
	
	public class EditActionListener implements ActionListener {
		@Override
		public void actionPerformed(ActionEvent e) {
			// The dialog is given this panel and filled from the clicked row's device before it is
			// shown.
			DialogConnect connect = new DialogConnect(thisPanel);
			connect.setTitle("Edit Device");
			
			JButton imageButton = (JButton)e.getSource();
			PanelDeviceRow panel = (PanelDeviceRow)imageButton.getParent();
			
			connect.setModelInformation(panel.getDevice());
			connect.setVisible(true);
		}
		
	}
	
	public class DeleteActionListener implements ActionListener {
		@Override
		public void actionPerformed(ActionEvent e) {
			JButton imageButton = (JButton)e.getSource();
			Device device = ((PanelDeviceRow)imageButton.getParent()).getDevice();
			
			// showOptionDialog returns the index of the chosen option, so "OK" at index 0 equals
			// OK_OPTION (0). "CANCEL" (1) or closing the dialog (-1) changes nothing.
			Object[] options = {"OK", "CANCEL"};
		    int option = JOptionPane.showOptionDialog(parent, "Are you sure you want to delete connection?", "Warning",
		        JOptionPane.YES_NO_OPTION, JOptionPane.ERROR_MESSAGE, null, options, options[0]);
			
		    if (option==JOptionPane.OK_OPTION){
				thisPanel.remove(device.getPanel());
				thisPanel.devices.remove(device);
				// Removing the device from the global connected-device list drops it from any
				// GoalTreeModel built or reset afterwards.
				ElteTo.getConnectedDevices().removeDevice(device);
				// Closes the row's connection, so no later reply re-adds the device.
				device.getGoalManager().dispose();
				thisPanel.updateUI();
			}
		}
		
	}

	public EditActionListener getEditActionListener() {
		return editActionListener;
	}

	public DeleteActionListener getDeleteActionListener() {
		return deleteActionListener;
	}

}
