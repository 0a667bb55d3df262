/*
 * Builds the goal management components in one place and passes each this object, so they reach
 * one another through its getters. initialize must run before the getters return anything but
 * null, and the thread pool is the engine's own rather than one made here.
 */
package elteto.goalmanagement.configuration;

import elteto.adaptation.ActiveModelEffector;
import elteto.engine.ElteToEngine;
import elteto.goalmanagement.goalmanager.GoalManager;
import elteto.goalmanagement.mape.Analysis;
import elteto.goalmanagement.mape.Execution;
import elteto.goalmanagement.mape.Monitor;
import elteto.goalmanagement.mape.Planning;
import elteto.goalmanagement.mape.k.Knowledge;
import elteto.goalmanagement.probe.ActiveModelProbe;

import java.util.concurrent.ExecutorService;

/**Class is meant to initialize and keep control of the goal management modules.
 */
public class GMConfiguration {

	private GoalManager goalManager;
	private ActiveModelProbe probe;
	private Monitor monitor;
	private Analysis analysis;
	private Planning planning;
	private Execution execution;
	private Knowledge knowledge;
	private ActiveModelEffector effector;
	private ExecutorService threadPool;
	private ElteToEngine elteToEngine;
	
	/**Initialize the goal management modules
	 * @param elteToEngine activformEngine
	 * @param port port number passed to the goalManager
	 * @param modelName activeModel's Id
	 * @param uppaalModel activeModel's string
	 */
	public void initialize(ElteToEngine elteToEngine
							,int port, String modelName, String uppaalModel) {
		
		this.elteToEngine = elteToEngine;
		
		// The port is handed only to the goal manager; no other component here receives it.
		goalManager = new GoalManager(port);

	    probe = new ActiveModelProbe();
	    monitor = new Monitor();
		analysis = new Analysis();
		planning = new Planning();
		execution = new Execution();
		this.effector = new ActiveModelEffector(elteToEngine);
	    knowledge = new Knowledge();
	    threadPool = elteToEngine.getThreadPool();
		
		// All components, knowledge included, are constructed before any initialize(this) call, so
		// each initialize can fetch any other through the getters; moving a construction below
		// this point would hand it null.
		goalManager.initialize(this);
		probe.initialize(this);
        monitor.initialize(this);
        analysis.initialize(this);
        planning.initialize(this);
        execution.initialize(this);
        
		// The model is added after the manager and the monitor, analysis, planning and execution
		// modules are set up, and the probe is registered with the engine last, so a callback it
		// receives arrives after every initialize call has run.
		goalManager.addModelFromString(modelName, uppaalModel);
        elteToEngine.getElteToProbe().register(probe);
	}

	public GoalManager getGoalManager() {
		return goalManager;
	}

    public Monitor getMonitor() {
        return monitor;
    }
	
    public Analysis getAnalysis() {
        return analysis;
    }
    
    public Planning getPlanning() {
        return planning;
    }
    
    public Execution getExecution() {
        return execution;
    }
    
	public Knowledge getKnowledge() {
		return knowledge;
	}

	public ActiveModelProbe getProbe() {
		return probe;
	}
	
	public ActiveModelEffector getEffector() {
		return effector;
	}

	public ExecutorService getThreadPool() {
		return threadPool;
	}

	public ElteToEngine getElteToEngine() {
		return elteToEngine;
	}
	
}
