/*
 * Applies the plans queued in the shared Knowledge. Planning calls executePlans after each plan it
 * adds, and Monitor calls it whenever plans are pending. A plan runs only when its stored
 * locations match the current ones. ADAPT_MODEL plans switch the active model through adaptModel,
 * and NEW_MODEL plans push the stored model XML to the effector. adaptModel changes the model,
 * then the active key, then the goal manager, and finally the probe.
 */
package elteto.goalmanagement.mape;

import elteto.adaptation.ActiveModelEffector;
import elteto.engine.LocationList;
import elteto.goalmanagement.configuration.GMConfiguration;
import elteto.goalmanagement.goalmanager.GoalManager;
import elteto.goalmanagement.mape.k.Knowledge;
import elteto.goalmanagement.mape.k.Plan;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;

public class Execution {

	private ActiveModelEffector effector;
	private Knowledge knowledge;
	private GoalManager goalManager;
	private ExecutorService threadPool;

	public void initialize(GMConfiguration gmConfiguration) {
		this.effector = gmConfiguration.getEffector();
		this.knowledge = gmConfiguration.getKnowledge();
		this.goalManager = gmConfiguration.getGoalManager();
		this.threadPool = gmConfiguration.getThreadPool();
	}

	public void executePlans() {
		// Finished plans are collected here and removed only after the loop, because removing from
		// the list inside the for-each would break the iteration.
		List<Plan> plansCompleted = new LinkedList<Plan>();

		List<Plan> plans = knowledge.getPlans();
		for (Plan plan : plans) {
			if (plan.getType() == Plan.PlanType.ADAPT_MODEL) {
				LocationList currentLocs = knowledge.getCurrentLocations();
				// A plan runs when no current locations are known or they equal the list captured
				// at planning time; otherwise it stays queued for a later pass.
				if (currentLocs.size() == 0 || currentLocs.equals(plan.getLocationList())) {
					plansCompleted.add(plan);
					adaptModel(plan.getModelName());
				}
			} else if (plan.getType() == Plan.PlanType.NEW_MODEL) {
				LocationList currentLocs = knowledge.getCurrentLocations();
				if (currentLocs.size() == 0 || currentLocs.equals(plan.getLocationList())) {
					// add model
					if (!effector.addGlobalData(knowledge.getModelRepository().get(plan.getModelName()))) {
						System.err.println("Error in model:" + plan.getModelName());
						System.err.println("Model can not be added!");
						knowledge.getModelRepository().remove(plan.getModelName());
					}
					plansCompleted.add(plan);
				}
			}
		}
		if (!plansCompleted.isEmpty()) {
			plans.removeAll(plansCompleted);
		}
	}

	public void adaptModel(final String modelKey) {
		final String xmlModel = knowledge.getModelRepository().get(modelKey);
		// An unknown key does nothing here, but executePlans has already marked the plan
		// completed, so it is discarded.
		if (xmlModel != null) {
			// change model
			effector.changeModel(xmlModel);

			// The old key is read before it is overwritten so that the probe, notified on the
			// thread pool, receives both keys without blocking this pass.
			final String oldModel = knowledge.getActiveModelKey();
			knowledge.setActiveModelKey(modelKey);
			goalManager.activeModelChanged(modelKey);

			// notify
			if (knowledge.getActiveModelProbe() != null) {
				// notify the probe asynchronously
				threadPool.submit(new Runnable() {

					@Override
					public void run() {
						try {
							knowledge.getActiveModelProbe().activeModelAdapted(modelKey, oldModel);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}
		}
	}

}
