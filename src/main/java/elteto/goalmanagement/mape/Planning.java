package elteto.goalmanagement.mape;

import elteto.engine.LocationList;
import elteto.goalmanagement.configuration.GMConfiguration;
import elteto.goalmanagement.mape.k.Knowledge;
import elteto.goalmanagement.mape.k.Plan;

/**
 * determine model based on map information or even inserting new model if
 * needed
 */

public class Planning {

	private Plan currentPlan;

	Knowledge knowledge;

	Execution execution;

	public void initialize(GMConfiguration gmConfiguration) {
		knowledge = gmConfiguration.getKnowledge();
		execution = gmConfiguration.getExecution();
	}

	/**
	 * Plans record the start locations at creation; Execution runs one only when the current
	 * locations equal them or are empty.
	 */
	public void startPlanning(String modelName) {
		currentPlan = new Plan(Plan.PlanType.ADAPT_MODEL);
		currentPlan.setModelName(modelName); // set new model name
		LocationList startingLocations = knowledge.getStartLocations();
		currentPlan.setLocationList(startingLocations); // set path
		addPlan(currentPlan);
	}

	/**
	 * The most recent plan, which may already have been executed and removed from the plan list.
	 */
	public Plan getLastPlan() {
		return currentPlan;
	}

	/**
	 * called when active model is updated. it can be used to update active
	 * models path
	 * 
	 * @param modelName
	 */
	public void planActiveModelUpdation(String modelName) {
		// active model is updated. update path in the plan
		currentPlan = new Plan(Plan.PlanType.ADAPT_MODEL);
		currentPlan.setModelName(modelName); // set new model name
		LocationList startingLocations = knowledge.getStartLocations();
		currentPlan.setLocationList(startingLocations); // set path
		addPlan(currentPlan);
	}

	/***
	 * called when model is updated
	 */
	public void planModelUpdation(String modelKey) {
		// A model that is not active is only added as global data, not switched to.
		currentPlan = new Plan(Plan.PlanType.NEW_MODEL);
		currentPlan.setModelName(modelKey);
		LocationList startingLocations = knowledge.getStartLocations();
		currentPlan.setLocationList(startingLocations); // set path
		addPlan(currentPlan);
	}

	/**
	 * The plan executes at once if locations allow; otherwise it waits in the list for the
	 * monitor's next pass.
	 */
	private void addPlan(Plan currentPlan) {
		// add the plan to list
		knowledge.getPlans().add(currentPlan);

		// execute plans
		execution.executePlans();
	}

}
