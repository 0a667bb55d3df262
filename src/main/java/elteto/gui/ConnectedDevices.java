/*
 * Holds the connected devices and the tables that display them. Adding a device that is already
 * listed, or removing one that is not, does nothing. Otherwise every registered table is refreshed
 * on the Swing event thread and the shared goal tree is expanded again. Removing also unregisters
 * the device from its goal manager.
 */
package elteto.gui;

import java.util.LinkedList;
import java.util.List;

import javax.swing.JTable;
import javax.swing.SwingUtilities;

public class ConnectedDevices 
{
	List<Device> devices;
	List<JTable> tables;

	
	public ConnectedDevices()
	{
		devices = new LinkedList<Device>();
		tables = new LinkedList<JTable>();
	}
	
	
	public void addDevice(Device device)
	{
		if (!devices.contains(device))
		{
			devices.add(device);
			updateTables();
			Utility.expandGoalTreeState(ElteTo.treeGoals, true);
		}
	}
	
	public void removeDevice(Device device)
	{
		if (devices.contains(device))
		{
			devices.remove(device);
			updateTables();
			//when a device is disconnected, unregister from its goal manager
			device.getGoalManager().unregister();
			Utility.expandGoalTreeState(ElteTo.treeGoals, true);
			
		}
	}
	
	public void updateTables()
	{
		// Queued with invokeLater, so the caller returns before the tables repaint.
		SwingUtilities.invokeLater(new Runnable() {
			
			@Override
			public void run() 
			{
				for (JTable table : tables)
				{
					table.updateUI();
				}
			}
		});
	}

	public List<Device> getDevices()
	{
		return devices;
	}


	public void addTableToUpdate(JTable tblProperties) 
	{
		if (!tables.contains(tblProperties))
		{
			tables.add(tblProperties);
		}
	}
	
	public void remTableToUpdate(JTable tblProperties)
	{
		if (tables.contains(tblProperties))
		{
			tables.remove(tblProperties);
		}
	}
}
