/*
 * Callback through which a goal's client learns its status changed.
 */
package elteto.goalmanagement;

public interface GoalClient {

	public void goalStatusChanged(Goal subgoal);
	
}
