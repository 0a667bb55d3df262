/*
 * A struct variable: an insertion-ordered map from field name to variable, whose value is the map
 * itself; copy copies each field, so every field must be a UppaalType.
 */
package elteto.types;

import java.util.LinkedHashMap;

/** A struct, navigated by field name. */
public class UppaalStruct extends LinkedHashMap<String, Object> implements UppaalType {

	private static final long serialVersionUID = 1L;

	@Override
	public Object getValue() {
		return this;
	}

	@Override
	public UppaalStruct copy() {
		UppaalStruct c = new UppaalStruct();
		forEach((k, v) -> c.put(k, ((UppaalType) v).copy()));
		return c;
	}
}
