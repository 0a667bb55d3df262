/*
 * Reachability property whose status starts as null, whereas Liveness starts as true.
 */
package elteto.goalmanagement.properties;

public class Reachability extends Property
{
	public Reachability(String explanation, String expression) 
	{
		super(explanation, expression);
		this.setStatus(null);
	}
}
