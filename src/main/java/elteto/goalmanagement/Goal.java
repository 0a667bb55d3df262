/*
 * A node in a tree of goals, holding a title, an expression, an optional model key, a status flag
 * and child goals; recursive walks set status over a subtree or collect the active leaves that
 * carry a model key.
 */
package elteto.goalmanagement;

import elteto.goalmanagement.mape.k.GoalModel;
import elteto.taskgraph.TaskGraph;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

public class Goal implements Serializable{

	private static final long serialVersionUID = 2405578139161609509L;
	private int id;
	private String title;
	private String expression;
	/**
	 * Transient, as is client below: neither is serialized, so both are null on a deserialized
	 * Goal until set again.
	 */
	protected transient TaskGraph taskGraph;
	private transient GoalClient client;
	private String modelKey;
	private Boolean status;
	private List<Goal> subGoals;
	
	
	public Goal(String title, String expression) {
		this(title, expression, "", null);
	}

	public Goal(String title, String expression, GoalClient client) {
		this(title, expression, "", client);
	}

	public Goal(String title, String expression, String modelKey) {
		this(title, expression, modelKey, null);
	}
	
	public Goal(String title, String expression, String modelKey, GoalClient client) {
		subGoals = new LinkedList<>();
		status = false;
		this.title = title;
		this.expression = expression;
		this.client = client;
		this.modelKey = modelKey;
		// Every constructor ends here; the id is the current value of the shared GoalModel.goalId
		// counter, which is then incremented, so ids follow construction order, e.g. the third
		// goal built from goalId 0 gets 2.
		this.id = GoalModel.goalId++;
	}

	public TaskGraph getTaskGraph() {
		return taskGraph;
	}

	public void setTaskGraph(TaskGraph taskGraph) {
		this.taskGraph = taskGraph;
	}

	public GoalClient getClient() {
		return client;
	}

	public void setGoalClient(GoalClient client) {
		this.client = client;
	}

	public String getExpression() {
		return expression;
	}

	public void setExpression(String expression) {
		this.expression = expression;
		// reset the already generated task graph
		if (taskGraph != null) {
			taskGraph = null;
		}
	}
	
	public boolean isExpression() {
		return !expression.isEmpty();
	}
	
	public Boolean isStatus() {
		return status;
	}

	public void setStatus(Boolean status) {
		this.status = status;
	}

	public String getModelKey() {
		return modelKey;
	}

	public void setModelKey(String modelKey) {
		this.modelKey = modelKey;
	}

	public boolean isModelKey() {
		if (modelKey != null && !modelKey.isEmpty()) {
			return true;
		}
		return false;
	}
	
	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public Goal addSubGoal(Goal goal) {
		subGoals.add(goal);
		return goal;
	}
	
	public List<Goal> getSubGoals() {
		return subGoals;
	}

	public void setSubGoals(List<Goal> subGoals) {
		this.subGoals = subGoals;
	}

	public boolean isLeaf() {
		if (subGoals.size() == 0) {
			return true;
		}
		return false;
	}

	public int getId() {
		return id;
	}

	public void setStatusRecursively(boolean status) {
		this.status = status;
		for (Goal goal : subGoals) {
			goal.setStatusRecursively(status);
		}
	}
	
	public void getLeafNodesWithValidAction(List<Goal> leafGoals) {
		// A goal is collected only as a leaf with a non-empty model key and status true; otherwise
		// its children are searched, so a leaf failing the test adds nothing.
		if (isLeaf() && isModelKey() && isStatus()) {
			leafGoals.add(this);
		} else {
			for (Goal goal : subGoals) {
				goal.getLeafNodesWithValidAction(leafGoals);
			}
		}
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		// Expression wins over title; e.g. expression "a" with key "m1" gives "a (m1)", while
		// neither expression nor title gives " (m1)".
		if (isExpression()) {
			builder.append(expression);
		} else if (title != null && !title.isEmpty()) {
			builder.append(title);
		}
		if (isModelKey()) {
			builder.append(" (");
			builder.append(modelKey);
			builder.append(")");
		}
		return builder.toString();
	}
}
