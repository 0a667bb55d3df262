package elteto.engine;

import elteto.template.Edge;

/**
 * Pairs a template instance with an edge. Both fields are mutable and are not checked for null.
 */
public class ChanReceivingInstance {
	private TemplateInstance insance;
	private Edge edge;	

	public ChanReceivingInstance(TemplateInstance insance, Edge edge) {
		this.insance = insance;
		this.edge = edge;
	}
	public TemplateInstance getInsance() {
		return insance;
	}
	public void setInsance(TemplateInstance insance) {
		this.insance = insance;
	}
	public Edge getEdge() {
		return edge;
	}
	public void setEdge(Edge edge) {
		this.edge = edge;
	}
}
