/*
 * Location of a timed automaton with a name, a kind, an optional invariant and exponential rate, a
 * list of edges and string attributes. Its id is read from the "id" attribute.
 */
package elteto.template;

import elteto.taskgraph.TaskGraph;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;

/**
 * Timed Automata Locations
 */
public class Location {

    public static final String NAME_PREFIX = "name_";
    private String name;
    private HashMap<String, String> attributes = new LinkedHashMap<>();
    private ELocType locType = ELocType.SIMPLE;
    private TaskGraph invariant = null;
    private TaskGraph exponentialRate = null;
    /**
     * getEdges hands out a copy, so a caller can iterate it while calling addEdge or removeEdge on
     * this location.
     */
    private LinkedList<Edge> edges = new LinkedList<Edge>();
    private boolean initialLoc = false;

    Location() {}

    Location(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void addAttribute(String key, String val) {
        attributes.put(key, val);
    }

    public void setLocType(ELocType locType) {
        this.locType = locType;
    }

    public ELocType getLocType() {
        return locType;
    }

    public String getAttributeValue(String key) {
        return attributes.get(key);
    }

    /**
     * Null until an "id" attribute is added.
     */
    public String getId() {
        return attributes.get("id");
    }

    public TaskGraph getInvariant() {
        return invariant;
    }

    public void setInvariant(TaskGraph invariant) {
        this.invariant = invariant;
    }

    public TaskGraph getExponentialRate() {
        return exponentialRate;
    }

    public void setExponentialRate(TaskGraph exponentialRate) {
        this.exponentialRate = exponentialRate;
    }

    public void addEdge(Edge edge) {
        edges.add(edge);
    }

    public LinkedList<Edge> getEdges() {
        // The list is new, but the Edge objects in it are shared.
        return (LinkedList<Edge>) edges.clone();
    }

    public boolean removeEdge(Edge edge) {
        // Removes the first equal edge. Edge does not override equals, so this matches by
        // identity.
        return edges.remove(edge);
    }

    public String toString() {
        // An unnamed location prints as an underscore plus its id, for example "_id2", or "_null"
        // if neither is set.
        return name != null?name:"_"+getId();
    }

    public boolean isInitialLoc() {
        return initialLoc;
    }

    public void setInitialLoc(boolean initialLoc) {
        this.initialLoc = initialLoc;
    }
}
