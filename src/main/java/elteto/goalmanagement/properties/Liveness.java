package elteto.goalmanagement.properties;

import elteto.taskgraph.TaskGraph;

public class Liveness extends Property
{

	/**
	 * Transient fields are skipped by Java serialization, so after deserialization the task graphs
	 * are null and all results false.
	 */
	transient TaskGraph leftTaskgraph;
	transient TaskGraph rightTaskgraph;
	transient TaskGraph timeTaskgraph;
	
	//the result for the left part
	transient boolean leftResult;
	//the result for the right part
	transient boolean rightResult;
	//the result for the time part
	transient boolean timeResult;

	public Liveness(String explanation, String expression) 
	{
		super(explanation, expression);
		//the default value of a Liveness property is true!!
		
		this.setStatus(true);
	}

	/**
	 * tg must be a TaskGraph.LIVENESS. Any other TaskGraph throws ClassCastException, and null
	 * throws NullPointerException.
	 */
	@Override
	public void setTaskGraph(TaskGraph tg)
	{
		this.leftTaskgraph = ((TaskGraph.LIVENESS)tg).getLeft();
		this.rightTaskgraph = ((TaskGraph.LIVENESS)tg).getRight();
		this.timeTaskgraph = ((TaskGraph.LIVENESS)tg).getTimeTask();
	}

	@Override
	public TaskGraph getTaskGraph() 
	{
		//returns the task graph of the left side of the expression
		return this.leftTaskgraph;
	}
	
	public TaskGraph getLeftTaskgraph()
	{
		return this.leftTaskgraph;
	}
	
	public TaskGraph getRightTaskgraph()
	{
		return this.rightTaskgraph;
	}


	public TaskGraph getTimeTaskgraph() 
	{
		return this.timeTaskgraph;
	}

	public boolean isLeftResult() 
	{
		return leftResult;
	}

	public void setLeftResult(boolean leftResult) 
	{
		this.leftResult = leftResult;
	}

	public boolean isRightResult() 
	{
		return rightResult;
	}

	public void setRightResult(boolean rightResult) 
	{
		this.rightResult = rightResult;
	}

	public boolean isTimeResult() 
	{
		return timeResult;
	}
	
	public void setTimeResult(boolean timeResult) 
	{
		this.timeResult = timeResult;
	}

}
