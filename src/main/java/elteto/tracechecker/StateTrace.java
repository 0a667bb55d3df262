/*
 * One parsed trace state: process locations by name, expected variable values, clock bounds and
 * the raw line for printing.
 */
package elteto.tracechecker;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class StateTrace {
	HashMap<String, String> locations = new HashMap<>();
	List<Variable> variables = new LinkedList<>();
	List<TimeExpression> timeExpressions = new LinkedList<>();
	String originalTrace;
	
	@Override
	public String toString() {
		return locations.toString()+" "+variables.toString()+" "+timeExpressions.toString();
	}
}
