/*
 * Relays engine execution events to subscribers. Each notification method loops over the
 * subscriber list in registration order and calls the matching ActiveModelProbeInterface method
 * with the same arguments. The list is a plain LinkedList with no duplicate check, so a subscriber
 * registered twice is called twice per event.
 */
package elteto.adaptation;

import elteto.engine.LocationList;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class ActiveModelProbe {
	List<ActiveModelProbeInterface> subscribers = new LinkedList<>();

	public void register(ActiveModelProbeInterface subscriber){
		subscribers.add(subscriber);
	}
	
	/**
	 * Removes only the first occurrence of the subscriber and returns false if it was not
	 * registered.
	 */
	public boolean deRegister(ActiveModelProbeInterface subscriber){
		return subscribers.remove(subscriber);
	}
	
	public void executionStarted(HashMap<Integer, String> instances, 
			LocationList allLocs,
			HashMap<Integer, HashMap<String, Object>> data){
		for(ActiveModelProbeInterface subscriber: subscribers){
			subscriber.executionStarted(instances, allLocs, data);
		}
	}
	
	public void dataUpdated(int templateId, HashMap<String, Object> data){
		for(ActiveModelProbeInterface subscriber: subscribers){
			subscriber.dataUpdated(templateId, data);
		}
	}

	public void locationUpdated(int templateId, String locationId, LocationList currentLocs){
		for(ActiveModelProbeInterface subscriber: subscribers){
			subscriber.locationUpdated(templateId, locationId, currentLocs);
		}
	}
	
	public void modelChanged(String model,
			HashMap<Integer, String> instances, LocationList initialLocs){
		for(ActiveModelProbeInterface subscriber: subscribers){
			subscriber.modelChanged(model, instances, initialLocs);
		}
	}
	
	public void executionEnded(){
		for(ActiveModelProbeInterface subscriber: subscribers){
			subscriber.executionEnded();
		}
	}

}
