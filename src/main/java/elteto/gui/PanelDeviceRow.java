/*
 * A Swing row for one device, with a refresh button, name and URL labels, and edit, delete and
 * view icon buttons. Each row owns a RemoteGoalManager for its device and replaces it whenever the
 * fields are refreshed. That manager's reader thread reaches the row through the device's panel
 * and pushes transitions and variable data into the row's window, which setUppaalModel builds on
 * the event thread.
 */
package elteto.gui;

import gui.GUIWindow;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class PanelDeviceRow extends JPanel
{
	JLabel lblName;
	JLabel lblUrl;
	JButton btnEdit;
	JButton btnDelete;
	JButton btnView;
	JButton btnRefresh;
	/**
	 * Null until setModelInformation runs; updateFields and connected read it, so a row must get
	 * its device before either is called.
	 */
	private Device device;

	/**
	 * The manager for the current device; updateFields disposes the previous one before creating
	 * the next.
	 */
	RemoteGoalManager node;
	/**
	 * Stays null until the first setUppaalModel task runs; until then View asks for a connection
	 * instead of showing a window, and transitions and data are dropped.
	 */
	GUIWindow gui;
	AtomicBoolean connected = new AtomicBoolean(false);

	// -----------------------------------------------------------------------------------
	public void setModelInformation(Device inputModel)
	{
		// The row is set on the device before updateFields connects, because the new manager's
		// reader thread reaches this row through the device's panel.
		this.device = inputModel;
		inputModel.setPanel(this);
		updateFields();
	}

	// -----------------------------------------------------------------------------------
	public PanelDeviceRow(PanelConnectedModels parent)
	{
		// Columns hold refresh, name, URL, edit, delete and view, plus a zero-width filler; only
		// name and URL have weight 1.0, so extra width goes to those two labels.
		GridBagLayout gridBagLayout = new GridBagLayout();
		gridBagLayout.columnWidths = new int[] { 75, 75, 75, 75, 75, 75, 0 };
		gridBagLayout.rowHeights = new int[] { 54, 0 };
		gridBagLayout.columnWeights = new double[] { 0.0, 1.0, 1.0, 0.0,
				0.0, 0.0, Double.MIN_VALUE };
		gridBagLayout.rowWeights = new double[] { 0.0, Double.MIN_VALUE };
		setLayout(gridBagLayout);

		this.lblName = new JLabel("name");
		lblName.setFont(new Font("Lucida Grande", Font.PLAIN, 14));
		GridBagConstraints gbc_lblName = new GridBagConstraints();
		gbc_lblName.fill = GridBagConstraints.BOTH;
		gbc_lblName.insets = new Insets(0, 0, 0, 5);
		gbc_lblName.gridx = 1;
		gbc_lblName.gridy = 0;
		add(lblName, gbc_lblName);

		this.lblUrl = new JLabel("url");
		lblUrl.setFont(new Font("Lucida Grande", Font.PLAIN, 14));
		GridBagConstraints gbc_lblUrl = new GridBagConstraints();
		gbc_lblUrl.fill = GridBagConstraints.BOTH;
		gbc_lblUrl.insets = new Insets(0, 0, 0, 5);
		gbc_lblUrl.gridx = 2;
		gbc_lblUrl.gridy = 0;
		add(lblUrl, gbc_lblUrl);

		this.btnEdit = new JButton();
		btnEdit.setToolTipText("Edit");
		btnEdit.setIcon(new ImageIcon(
				getClass().getResource("/Edit.png")));
		GridBagConstraints gbc_btnEdit = new GridBagConstraints();
		gbc_btnEdit.fill = GridBagConstraints.BOTH;
		gbc_btnEdit.insets = new Insets(0, 0, 0, 5);
		gbc_btnEdit.gridx = 3;
		gbc_btnEdit.gridy = 0;
		add(btnEdit, gbc_btnEdit);
		btnEdit.setBorder(BorderFactory.createEmptyBorder());
		btnEdit.setContentAreaFilled(false);
		btnEdit.addActionListener(parent.getEditActionListener());

		this.btnDelete = new JButton();
		btnDelete.setToolTipText("Delete");
		btnDelete.setIcon(new ImageIcon(
				getClass().getResource("/Delete.png")));
		GridBagConstraints gbc_btnDelete = new GridBagConstraints();
		gbc_btnDelete.fill = GridBagConstraints.VERTICAL;
		gbc_btnDelete.insets = new Insets(0, 0, 0, 5);
		gbc_btnDelete.gridx = 4;
		gbc_btnDelete.gridy = 0;
		add(btnDelete, gbc_btnDelete);
		btnDelete.setBorder(BorderFactory.createEmptyBorder());
		btnDelete.setContentAreaFilled(false);
		btnDelete.addActionListener(parent.getDeleteActionListener());

		this.btnView = new JButton();
		// Stays disabled until connected(true), which comes from Refresh or from a model arriving
		// through setUppaalModel.
		btnView.setEnabled(false);
		btnView.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{

				// With no window yet, View only asks the manager to connect and, unlike Refresh,
				// does not pass the result to connected().
				if (PanelDeviceRow.this.gui == null)
					PanelDeviceRow.this.node.connect();
				else
					PanelDeviceRow.this.gui.setVisible(true);
			}
		});
		btnView.setToolTipText("View");
		btnView.setIcon(new ImageIcon(getClass()
				.getResource("/View.png")));
		GridBagConstraints gbc_btnView = new GridBagConstraints();
		gbc_btnView.fill = GridBagConstraints.BOTH;
		gbc_btnView.gridx = 5;
		gbc_btnView.gridy = 0;
		add(btnView, gbc_btnView);
		btnView.setBorder(BorderFactory.createEmptyBorder());
		btnView.setContentAreaFilled(false);

		this.btnRefresh = new JButton();
		btnRefresh.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				// connect returns true when a socket exists afterwards, whether just opened or
				// already open.
				boolean result = PanelDeviceRow.this.node.connect();
				PanelDeviceRow.this.connected(result);
			}
		});
		btnRefresh.setToolTipText("Refresh");
		btnRefresh.setIcon(new ImageIcon(getClass()
				.getResource("/refresh_red32.png")));
		GridBagConstraints gbc_btnRefresh = new GridBagConstraints();
		gbc_btnRefresh.fill = GridBagConstraints.VERTICAL;
		gbc_btnRefresh.insets = new Insets(0, 0, 0, 5);
		gbc_btnRefresh.gridx = 0;
		gbc_btnRefresh.gridy = 0;
		add(btnRefresh, gbc_btnRefresh);
		btnRefresh.setBorder(BorderFactory.createEmptyBorder());
		btnRefresh.setContentAreaFilled(false);
	}

	// -----------------------------------------------------------------------------------
	public Device getDevice()
	{
		return device;
	}

	// -----------------------------------------------------------------------------------
	public void updateFields()
	{
		lblName.setText(device.getName());
		lblUrl.setText(device.getUrl());
		updateUI();

		// Create connection
		connected(false);
		if (this.node == null)
			this.node = new RemoteGoalManager(device);
		else
		{
			this.node.dispose();
			this.node = new RemoteGoalManager(device);
		}

		// Try to connect with node
		node.connect();
	}

	// -----------------------------------------------------------------------------------
	public synchronized void setUppaalModel(final String name,
			final String uppaalModel)
	{
		// The window is built on the event thread. A replacement window takes the old window's
		// bounds and visibility, so a model update swaps windows in place; the old window is disposed.
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				GUIWindow newGui = new GUIWindow();
				// For device "lab" and name "m1" the title is "lab (m1)".
				newGui.setTitle(PanelDeviceRow.this.device.getName() + " ("
						+ name + ")");
				newGui.setUppaalModel(uppaalModel);
				PanelDeviceRow.this.connected(true);

				// For the first model there is no old window, so the new one keeps default bounds
				// and stays hidden until View shows it.
				if (PanelDeviceRow.this.gui != null)
				{
					newGui.setBounds(PanelDeviceRow.this.gui.getBounds());
					boolean visible = PanelDeviceRow.this.gui.isVisible();
					if (visible)
						PanelDeviceRow.this.gui.setVisible(false);
					PanelDeviceRow.this.gui.dispose();
					newGui.setVisible(visible);
				}
				PanelDeviceRow.this.gui = newGui;
			}
		});
	}

	// -----------------------------------------------------------------------------------
	public void setTransition(int templateId, String locationId)
	{
		if (this.gui != null)
			this.gui.getGui().updateCurrentLocation(templateId, locationId);
	}

	// -----------------------------------------------------------------------------------
	public void updateData(long templateId, HashMap<String, Object> data)
	{
		// Ids from RemoteGoalManager start as int and pass through unchanged; a long above
		// Integer.MAX_VALUE would wrap in this cast.
		if (this.gui != null)
			this.gui.getGui().updateVariableTable((int) templateId, data);
	}

	// -----------------------------------------------------------------------------------
	public void connected(boolean value)
	{
		// Keeps the View button, the flag and the ElteTo connected-devices list in step.
		this.btnView.setEnabled(value);
		this.connected.set(value);
		if (value)
			ElteTo.getConnectedDevices().addDevice(this.device);
		else
			ElteTo.getConnectedDevices().removeDevice(this.device);

	}

	// -----------------------------------------------------------------------------------
	public boolean checkGoal(String newGoal)
	{
		// Needs a window, so a setUppaalModel task must already have run.
		return this.gui.getGui().checkGoal(newGoal);
	}

	// -----------------------------------------------------------------------------------
	public boolean isConnected()
	{
		// Reports the row's flag, not the socket: after updateFields the manager can hold an open
		// socket while this still returns false.
		return this.connected.get();
	}

	// -----------------------------------------------------------------------------------
	public RemoteGoalManager getNode()
	{
		return this.node;
	}

}
