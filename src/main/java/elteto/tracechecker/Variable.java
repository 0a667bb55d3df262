/*
 * One expected trace value and the qualifier path that locates it.
 */
package elteto.tracechecker;

import java.util.List;

public class Variable {
	String value;
	List<String> qualifiers;
	
	@Override
	public String toString() {
		return qualifiers+" = "+value;
	}
}
