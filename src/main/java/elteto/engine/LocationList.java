/*
 * Copy-on-write list of template instances, each pairing a template id with its current location.
 * The filter queries build new lists by location type (committed, urgent) or by outgoing receive
 * edges and do not change this list. Instances can be drawn at random and removed, or looked up by
 * template id and location. Two lists compare as equal when they hold equal instances in any
 * order.
 */
package elteto.engine;

import elteto.ast.ASTNode;
import elteto.template.ELocType;
import elteto.template.Edge;
import elteto.template.Location;

import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocationList extends CopyOnWriteArrayList<TemplateInstance> {
	private static final long serialVersionUID = -4495285637052569073L;
	public TemplateInstance getAndRemoveRandomly(){
		// Returns null on an empty list; otherwise a new Random picks an index from 0 to size-1
		// (size 3 gives 0, 1 or 2) and that element is removed.
		if(this.size() == 0) return null;
		Random random = new Random();
		int number = random.nextInt(this.size());
		TemplateInstance instance = this.get(number);
		this.remove(number);
		return instance;
	}
	
	public void add(int templateId, Location location) {
		TemplateInstance instance = new TemplateInstance();
		instance.setTemplateId(templateId);
		instance.setLocation(location);
		this.add(instance);
	}
	
	/**
	 * The location is matched by reference identity, not by name; the first match is returned, or
	 * null if none matches.
	 */
	public TemplateInstance getTemplateInstance(int templateId, Location location){
		for (TemplateInstance instance : this) {
			if(instance.getLocation() == location && templateId == instance.getTemplateId()){
				return instance;
			}
		}
		return null;
	}
	
	public LocationList getCommittedLocations(){
		LocationList committedLocs = new LocationList();
		for (TemplateInstance instance : this) {
			if(instance.getLocation().getLocType() == ELocType.COMMITTED){
				committedLocs.add(instance);
			}
		}
		return committedLocs;
	}
	
	/**
	 * Keeps an instance only when each outgoing edge has a receive synchronization; the inner loop
	 * stops at the first edge that does not. An instance without outgoing edges is not kept.
	 */
	public LocationList getSignalWaitingLocations(){
		LocationList signalWaitingList = new LocationList();
		boolean result = false;
		for(TemplateInstance instance : this){
			result = false;
			for(Edge edge : instance.getLocation().getEdges()){
				result = edge.getSynchronization() != null && (edge.getSyncType() == ASTNode.ESync.RECV);
				if(!result)
					break;
			}
			if(result){
				signalWaitingList.add(instance);
			}
		}
		return signalWaitingList;
	}
	
	public LocationList getUrgentLocations(){
		LocationList urgentLocs = new LocationList();
		for (TemplateInstance instance : this) {
			if(instance.getLocation().getLocType() == ELocType.URGENT){
				urgentLocs.add(instance);
			}
		}
		return urgentLocs;
	}
	
	/**
	 * An empty list counts as initial, because the loop never runs.
	 */
	public boolean isInitialState(){
		for(TemplateInstance instance : this){
			if(!instance.getLocation().isInitialLoc()){
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Equal when both lists have the same size and this list contains every element of the other,
	 * matched through TemplateInstance.equals, so element order does not matter.
	 */
	@Override
	public boolean equals(Object o){
		LocationList other = (LocationList)o;
		if(this.size() == other.size() && this.containsAll(other)){
			return true;
		}
		return false;
	}
	// only the first instance of the template is checked
	public boolean exists(Integer templateId, String locationName) {
		for (TemplateInstance instance : this) {
			// The Integer argument is unboxed for the comparison with the int template id.
			if(instance.getTemplateId() == templateId){
				if(instance.getLocation().getName() != null 
						&& instance.getLocation().getName().equals(locationName)){
					return true;
				}
				return false;
			}
		}
		return false;
	}
	
	/**
	 * On an empty list this asks for index -1 and throws an IndexOutOfBoundsException.
	 */
	public TemplateInstance getLast() {
		return this.get(this.size() - 1);
	}
}
