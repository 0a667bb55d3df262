/*
 * Client-side record of one connected device: its name and URL, its row panel, its models and
 * active model key, its goal model, its remote goal manager and a check flag per property. Most
 * fields stay null until their setters run. isConnected needs the goal manager to be set.
 * setActiveModelKey needs the panel and the model repository, because it pushes the key and its
 * stored model to the panel.
 */
package elteto.gui;

import elteto.goalmanagement.mape.k.GoalModel;
import elteto.goalmanagement.mape.k.ModelRepository;

import java.util.HashMap;

public class Device 
{
	private String name;
	private String url;
	private PanelDeviceRow panel;
	private HashMap<String, Boolean> checked = new HashMap<String, Boolean>();
	private ModelRepository modelRepository;
	private String activeModelKey;
	private GoalModel goalModel;
	private RemoteGoalManager goalManager;
	
	public Device(String name, String url)
	{
		this.name = name;
		this.url = url;
	}

	public String getName() 
	{
		return name;
	}

	public void setName(String name) 
	{
		this.name = name;
	}

	public String getUrl() 
	{
		return url;
	}

	public void setUrl(String url) 
	{
		this.url = url;
	}

	public PanelDeviceRow getPanel() 
	{
		return panel;
	}

	public void setPanel(PanelDeviceRow panel) 
	{
		this.panel = panel;
	}

	
	public boolean isConnected()
	{
		return this.goalManager.isConnected();
	}
	
	public boolean isChecked(String property)
	{
		// A property never set counts as unchecked.
		return (this.checked.containsKey(property))? this.checked.get(property): false;
	}
	
	public void setChecked(String property, boolean checked)
	{
		this.checked.put(property, checked);
	}
	
	public ModelRepository getModelRepository() 
	{
		return modelRepository;
	}

	public void setModelRepository(ModelRepository modelRepository)
	{
		this.modelRepository = modelRepository;
	}
	
	public String getActiveModelKey() 
	{
		return activeModelKey;
	}

	public void setActiveModelKey(String activeModelKey)
	{
		this.activeModelKey = activeModelKey;
		// A key missing from the repository passes null to the panel as the model.
		this.getPanel().setUppaalModel(activeModelKey, this.modelRepository.get(activeModelKey));
	}
	
	@Override
	public String toString() 
	{
		return this.name;
	}

	public GoalModel getGoalModel() 
	{
		return goalModel;
	}

	public void setGoalModel(GoalModel goalModel) 
	{
		this.goalModel = goalModel;
	}

	public RemoteGoalManager getGoalManager() 
	{
		return goalManager;
	}

	public void setGoalManager(RemoteGoalManager goalManager) 
	{
		this.goalManager = goalManager;
	}
	
}
