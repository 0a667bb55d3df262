/*
 * Its value is the array itself; copy rebuilds it key by key through each element's own copy
 * method.
 */
package elteto.types;

import java.util.HashMap;

/** An array, navigated by index from 0. */
public class UppaalArray extends HashMap<Integer, Object> implements UppaalType {

	private static final long serialVersionUID = 1L;

	@Override
	public Object getValue() {
		return this;
	}

	@Override
	public UppaalArray copy() {
		UppaalArray c = new UppaalArray();
		forEach((k, v) -> c.put(k, ((UppaalType) v).copy()));
		return c;
	}
}
