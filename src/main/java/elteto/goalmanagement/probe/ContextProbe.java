/*
 * Passes a changed integer context variable to the monitor, then tells the goal manager that data
 * changed. initialize must run first to fetch both objects from the configuration.
 */
package elteto.goalmanagement.probe;

import elteto.goalmanagement.configuration.GMConfiguration;
import elteto.goalmanagement.goalmanager.GoalManager;
import elteto.goalmanagement.mape.Monitor;

public class ContextProbe 
{
	Monitor monitor;
	GoalManager goalManager;
	
	public void initialize(GMConfiguration gmConfiguration) 
	{
		
		this.monitor = gmConfiguration.getMonitor();
		this.goalManager = gmConfiguration.getGoalManager();
	}
	
	public void updateData(String nameOfVar, int newValue)
	{
	
		this.monitor.dataUpdated(nameOfVar, newValue); 
		this.goalManager.dataUpdated();
	}
}
