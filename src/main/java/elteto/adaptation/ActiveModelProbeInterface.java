/*
 * Callbacks that ActiveModelProbe calls on its subscribers: execution start with instances,
 * locations and per-template data, then data updates, location updates, model changes and
 * execution end.
 */
package elteto.adaptation;

import elteto.engine.LocationList;

import java.util.HashMap;

public interface ActiveModelProbeInterface {
	public void executionStarted(HashMap<Integer, String> instances, 
			LocationList allLocs,
			HashMap<Integer, HashMap<String, Object>> data);
	
	public void dataUpdated(int templateId, HashMap<String, Object> data);

	public void locationUpdated(int templateId, String locationId, LocationList currentLocs);
	
	public void modelChanged(String model,
			HashMap<Integer, String> instances, LocationList initialLocs);
	
	public void executionEnded();
}
