/*
 * Converts a parsed UPPAAL XML tree into Template objects keyed by template name. For each
 * template it builds every named location and every branch-point location first, because each
 * transition then looks its endpoints up in the template by id. Each edge takes its select, guard,
 * synchronisation, update and probability from its transition through fillEdge. Edges that enter a
 * branch point are then replaced on their source location by one edge per branch, and the initial
 * location and parameter names are set last.
 */
package elteto.template;

import elteto.ast.ASTNode;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class TemplateVisitor {

	/**
	 * Throws a RuntimeException if a transition, or the template's initial location, names a
	 * location that was not built. A later template with the same name replaces an earlier one in
	 * the returned map.
	 */
	public static HashMap<String, Template> getTemplates(ASTNode.UppaalXmlFile uppaalXmlFile) {
		HashMap<String, Template> templates = new HashMap<String, Template>();
		for (ASTNode.Template astTemplate : uppaalXmlFile.getTemplates()) {
			Template template = new Template(astTemplate.getName());
			for (ASTNode.Location astLocation : astTemplate.getLocations()) {
				Location location = new Location(astLocation.getName());
				for (ASTNode.Attribute a : astLocation.getAttributes()) {
					location.addAttribute(a.getId(), a.getValue());
				}
				if(astLocation.getNameAttributes() != null){
					for(ASTNode.Attribute a : astLocation.getNameAttributes().getAttributes()){
						// Attributes of the location's name element get a "name_" prefix, so an id
						// "x" is stored as "name_x", apart from the location's own "x".
						location.addAttribute("name_"+a.getId(), a.getValue());
					}
				}
				ASTNode.Invariant invariant = astLocation.getInvariant();
				if (invariant != null) {
					location.setInvariant(invariant.getFirst());
				}
				ASTNode.ExponentialRate rate = astLocation.getExponentialRate();
				if (rate != null) {
					location.setExponentialRate(rate.getFirst());
				}
				ASTNode.LocType locType = astLocation.getLocType();
				// If both flags are set, committed wins because it is applied last.
				if (locType != null) {
					if (locType.isUrgent())
						location.setLocType(ELocType.URGENT);
					if (locType.isCommitted())
						location.setLocType(ELocType.COMMITTED);
				}
				template.addLocation(location);
			}
			if(astTemplate.getBranchPoints() != null){
				for(ASTNode.BranchPoint branchPoint: astTemplate.getBranchPoints()){
					// Branch points have no name and copy only their attributes; they must be in
					// the template before the transition loop looks them up.
					Location branchLocation = new Location();
					branchLocation.setLocType(ELocType.BRANCH_POINT);
					for (ASTNode.Attribute a : branchPoint.getAttributes()) {
						branchLocation.addAttribute(a.getId(), a.getValue());
					}
					template.addLocation(branchLocation);
				}
			}
			for (ASTNode.Transition astTransition : astTemplate.getTransitions()) {
				String sourceId = astTransition.getSource().getLocRef().getLocationID();
				String targetId = astTransition.getTarget().getLocRef().getLocationID();
				Location sourceLocation = template.getLocation(sourceId);
				Location targetLocation = template.getLocation(targetId);
				if (sourceLocation == null || targetLocation == null) {
					throw new RuntimeException("Source or Target location not found in Template:"+astTemplate.getName());
				}
				Edge edge = new Edge(sourceLocation, targetLocation);
				edge.setEdgeAST(astTransition);
				// Attaching the edge to its source is what later lets the branch expansion read a
				// branch point's outgoing edges.
				sourceLocation.addEdge(edge);
				fillEdge(edge);
				template.addEdge(edge);
			}
			// Replace each edge into a branch point with one edge per outgoing branch.
			List<Edge> edges = new LinkedList<>();
			// The rewrite needs every transition attached already, since it reads each branch
			// point's full set of outgoing edges.
			for(Edge edge: template.getEdges()){
				if(edge.getTarget().getLocType() == ELocType.BRANCH_POINT ){
					edges.add(edge);					
				}
			}
			for(Edge branchEdge: edges){
				Location sourceLocForBranches = branchEdge.getSource();
				sourceLocForBranches.removeEdge(branchEdge);
				Location branchLocation = branchEdge.getTarget();
				for(Edge e: branchLocation.getEdges()){
					// Each clone of the incoming edge takes the branch's select, update,
					// probability and target. An edge into a branch point with two outgoing edges
					// therefore becomes two edges on the original source.
					Edge newEdge = branchEdge.clone();
					newEdge.setBranchSelect(e.getSelect());
					newEdge.setBranchUpdate(e.getUpdate());
					newEdge.setProbability(e.getProbability());
					newEdge.setTarget(e.getTarget());
					sourceLocForBranches.addEdge(newEdge);
				}
			}
			
			ASTNode.Init initialLocation = astTemplate.getInitialLocation();
			String initialLocationId = initialLocation.getInitialLocationId();
			Location init = template.getLocation(initialLocationId);
			if (init == null)
				throw new RuntimeException("Initial Location cannot be null of template:"+template.getName());
			template.setStartingLocation(init);
			if (astTemplate.getParameters() != null) {
				for (ASTNode.Param param : astTemplate.getParameters()) {
					template.getParameters().add(param.getName());
				}
			}
			templates.put(template.getName(), template);
		}
		return templates;
	}

	/**
	 * For each optional part, stores the parsed expression from getFirst, the unescaped source
	 * text under "<part>_text", and the part's attributes with a prefix; a guard attribute "x"
	 * becomes "guard_x". Probability sets only the expression.
	 */
	private static void fillEdge(Edge edge) {
		ASTNode.Transition astEdge = edge.getEdgeAST();
		ASTNode.Select select = astEdge.getSelect();
		if (select != null) {
			edge.setSelect(select.getFirst());
			edge.addAttribute("select_text", unescapeXml(select.getInputText()));
			for (ASTNode.Attribute a : select.getAttributes()) {
				edge.addAttribute("select_"+a.getId(), a.getValue());
			}
		}
		ASTNode.Guard guard = astEdge.getGuard();
		if (guard != null) {
			edge.setGuard(guard.getFirst());
			edge.addAttribute("guard_text", unescapeXml(guard.getInputText()));
			for (ASTNode.Attribute a : guard.getAttributes()) {
				edge.addAttribute("guard_"+a.getId(), a.getValue());
			}
		}
		ASTNode.Synchronisation sync = astEdge.getSynchronisation();
		if (sync != null) {
			edge.setSynchronization(sync.getFirst());
			edge.setSyncType(sync.getSyncExpr().getSyncType());
			edge.addAttribute("sync_text", unescapeXml(sync.getSyncExpr().getInputText()));
			for(ASTNode.Attribute a : sync.getAttributeList()){
				edge.addAttribute("sync_"+a.getId(), a.getValue());
			}
		}
		ASTNode.Assignment assignment = astEdge.getAssignment();
		if (assignment != null) {
			edge.setUpdate(assignment.getFirst());
			edge.addAttribute("update_text", unescapeXml(assignment.getInputText()));
			for (ASTNode.Attribute a : assignment.getAttributes()) {
				edge.addAttribute("update_"+a.getId(), a.getValue());
			}
		}
		ASTNode.Probability probability = astEdge.getProbability();
		if(probability != null){
			edge.setProbability(probability.getFirst());
		}
	}
	
	/**
	 * Decodes only the three entities below; any other entity stays as written.
	 */
	private static String unescapeXml(String str){
		// &amp; is replaced last, so "&amp;lt;" becomes "&lt;" and not "<".
		return str.replace("&lt;", "<").replace("&gt;", ">").replace("&amp;","&");
	}
}
