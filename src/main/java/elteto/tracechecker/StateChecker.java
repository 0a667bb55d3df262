/*
 * Replays a UPPAAL-style text trace alongside a running engine and exits the process on the first
 * state that differs. start opens the trace, registers as the engine's probe and blocks on a
 * condition until shutdown clears testRunning and signals. Engine callbacks keep the latest
 * locations, instance names and variable data. Each location change reads the next "State:" line,
 * parses it into a StateTrace and compares process locations, variable values and clock bounds
 * with the engine's view.
 */
package elteto.tracechecker;

import elteto.adaptation.ActiveModelProbeInterface;
import elteto.engine.ElteToEngine;
import elteto.engine.LocationList;
import elteto.engine.TemplateInstance;
import elteto.types.UppaalType;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class StateChecker implements ActiveModelProbeInterface {

	ElteToEngine engine;
	HashMap<Integer, HashMap<String, Object>> data;
	HashMap<Integer, String> instances;
	LocationList currentLocs;
	BufferedReader br;
	FileReader fr;
	/**
	 * Set before the engine starts so that early callbacks are checked, and cleared by shutdown to
	 * stop checking and release start.
	 */
	AtomicBoolean testRunning = new AtomicBoolean(false);
	
	final Lock lock = new ReentrantLock();
	final Condition running = lock.newCondition();

	public void start(String modelFilePath, String traceFilePath, int timeUnit) {
		try {
			fr = new FileReader(traceFilePath);
			br = new BufferedReader(fr);
			
			engine = new ElteToEngine(modelFilePath, 9000);
			engine.getElteToProbe().register(this);
			engine.setRealTimeUnit(timeUnit);
			testRunning.set(true);
			engine.start();
			lock.lock();
			engine.setMaxDelayTransitions(10);
			// The flag is checked again before each wait, so a shutdown that signals before this
			// point is not missed.
			while (testRunning.get()) {
				running.await();
			}
			lock.unlock();
		} catch (Exception e) {
			e.printStackTrace();
			shutdown();
		}
	}

	@Override
	public void modelChanged(String model, HashMap<Integer, String> instances, LocationList initialLocs) {
	}

	@Override
	public void executionStarted(HashMap<Integer, String> instances, LocationList allLocs,
			HashMap<Integer, HashMap<String, Object>> data) {
		if(testRunning.get()){
			this.data = data;
			this.currentLocs = allLocs;
			this.instances = instances;
			checkStateChanged();
		}
	}

	@Override
	public void dataUpdated(int templateId, HashMap<String, Object> data) {
		// Data updates only refresh the cache; checks run on location changes and compare against
		// whatever data has arrived by then.
		this.data.put(templateId, data);
	}

	@Override
	public void locationUpdated(int templateId, String locationId, LocationList currentLocs) {
		this.currentLocs = currentLocs;
		if(testRunning.get()){
			checkStateChanged();
		}
	}

	/**
	 * Every check runs and only the last error message is kept; any error prints it, shuts down
	 * and exits with -1.
	 */
	private void checkStateChanged(){
		StateTrace currentState = getNextStateTrace();
		if(currentState == null){
			return;
		}
		System.out.println(currentState.originalTrace);
		System.out.println("ElteTo:"+getFormattedString());
		String errorText = null;
		if(currentState.locations.size() != currentLocs.size()){
			errorText = "Model is not initiazlied properly. No. of running processes differ!";
		}
		for(String name: currentState.locations.keySet()){
			// The process id comes from a reverse lookup of the instance name; with duplicate
			// names the last matching id is used.
			if(instances.containsValue(name)){
				int key = -1;
                for (Map.Entry<Integer, String> e : instances.entrySet()) {
                	if (e.getValue().equals(name))
                		key = e.getKey();
                }
				for(int i = 0; i < this.currentLocs.size(); i ++){
					if(this.currentLocs.get(i).getTemplateId() == key){
						String actualLocation = this.currentLocs.get(i).getLocation().toString();
						String traceStateloc = currentState.locations.get(name);
						if(!actualLocation.equals(traceStateloc)){
							errorText = "Process state doesnot match:"+name+"."+actualLocation+"!="+name+"."+traceStateloc;							
						}
					}
				}
			}
			else{
				errorText = "Process not found: "+name; 
			}
		}
		for(Variable v: currentState.variables){
			String val = getValue(v.qualifiers);
			if(!v.value.equals(val)){
				errorText = "Variable "+v+" value doesnot match with trace value "+v.value;
			}
		}
		if(currentState.timeExpressions.size()> 0){
			for(TimeExpression timeExpr: currentState.timeExpressions){
				String a = getValue(timeExpr.firstExpr);
				String b = getValue(timeExpr.secondExpr);
				String c = timeExpr.value;
				int aval = Integer.parseInt(a);
				int bval = Integer.parseInt(b);
				int cval = Integer.parseInt(c);
				// Each bound a-b<=c is evaluated on integers; for example x=7, a second term of 0
				// and a bound of 5 fails, because 7-0 > 5.
				if(aval-bval > cval){
					errorText = "Time expression "+timeExpr+"is not valid!";
				}
			}
		}
		if(errorText == null){
			System.out.println("Trace matched!");
		}else{
			System.err.println(errorText);
			shutdown();
			System.exit(-1);
		}
	}
	
	/**
	 * Resolves a qualifier path against the engine data. An instance name selects that instance's
	 * map, later parts index into the current object by name or integer, and a plain number with
	 * nothing selected is returned as is. Because data is keyed by integer ids, a name missed that
	 * way is looked up under keys 0 and then -1. For [P1, a, 2] it reads P1's "a" and then element
	 * 2.
	 */
	String getValue(List<String> values){
		Object currentObj = null;
		for(String s : values){
			if(instances.containsValue(s))
			{
				int key = -1;
                for (Map.Entry<Integer, String> e : instances.entrySet()) {
                	if (e.getValue().equals(s))
                		key = e.getKey();
                }
				currentObj = data.get(key);
			}
			else{
				if(currentObj == null && s.matches("-?\\d+") ){
					return s;
				}
				if(currentObj != null)
				{
					if(s.matches("-?\\d+") ){
						int i = Integer.parseInt(s);
						currentObj = ((HashMap<Integer, Object>)currentObj).get(i);
					}
					else{
						currentObj = ((HashMap<String, Object>)currentObj).get(s);	
					}
				}
				else
					currentObj = data.get(s);
				if(currentObj == null){
					currentObj = data.get(0).get(s);
				}
				if(currentObj == null){
					currentObj = data.get(-1).get(s);
				}
				
			}
		}
		return ((UppaalType)currentObj).getValue().toString();
	}

	private StateTrace getNextStateTrace(){
		String sCurrentLine = null;
		try {
			while((sCurrentLine = br.readLine()) != null && !sCurrentLine.startsWith("State:"));
			if(sCurrentLine == null){
				System.out.println("Trace file finished.");
				shutdown();
				return null;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
		return parseStateline(sCurrentLine);
	}

	/**
	 * Classifies each token after "State:". "P.loc" not followed by "=" is a process location, a
	 * token without "<=" starts a "name = value" triple, and a token with "<=" is a clock bound.
	 * "State: P.idle x = 3 x-t(0)<=5" gives P at idle, x equal to 3 and the bound x-0<=5.
	 */
	private StateTrace parseStateline(String sCurrentLine) {
		StateTrace stateTrace = new StateTrace();
		stateTrace.originalTrace = sCurrentLine;
		String[] values = sCurrentLine.split("\\s");
		for(int i= 1; i < values.length; i++){
			String val = values[i];
			if(!val.contains("<=") && val.contains(".") && (i + 1 == values.length || !values[i+1].equals("="))){
				String[] loc = val.split("\\.");
				stateTrace.locations.put(loc[0], loc[1]);
			}
			else if(!val.contains("<=")) {
				Variable var = new Variable();
				var.qualifiers = getQualifiers(val);
				// Steps over the name and "=", so the value is values[i+1] and the loop resumes
				// after it.
				i= i+1;
				var.value = values[i+1];
				stateTrace.variables.add(var);
				i= i+1;
			}
			else{
				String tExpr= values[i];
				tExpr = tExpr.replace("t(0)", "0");
				String [] booleanExpr = tExpr.split("<=");
				
				String[] expressions = booleanExpr[0].split("-");
				TimeExpression timeExpr= new TimeExpression();
				
				timeExpr.firstExpr = getQualifiers(expressions[0]);
				timeExpr.secondExpr = getQualifiers(expressions[1]);
				timeExpr.value = booleanExpr[1];
				stateTrace.timeExpressions.add(timeExpr);
			}
		}
		return stateTrace;
	}

	/**
	 * Splits on '[', ']' and '.', dropping empty pieces, so "P.arr[2]" gives [P, arr, 2].
	 */
	public List<String> getQualifiers(String val){
		List<String> qualifiers = new LinkedList<>();
		StringBuilder currentItem = new StringBuilder();
		for(char c : val.toCharArray()){
			if(c == '[' || c==']' || c== '.'){
				if(currentItem.length() > 0){
					qualifiers.add(currentItem.toString());
					currentItem = new StringBuilder();
				}
			}
			else{
				currentItem.append(c);
			}
		}
		if(currentItem.length() > 0){
			qualifiers.add(currentItem.toString());
		}
		return qualifiers;
	}
	
	/**
	 * The engine ended before the trace did, so the trace does not match.
	 */
	@Override
	public void executionEnded() {
		// shutdown clears the flag, so an end that comes after the trace finished or after a
		// mismatch is not reported.
		if(testRunning.get()){
			System.err.println("Model execution ended before the trace finished!");
			shutdown();
			System.exit(-1);
		}
	}
	
	public void shutdown(){
		testRunning.set(false);
		try {
			br.close();
			fr.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		if (engine != null) {
			engine.stop();
		}
		// Signalling needs the lock held; it wakes start so that it can return.
		lock.lock();
		running.signal();
		lock.unlock();
	}
	
	public String getFormattedString() {
		StringBuilder strInstances = new StringBuilder();
		// Works on a copy, so each instance can remove the entry it consumed without changing
		// currentLocs. The output reads "[P.idle Q.run] [Global:{...} P:{...} Q:{...}]", with a
		// System part added only when key -1 has data.
		LocationList locationList = (LocationList) this.currentLocs.clone();

		strInstances.append("[");
		StringBuilder variables = new StringBuilder();
		variables.append("[");
		variables.append("Global:");
		variables.append(data.get(0));
		for (int key : instances.keySet()) {
			strInstances.append(instances.get(key));
			variables.append(" ");
			variables.append(instances.get(key));
			variables.append(":");
			variables.append(data.get(key));
			
			strInstances.append(".");
			for(int i = 0; i < locationList.size(); i ++){
				TemplateInstance templateInstance = locationList.get(i);
				if(templateInstance.getTemplateId() == key){
					strInstances.append(templateInstance.getLocation().toString());
					strInstances.append(" ");
					locationList.remove(templateInstance);
					break;
				}
			}
		}
		if(data.containsKey(-1) && data.get(-1).size() != 0){
			variables.append(" ");
			variables.append("System:");
			variables.append(data.get(-1));
		}
		return strInstances.toString().trim()+"] " + variables + "]";
	}
}
