/*
 * Describes one adaptation step: adapt the current model or switch to a new one, together with a
 * model name and a location list. Only the type is set at construction; the name and locations
 * stay null until their setters run.
 */
package elteto.goalmanagement.mape.k;

import elteto.engine.LocationList;

public class Plan 
{
	public enum PlanType {ADAPT_MODEL, NEW_MODEL};
	
	private PlanType type;
	//name of the model
	private String modelName;
	private LocationList locationList;
	
	public Plan(PlanType type)
	{
		this.type = type;
	}
	
	public LocationList getLocationList() {
		return locationList;
	}
	public String getModelName() {
		return modelName;
	}
	public PlanType getType() {
		return type;
	}
	public void setLocationList(LocationList locationList) {
		this.locationList = locationList;
	}
	public void setModelName(String modelName) {
		this.modelName = modelName;
	}
	public void setType(PlanType type) {
		this.type = type;
	}
	
}
