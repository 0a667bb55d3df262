/*
 * Pairs a template id with its map from names to values; both fields are public.
 */
package javafx.gui.utility;

import com.google.gson.internal.LinkedTreeMap;

public class TemplateData{
	public int id;
	public LinkedTreeMap<String,Object> data;
	public TemplateData(int id, LinkedTreeMap<String,Object> data) {
		this.id = id;
		this.data = data;
	}
}
