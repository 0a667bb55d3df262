/*
 * Relays events from running models to the monitor and goal manager taken from a GMConfiguration.
 * initialize must run before any event, or the calls reach null fields. Data and location updates
 * go to the goal manager first and then restart monitoring, with the new locations in the location
 * case. A model change reaches the monitor before the goal manager, and an ended execution does
 * nothing.
 */
package elteto.goalmanagement.probe;

import elteto.adaptation.ActiveModelProbeInterface;
import elteto.engine.LocationList;
import elteto.goalmanagement.configuration.GMConfiguration;
import elteto.goalmanagement.goalmanager.GoalManager;
import elteto.goalmanagement.mape.Monitor;

import java.util.HashMap;

/**
 * This class receives events from the active models and forwards them
 * to the monitor and the goal manager.
 *
 */
public class ActiveModelProbe implements ActiveModelProbeInterface
{
	Monitor monitor;
	GoalManager goalManager;
	
	public void initialize(GMConfiguration gmConfiguration) {
		
		this.monitor = gmConfiguration.getMonitor();
		this.goalManager = gmConfiguration.getGoalManager();
	}
	
	@Override
	public void executionStarted(HashMap<Integer, String> processes, LocationList startLocation,
			HashMap<Integer, HashMap<String, Object>> data)
	{
		this.monitor.executionStarted(processes, startLocation, data);
		
	}

	
	@Override
	public void dataUpdated(int process, HashMap<String, Object> data) 
	{
		
		this.goalManager.updateData(process, data);
		this.monitor.startMonitoring();
	}

	@Override
	public void locationUpdated(int process, String newLoc, LocationList currentLocations) 
	{
		this.goalManager.setTransition(process, newLoc);
		this.monitor.startMonitoring(currentLocations);
	}

	@Override
	public void executionEnded() 
	{
		
	}

	@Override
	public void modelChanged(String modelName, HashMap<Integer, String> processes, LocationList allLocs) 
	{
		this.monitor.modelChanged(modelName, processes, allLocs);
		this.goalManager.activeModelChanged(modelName);
	}
	
}
