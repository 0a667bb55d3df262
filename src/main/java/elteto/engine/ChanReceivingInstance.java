/*
 * Mutable holder that pairs a template instance with an edge; both are set in the constructor and
 * can be replaced through the setters.
 */
package elteto.engine;

import elteto.template.Edge;

public class ChanReceivingInstance {
	private TemplateInstance instance;
	private Edge edge;	

	public ChanReceivingInstance(TemplateInstance instance, Edge edge) {
		this.instance = instance;
		this.edge = edge;
	}
	public TemplateInstance getInstance() {
		return instance;
	}
	public void setInstance(TemplateInstance instance) {
		this.instance = instance;
	}
	public Edge getEdge() {
		return edge;
	}
	public void setEdge(Edge edge) {
		this.edge = edge;
	}
}
