/*
 * Keeps top-level goals in a list and answers lookups by searching each root's subgoal tree depth
 * first, either by id or by model key. Adding and removing touch only the root list, while lookups
 * also reach nested goals through getSubGoals.
 */
package elteto.goalmanagement.mape.k;

import elteto.goalmanagement.Goal;

import java.io.Serializable;
import java.util.LinkedList;

/**
 * This class is used to store the goals and subgoals as a tree so that any goal
 * can be looked up by its id or model key.
 *
 */
public class GoalModel implements Serializable 
{
	private static final long serialVersionUID = 1119178496878847029L;
	public static int goalId = 0;
	LinkedList<Goal> goals;
	
	public GoalModel()
	{
		goals = new LinkedList<Goal>();
	}

	/**
	 * Tries the roots in insertion order and returns the first match found depth first, or null if
	 * no goal in any tree has the id.
	 */
	public Goal getGoal(long id) {
		for (Goal goal : goals)
		{
			Goal matchGoal = getGoal(goal, id);
			if (matchGoal != null)
				return matchGoal;
		}
		return null;
	}

	/**
	 * Checks the goal itself before its subgoals, so a parent with the id is returned before any
	 * child with the same id.
	 */
	private Goal getGoal(Goal goal, long id) {
		if (goal.getId() == id)
		{
			return goal;
		}
		for (Goal subGoal : goal.getSubGoals())
		{
			Goal matchGoal = getGoal(subGoal, id);
			if (matchGoal != null)
				return matchGoal;
		}
		return null;
	}

	public void addGoal(Goal newGoal)
	{
		goals.add(newGoal);
	}

	public LinkedList<Goal> getGoals() {
		return goals;
	}

	/**
	 * Removes only a top-level goal; a goal that exists only as a subgoal is not in the list, so
	 * the call returns false.
	 */
	public boolean removeGoal(Goal goal) {
		return goals.remove(goal);
	}

	public boolean isModelKeyUsed(String modelKey) {
		for (Goal goal : goals)
		{
			if (isModelKeyUsed(modelKey, goal))
				return true;
		}
		return false;
	}

	/**
	 * Calls equals on each goal's model key, so every goal visited must have a non-null key; a
	 * null modelKey argument simply matches nothing.
	 */
	public boolean isModelKeyUsed(String modelKey, Goal goal) {
		if(goal.getModelKey().equals(modelKey))
			return true;
		for (Goal subGoal : goal.getSubGoals())
		{
			if (isModelKeyUsed(modelKey, subGoal))
				return true;
		}
		return false;
	}
	
}
