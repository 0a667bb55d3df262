package elteto.goalmanagement.properties;

public class Reachability extends Property
{
	public Reachability(String explanation, String modelKey) 
	{
		super(explanation, modelKey);
		// Starts with a null status, unlike Liveness, which starts as true.
		this.setStatus(null);
	}
}
