/*
 * Timed automaton template that collects locations, edges and parameter names in insertion order.
 * The getters return the lists themselves, so changes made through them alter the template.
 */
package elteto.template;

import elteto.ast.ASTNode;

import java.util.LinkedList;
import java.util.List;

public class Template {

    private String name;
    private List<Location> locations;
    private List<Edge> edges;
    private List<ASTNode.BranchPoint> branchPoints;
    private Location startingLocation;
    private List<String> parameters;

    public Template(String name) {
        this.name = name;
        locations = new LinkedList<Location>();
        edges = new LinkedList<Edge>();
        parameters = new LinkedList<String>();
    }

    public void addLocation(Location loc) {
        locations.add(loc);
    }

    public void addEdge(Edge edge) {
        edges.add(edge);
    }

    public List<Location> getLocations() {
        return locations;
    }

    public List<Edge> getEdges() {
        return edges;
    }

    public String getName() {
        return name;
    }


    public Location getStartingLocation() {
        return startingLocation;
    }

    /**
     * Also marks the location as initial, so passing null throws a NullPointerException. A
     * previously set starting location keeps its initial flag.
     */
    public void setStartingLocation(Location startingLocation) {
        this.startingLocation = startingLocation;
        this.startingLocation.setInitialLoc(true);
    }

    /**
     * Linear search by the "id" attribute that returns null when no location matches. It throws if
     * a location checked before the match has no "id" attribute.
     */
    public Location getLocation(String id) {
        for (Location loc : locations) {
            if (loc.getAttributeValue("id").equals(id))
                return loc;
        }
        return null;
    }

    public List<String> getParameters() {
        return parameters;
    }

    public String toString() {
        return name;
    }
}
