/*
 * Holds a channel id, the Synchronizer used for it and a list of expression strings.
 */
package elteto.engine;

import java.util.LinkedList;

public class DataSynchronizer {
	private Synchronizer synchronizer;
	private int channelId;
	/**
	 * getExpressions returns this list itself, so changes made by callers change this object's
	 * expressions.
	 */
	private LinkedList<String> expressions = new LinkedList<String>();

	public LinkedList<String> getExpressions() {
		return expressions;
	}
	public void setExpressions(LinkedList<String> expressions) {
		this.expressions = expressions;
	}
	public DataSynchronizer(int channelId, Synchronizer synchronizer,
			String[] exprs) {
		this.channelId = channelId;
		this.synchronizer = synchronizer;
		// A null array leaves the list empty; otherwise the strings are appended in array order.
		if (exprs != null) {
			for (String expr : exprs) {
				this.expressions.add(expr);
			}
		}
	}
	public Synchronizer getSynchronizer() {
		return synchronizer;
	}
	public void setSynchronizer(Synchronizer synchronizer) {
		this.synchronizer = synchronizer;
	}
	public int getChannelId() {
		return channelId;
	}
	public void setChannelId(int channelId) {
		this.channelId = channelId;
	}
}
