package elteto.goalmanagement.mape;

import elteto.goalmanagement.Goal;
import elteto.goalmanagement.configuration.GMConfiguration;
import elteto.goalmanagement.mape.k.Knowledge;

import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class Analysis {

	Planning planning;

	Knowledge knowledge;

	public void initialize(GMConfiguration gmConfiguration) {
		planning = gmConfiguration.getPlanning();
		knowledge = gmConfiguration.getKnowledge();
	}

	/**
	 * New active model key is calculated here based on the list of objects (goal
	 * reference list)
	 */
	public void performAnalysis() {

		// check all the goals and find active alternate with highest number of fulfilled goals
		List<Goal> leafGoals = new LinkedList<Goal>();

		for (Goal goal : knowledge.getGoalModel().getGoals()) {
			goal.getLeafNodesWithValidAction(leafGoals);
		}
		// With no leaf goals carrying a valid action there is nothing to rank, so no plan is made.
		if (leafGoals.size() > 0) {
			// Counts leaf goals per model key. LinkedHashMap keeps keys in first-seen order, so
			// tied keys stay in that order.
			HashMap<String, Integer> hashMap = new LinkedHashMap<String, Integer>();
			for (Goal goal : leafGoals) {
				if (hashMap.containsKey(goal.getModelKey())) {
					Integer i = hashMap.get(goal.getModelKey());
					i = i + 1;
					hashMap.put(goal.getModelKey(), i);
				} else {
					hashMap.put(goal.getModelKey(), new Integer(1));
				}
			}

			Map.Entry<String, Integer>[] entrySet = hashMap.entrySet().toArray(new Map.Entry[hashMap.size()]);
			// Sorts highest count first. Arrays.sort on objects is stable, so counts A=2, B=3, C=3
			// sort to B, C, A.
			Arrays.sort(entrySet, new Comparator<Map.Entry<String, Integer>>() {
				public int compare(Map.Entry<String, Integer> o1, Map.Entry<String, Integer> o2) {
					return o2.getValue().intValue() - o1.getValue().intValue();
				}
			});
			// if the highest score model is not active one. start planning
			// else don't do anything (already planned)

			String activeModel = knowledge.getActiveModelKey();
			int maximumGoals = entrySet[0].getValue().intValue();
			// If the active model ties for the top count it is kept and no plan is made; otherwise
			// the first top entry is planned.
			for (int i = 0; i < entrySet.length; i++) {
				if (entrySet[i].getValue().intValue() == maximumGoals) {
					if (entrySet[i].getKey().equals(activeModel)) {
						return;
					}
				} else {
					break;
				}
			}
			String newModel = entrySet[0].getKey();
			planning.startPlanning(newModel);
		}
	}

	public void analyzeModel(String modelKey) {
		// With no active model set, a model update plans nothing.
		if (knowledge.getActiveModelKey() != null) {
			if (knowledge.getActiveModelKey().equals(modelKey)) { // if it is
																	// active
																	// model
				planning.planActiveModelUpdation(modelKey);
			} else {
				planning.planModelUpdation(modelKey);
			}
		}
	}

}
