/*
 * Pairs a template id with a current location; toString gives "id:location", and equals compares
 * template ids and location names.
 */
package elteto.engine;

import elteto.template.Location;

public class TemplateInstance {
	private Location location;
	private int templateId;

	public Location getLocation() {
		return location;
	}
	public void setLocation(Location location) {
		this.location = location;
	}
	public int getTemplateId() {
		return templateId;
	}
	public void setTemplateId(int templateId) {
		this.templateId = templateId;
	}
	@Override
	public String toString(){
		return this.templateId + ":" + this.location;
	}
	/**
	 * Equal when the ids match and the location names are both null or equal strings, so 2 with
	 * "idle" equals 2 with "idle" but not 3 with "idle". A null name on one side only makes the
	 * instances unequal.
	 */
	@Override
	public boolean equals(Object obj){
		TemplateInstance other = (TemplateInstance)obj;
		if(this.templateId == other.templateId 
				&& this.location.getName() == null
				&& other.getLocation().getName() == null)
			return true;
		if(
			 (this.location.getName() == null && other.getLocation().getName() != null) ||
			 (this.location.getName() != null && other.getLocation().getName() == null)
				) return false;
		if(this.templateId == other.templateId
				&& this.location.getName().equals(other.getLocation().getName())	
				)return true;
		return false;
	}
}
