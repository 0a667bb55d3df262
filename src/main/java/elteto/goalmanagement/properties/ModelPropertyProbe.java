/*
 * Callback that reports a new true or false result for a named goal.
 */
package elteto.goalmanagement.properties;

public interface ModelPropertyProbe 
{
	public void propertyStatusChanged(String goalName, boolean result);
}
