package elteto.goalmanagement.properties;

import elteto.goalmanagement.Goal;

/**
 * Goal subtype for properties; the constructor only passes explanation and expression on.
 */
public class Property extends Goal 
{
	public Property(String explanation, String expression) 
	{
		super(explanation, expression);
	}
}
