/*
 * Drives the monitoring step of the adaptation loop. executionStarted and modelChanged seed
 * Knowledge with instances, start locations and data. Each monitoring pass walks the goal tree and
 * evaluates its expressions against that data. A changed goal status triggers Analysis, which may
 * plan and execute a model switch, and then the goal manager is told. Pending plans run next, and
 * then properties are re-checked. monitorModel stores incoming model XML and hands it to Analysis.
 */
package elteto.goalmanagement.mape;

import elteto.engine.ElteToEngine;
import elteto.engine.LocationList;
import elteto.goalmanagement.Goal;
import elteto.goalmanagement.configuration.GMConfiguration;
import elteto.goalmanagement.goalmanager.GoalManager;
import elteto.goalmanagement.mape.k.Knowledge;
import elteto.goalmanagement.properties.Liveness;
import elteto.goalmanagement.properties.Property;
import elteto.taskgraph.TaskGraph;
import elteto.taskgraph.TaskGraphInterpreter;
import elteto.types.Int;
import elteto.utility.Utility;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;

import org.antlr.runtime.RecognitionException;

public class Monitor {

	boolean changed = false;

	private Knowledge knowledge;
	private GoalManager goalManager;
	private Analysis analysis;
	private Execution execution;

	private ExecutorService threadPool;

	private ElteToEngine engine;

	long times[] = new long[1000];

	int i = 0, j = 0;
	int count;

	public void initialize(GMConfiguration gmConfiguration) {
		this.knowledge = gmConfiguration.getKnowledge();
		this.goalManager = gmConfiguration.getGoalManager();
		this.analysis = gmConfiguration.getAnalysis();
		this.execution = gmConfiguration.getExecution();
		this.threadPool = gmConfiguration.getThreadPool();
		this.engine = gmConfiguration.getElteToEngine();
	}

	public void startMonitoring(LocationList allLocs) {
		// Current locations are stored first because goal expressions and plan matching both read
		// them.
		knowledge.setCurrentLocations(allLocs);
		startMonitoring();
	}

	public void startMonitoring() {
		boolean changed = false;
		for (Goal goal : knowledge.getGoalModel().getGoals()) {
			// checkGoal runs on its own line, so every top-level goal is evaluated even after an
			// earlier one reports a change; the top level passes true as the parent status.
			boolean goalStatusChanged = checkGoal(goal, true);
			changed = changed || goalStatusChanged;
		}

		if (changed) {
			// Analysis runs before the goal manager is notified and may already have queued and
			// executed an ADAPT_MODEL plan through Planning.
			analysis.performAnalysis();
			goalManager.goalModelUpdated();
		}

		// execute pending plans
		if (!knowledge.getPlans().isEmpty()) {
			// Plans whose locations did not match on an earlier pass are retried here.
			execution.executePlans();
		}

		// checking properties
		changed = false;
		// The flag is reset above so only property changes cause this second goalModelUpdated
		// call.
		for (Goal property : knowledge.getProperties().getGoals()) {
			boolean propertyChanged = checkProperty((Property) property);
			changed = changed || propertyChanged;
		}
		if (changed) {
			goalManager.goalModelUpdated();
		}
	}

	/**
	 * Returns whether this goal or any descendant changed status. An expression goal that
	 * evaluates true is set true and its children are checked under it; one that evaluates false
	 * has its whole subtree set false. For other goals, the children are checked first, a leaf
	 * copies parentStatus, and an inner node is the OR of its children.
	 */
	boolean checkGoal(Goal goal, boolean parentStatus) {
		boolean changed = false;

		if (goal.isExpression()) {
			if (goal.getTaskGraph() == null) {
				try {
					// If parsing fails the exception is printed and the task graph stays null, so
					// the goal is not evaluated and parsing is retried on the next pass.
					goal.setTaskGraph(Utility.getTaskGraph(goal.getExpression()));
				} catch (RecognitionException e) {
					e.printStackTrace();
				}
			}
		}

		if (goal.getTaskGraph() != null) {
			boolean result = executeExpression(goal.getTaskGraph());
			if (goal.isStatus() != result) {
				// goal status has been changed
				changed = true;
			}
			if (result) { // check sub goals
				goal.setStatus(true);
				for (Goal g : goal.getSubGoals()) {
					changed = changed | checkGoal(g, goal.isStatus());
				}
			} else {
				// if goal is false then disable all subgoals
				goal.setStatusRecursively(false);
			}
		}

		if (!goal.isExpression()) {
			// check children
			for (Goal g : goal.getSubGoals()) {
				changed = changed | checkGoal(g, goal.isStatus());
			}
			if (goal.getSubGoals().isEmpty()) {
				// a leaf goal takes the status of its parent
				if (goal.isStatus() != parentStatus) {
					// goal status has been changed
					changed = true;
					goal.setStatus(parentStatus);
				}
			} else {
				// goal holds if any of its children holds
				boolean goalStatus = goal.isStatus();
				// Example: children A=false and B=true make this goal true; a change is reported
				// only if its previous status was false.
				goal.setStatus(false);
				for (Goal g : goal.getSubGoals()) {
					if (g.isStatus()) {
						goal.setStatus(true);
						break;
					}
				}
				changed = changed || (goalStatus != goal.isStatus());
			}
		}
		// notify agent of status changed
		if (changed && goal.getClient() != null) {
			// The client is notified on the thread pool, and its exceptions are printed there, so
			// monitoring continues.
			threadPool.submit(new Runnable() {

				@Override
				public void run() {
					try {
						goal.getClient().goalStatusChanged(goal);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
		return changed;
	}

	/**
	 * Evaluates every expression in the subtree without changing any status. It returns false on
	 * the first failing subgoal or on any exception, such as a parse error or a non-Boolean
	 * result.
	 */
	public boolean checkGoal(Goal goal) {
		try {
			if (goal.isExpression()) {
				if (goal.getTaskGraph() == null) {
					goal.setTaskGraph(Utility.getTaskGraph(goal.getExpression()));
				}
				executeExpression(goal.getTaskGraph());
			}
			for (Goal subGoal : goal.getSubGoals()) {

				if (!checkGoal(subGoal)) {
					return false;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	public boolean monitorModel(String modelKey, String xml) {
		// Identical XML under an existing key returns false with no planning; a new key or changed
		// XML is stored and analysed.
		if (knowledge.getModelRepository().containsKey(modelKey)) {
			// model exists in the repository
			String xmlDocument = knowledge.getModelRepository().get(modelKey);
			if (xml.equals(xmlDocument)) {
				// model is same as current model
				return false;
			}
		}

		// if model exist, then we are just updating it
		knowledge.getModelRepository().put(modelKey, xml);
		// Analysis plans ADAPT_MODEL for the active key and NEW_MODEL for any other key, and does
		// nothing while no model is active.
		analysis.analyzeModel(modelKey);
		return true;
	}

	public Boolean executeExpression(TaskGraph taskGraph) {
		// A fresh interpreter is built for each evaluation with the current heap, locations and
		// instance names, and its result is cast to Boolean.
		TaskGraphInterpreter taskGraphInterpreter = new TaskGraphInterpreter();
		taskGraphInterpreter.setHeap(knowledge.getData());
		taskGraphInterpreter.setCurrentLocations((knowledge.getCurrentLocations()));
		taskGraphInterpreter.setInstanceNames(knowledge.getInstances());
		return ((Boolean) taskGraphInterpreter.interpret(taskGraph, Knowledge.ENV_SECTION, true)).booleanValue();
	}

	public void executionStarted(HashMap<Integer, String> instances, LocationList allLoc, HashMap<Integer, HashMap<String, Object>> data) {
		// Start locations are kept in a new LocationList filled from the argument; Planning copies
		// them into every plan it creates.
		LocationList startLocation = new LocationList();
		startLocation.addAll(allLoc);
		knowledge.setStartLocations(startLocation);
		knowledge.setData(data);
		knowledge.setInstances(instances);
	}

	public void modelChanged(String modelKey, HashMap<Integer, String> instances, LocationList initialLocs) {
		LocationList startLocation = new LocationList();
		startLocation.addAll(initialLocs);
		knowledge.setInstances(instances);
		knowledge.setStartLocations(startLocation);
	}

	/**
	 * true if the property status changed else false. The engine's pass and a client's pass
	 * (GoalManager.handle) check one property at a time, so each change is reported once.
	 * 
	 * @param property
	 */
	public synchronized boolean checkProperty(Property property) {
		boolean changed = false;
		boolean prevResult;
		try {
			if (property.isExpression()) {
				if (property.getTaskGraph() == null) {
					property.setTaskGraph(Utility.getPropertyTaskGraph(property.getExpression()));
				}
				if (property instanceof Liveness) {
					Liveness liveness = (Liveness) property;

					prevResult = liveness.isStatus();
					// A Liveness property alternates between two phases. While leftResult is
					// false, only the left expression is evaluated. Once it holds, later calls
					// evaluate the time and right expressions. Time true with right true sets the
					// status true and resets to the first phase. Time false sets the status false
					// and resets. Time true with right false leaves everything as it was.
					if (!liveness.isLeftResult()) {
						// e1 state
						boolean leftResult = executeExpression(liveness.getLeftTaskgraph());
						liveness.setLeftResult(leftResult);
					} else {
						// e2 state
						boolean timeResult = executeExpression(liveness.getTimeTaskgraph());
						boolean rightResult = executeExpression(liveness.getRightTaskgraph());
						if (timeResult) {
							if (!rightResult) {
								// property violated
							} else {
								// property result is good
								liveness.setStatus(true);
								liveness.setLeftResult(false);
							}
						} else {
							liveness.setStatus(false);
							liveness.setLeftResult(false);
						}
					}
					// Only a status change counts; moving leftResult between phases alone reports
					// nothing.
					changed = changed || (prevResult != liveness.isStatus());
				} else {
					Boolean prevStatus = property.isStatus();
					boolean result = executeExpression(property.getTaskGraph());
					property.setStatus(result);
					// If prevStatus was null, the first evaluation counts as a change because
					// equals returns false.
					changed = changed || !property.isStatus().equals(prevStatus);
				}
			}
		} catch (Exception e) {
			// An exception thrown before changed is updated leaves it false, so a property that
			// fails to evaluate reports no change.
			System.out.println(e.getMessage());
			e.printStackTrace();
		}
		if (changed) {
			goalManager.notifyPropertyViolated(property.getExpression(), property.isStatus());
		}
		return changed;
	}

	public void dataUpdated(String var, int value) {
		// The variable must already exist and hold an Int; a missing name throws before any
		// monitoring pass runs.
		Object obj = knowledge.getData(var);
		if (obj != null) {
			((Int) obj).setValue(value);
		} else {
			throw new RuntimeException("Variable:" + var + " not found!");
		}
		startMonitoring();
	}

}
