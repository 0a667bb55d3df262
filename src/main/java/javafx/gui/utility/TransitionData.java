/*
 * Holds a template id and a location id, both public and set by the constructor.
 */
package javafx.gui.utility;

public class TransitionData {

	public int templateId;
	public String locationId;
	public TransitionData(int templateId,String locationId) {
		this.templateId = templateId;
		this.locationId = locationId;
	}
	
	
}
