/*
 * Dialog for entering a device's name and URL. On OK, both fields must be non-empty, and the URL,
 * with a dummy scheme in front, must parse as a URI that has a port; otherwise an error message
 * shows and the dialog stays open. A valid entry closes the dialog. It then either writes the
 * fields back into a device given earlier through setModelInformation and refreshes that device's
 * panel, or hands a new Device to the parent panel.
 */
package elteto.gui;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URI;
import java.net.URISyntaxException;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.border.EmptyBorder;

public class DialogConnect extends JDialog 
{
	private final JPanel contentPanel = new JPanel();
	private JTextField textFieldName;
	private JTextField textFieldUrl;
	/**
	 * Device being edited; when null, OK creates a new device instead.
	 */
	private Device model;
	private JLabel lblName;
	private JLabel lblUrl;

	/**
	 * Launch the application.
	 */
	public static void main(String[] args) 
	{
		try 
		{
			// Runs the dialog on its own with no parent panel, so OK adds no device.
			DialogConnect dialog = new DialogConnect(null);
			dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
			dialog.setVisible(true);
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}

	/**
	 * Create the dialog.
	 */
	public DialogConnect(PanelConnectedModels parent) 
	{
		if (parent != null)
    		setLocationRelativeTo(parent);
		setTitle("Add Device");
		if (this.isAlwaysOnTopSupported())
            this.setAlwaysOnTop(true);
		setBounds(100, 100, 450, 148);
		getContentPane().setLayout(new BorderLayout());
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		
		lblName = new JLabel("Name:");
		
		textFieldName = new JTextField();
		textFieldName.setColumns(10);
		
		lblUrl = new JLabel("URL:");
		
		textFieldUrl = new JTextField();
		textFieldUrl.setColumns(10);
		GroupLayout gl_contentPanel = new GroupLayout(contentPanel);
		gl_contentPanel.setHorizontalGroup(
			gl_contentPanel.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(gl_contentPanel.createSequentialGroup()
					.addGap(44)
					.addGroup(gl_contentPanel.createParallelGroup(GroupLayout.Alignment.LEADING)
						.addComponent(lblName)
						.addComponent(lblUrl))
					.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
					.addGroup(gl_contentPanel.createParallelGroup(GroupLayout.Alignment.LEADING)
						.addComponent(textFieldName)
						.addComponent(textFieldUrl, GroupLayout.DEFAULT_SIZE, 297, Short.MAX_VALUE))
					.addGap(47))
		);
		gl_contentPanel.setVerticalGroup(
			gl_contentPanel.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(gl_contentPanel.createSequentialGroup()
					.addGap(11)
					.addGroup(gl_contentPanel.createParallelGroup(GroupLayout.Alignment.BASELINE)
						.addComponent(lblName)
						.addComponent(textFieldName, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
					.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
					.addGroup(gl_contentPanel.createParallelGroup(GroupLayout.Alignment.BASELINE)
						.addComponent(lblUrl)
						.addComponent(textFieldUrl, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
					.addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
		);
		contentPanel.setLayout(gl_contentPanel);
		{
			JPanel buttonPane = new JPanel();
			buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));
			getContentPane().add(buttonPane, BorderLayout.SOUTH);
			{
				JButton okButton = new JButton("OK");
				okButton.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) 
					{
						if(textFieldName.getText().isEmpty())
						{
							JOptionPane.showMessageDialog(contentPanel, "Please provide a name for the device!",
									"Empty Name", JOptionPane.ERROR_MESSAGE);
						}
						else if(textFieldUrl.getText().isEmpty())
						{
							JOptionPane.showMessageDialog(contentPanel, "Please provide URL for the device!",
									"URL Empty", JOptionPane.ERROR_MESSAGE);
						}
						else
						{
							try
							{
								//checking if the URL has syntax errors
								URI t_Uri  = new URI("my://"+textFieldUrl.getText());
								if(t_Uri.getPort() == -1)
								{
									JOptionPane.showMessageDialog(contentPanel, "URL syntax is not correct!",
											"Wrong URL", JOptionPane.ERROR_MESSAGE);
									return;
								}
							}
							catch(URISyntaxException e1)
							{
								// A syntax error keeps the dialog open, like a missing port.
								e1.printStackTrace();
								JOptionPane.showMessageDialog(contentPanel, "URL syntax is not correct!",
										"Wrong URL", JOptionPane.ERROR_MESSAGE);
								return;
							}
							// dispose only frees the window; the text fields keep their values, so
							// the steps below still read them.
							dispose();
							
							// With neither a device being edited nor a parent, a valid OK only
							// closes the dialog.
							if (model != null)
							{
								updateModel();
								// Cleared so that a later OK on the same dialog adds a new device
								// instead of editing this one again.
								model = null;
							}
							else if (parent != null)
								parent.addConnectedModel(getModelInformation());
						}
					}
				});
				okButton.setActionCommand("OK");
				buttonPane.add(okButton);
				getRootPane().setDefaultButton(okButton);
			}
			{
				JButton cancelButton = new JButton("Cancel");
				cancelButton.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) 
					{
						// Closes the dialog and frees its window; a device set for editing stays
						// set, so an OK after the dialog is shown again still edits it.
						dispose();
					}
				});
				cancelButton.setActionCommand("Cancel");
				buttonPane.add(cancelButton);
			}
		}
	}
	
	/**
	 * Loads the fields from the device and marks it for editing. The argument must be non-null and
	 * should be set before the dialog is shown.
	 */
	public void setModelInformation(Device model)
	{
		this.model = model;
		this.textFieldName.setText(model.getName());
		this.textFieldUrl.setText(model.getUrl());
	}
	
	/**
	 * The device's panel must be set, since updateFields is called on it.
	 */
	public void updateModel()
	{
		if (model != null)
		{
			model.setName(this.textFieldName.getText());
			model.setUrl(this.textFieldUrl.getText());
			model.getPanel().updateFields();
		}
	}
	
	/**
	 * Builds a fresh Device with only name and URL; its panel, models and goal manager are null.
	 */
	public Device getModelInformation()
	{
		return new Device(this.textFieldName.getText(), this.textFieldUrl.getText());
	}

	public Device getModel() 
	{
		return model;
	}

	/**
	 * Sets the device to edit without filling the text fields, unlike setModelInformation.
	 */
	public void setModel(Device model) 
	{
		this.model = model;
	}
	
	
}
