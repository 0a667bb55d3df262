/*
 * Shared store for the goal-management loop: the goal model, the model repository, plans, current
 * and start locations, the active model key and probes, plus variable data keyed by process
 * number. Environment variables live in a reserved section under ENV_SECTION (-2). The constructor
 * creates that section, and getEnvData, addVariable and getData(String) all read it. Location and
 * data fields are volatile, so other threads see a replaced reference.
 */
package elteto.goalmanagement.mape.k;

import elteto.engine.LocationList;
import elteto.goalmanagement.ActiveModelProbe;
import elteto.goalmanagement.properties.ModelPropertyProbe;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * 
 * the knowledge base holding goals, models, plans, locations and data
 *
 */
public class Knowledge 
{
	private GoalModel goalModel;
	private ModelRepository modelRepository;
	private List<Plan> plans;
	private volatile LocationList currentLocations = new LocationList();
	private String activeModelKey;
	private volatile LocationList startLocations;
	private ActiveModelProbe activeModelProbe;
	/**
	 * A second GoalModel, separate from goalModel, created in the constructor.
	 */
	private GoalModel properties;
	private ModelPropertyProbe modelPropertyProbe;
	/**
	 * Null until setInstances is called.
	 */
	private volatile HashMap<Integer, String> instances;
	
	//first number shows the process number and the second one shows the variable name.
	//it includes all data 
	private volatile HashMap<Integer, HashMap<String, Object>> data = new HashMap<Integer, HashMap<String,Object>>();
	
	/**
	 * Key of the environment section inside data.
	 */
	public static final int ENV_SECTION = -2;
	
	public Knowledge()
	{
		this.goalModel = new GoalModel();
		this.modelRepository = new ModelRepository();
		this.plans = new LinkedList<Plan>();
		this.properties =  new GoalModel();
		// Created up front so that addVariable and getData(String) find a map instead of null.
		this.data.put(ENV_SECTION, new HashMap<String, Object>());
	}
	
	public HashMap<String, Object> getEnvData()
	{
		return this.data.get(ENV_SECTION);
	}
	
	/**
	 * Replaces the whole section, so a map obtained earlier from getEnvData no longer receives new
	 * variables.
	 */
	public void setEnvData(HashMap<String, Object> envData)
	{
		this.data.put(ENV_SECTION, envData);
	}
	
	/**
	 * Writes into the current environment section; an existing name is overwritten.
	 */
	public void addVariable(String varName, Object varValue)
	{
		this.data.get(ENV_SECTION).put(varName, varValue);
	}
	
	public GoalModel getGoalModel() 
	{
		return goalModel;
	}

	public ModelRepository getModelRepository() 
	{
		return modelRepository;
	}

	public List<Plan> getPlans() 
	{
		return plans;
	}

	public void setCurrentLocations(LocationList currentLocations) {
		
		// Replaces the list with a filled copy, so a reader never sees it empty or half filled and
		// the list returned by getCurrentLocations can be passed back.
		LocationList locations = new LocationList();
		locations.addAll(currentLocations);
		this.currentLocations = locations;
	}

	public LocationList getCurrentLocations() {
		return currentLocations;
	}

	public String getActiveModelKey() {
		return activeModelKey;
	}

	public void setActiveModelKey(String activeModelKey) {
		this.activeModelKey = activeModelKey;
	}

	/**
	 * Stored as given, unlike setCurrentLocations, which copies.
	 */
	public void setStartLocations(LocationList startLocations) {
		this.startLocations = startLocations;
	}

	public LocationList getStartLocations() {
		return startLocations;
	}

	public void setActiveModelProbe(ActiveModelProbe activeModelProbe) {
		this.activeModelProbe = activeModelProbe;
	}

	public ActiveModelProbe getActiveModelProbe() {
		return activeModelProbe;
	}

	public HashMap<Integer, HashMap<String, Object>> getData() 
	{
		return data;
	}

	/**
	 * Merges rather than replaces: each key in the argument overwrites that section, and other
	 * sections stay. Example: existing {-2: env, 1: a} plus argument {1: b, 2: c} gives {-2: env,
	 * 1: b, 2: c}. An ENV_SECTION entry in the argument replaces the environment section too.
	 */
	public void setData(HashMap<Integer, HashMap<String, Object>> data) 
	{
		data.keySet().forEach(k->this.data.put(k, data.get(k)));
	}

	public GoalModel getProperties() {
		return properties;
	}

	public void setModelPropertyProbe(ModelPropertyProbe modelPropertyProbe) {
		this.modelPropertyProbe = modelPropertyProbe;
	}
	
	/**
	 * Reads only the environment section; per-process variables are reached through
	 * getData().get(process).
	 */
	public Object getData(String varName)
	{
		return this.data.get(ENV_SECTION).get(varName);
	}

	public HashMap<Integer, String> getInstances() {
		return instances;
	}

	public void setInstances(HashMap<Integer, String> instances) {
		this.instances = instances;
	}

	public ModelPropertyProbe getModelPropertyProbe() {
		return modelPropertyProbe;
	}
	
}
