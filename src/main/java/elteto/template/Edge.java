/*
 * Transition between two locations. It holds a task graph for each label part (select, guard,
 * synchronization, update, probability, plus branch select and branch update), along with its sync
 * kind, urgency, source AST and string attributes. Edges only hold data: nothing here checks or
 * links them, and clone copies every field.
 */
package elteto.template;

import elteto.ast.ASTNode;
import elteto.taskgraph.TaskGraph;

import java.util.HashMap;
import java.util.LinkedHashMap;

public class Edge {

    public static final String SYNC_PREFIX = "sync_";
    public static final String SELECT_PREFIX = "select_";
    public static final String GUARD_PREFIX = "guard_";
    public static final String UPDATE_PREFIX = "update_";

    private Location source;
    private Location target;

    private TaskGraph select;
    private TaskGraph branchSelect;

    private TaskGraph guard;
    private TaskGraph synchronization;

    private TaskGraph update;

    private TaskGraph branchUpdate;

    private TaskGraph probability;

    private boolean urgent = false;
    private ASTNode.ESync syncType;

    public ASTNode.Transition getEdgeAST() {
        return edgeAST;
    }

    public void setEdgeAST(ASTNode.Transition edgeAST) {
        this.edgeAST = edgeAST;
    }

    private ASTNode.Transition edgeAST;

    /**
     * Leaves every field at its default; clone fills them in afterwards.
     */
    public Edge() {};

    /**
     * Only records the endpoints; the source location's edge list is not changed.
     */
    public Edge(Location source, Location target) {
        this.source = source;
        this.target = target;
    }

    public Location getSource() {
        return source;
    }

    public void setSource(Location source) {
        this.source = source;
    }

    public Location getTarget() {
        return target;
    }

    public void setTarget(Location target) {
        this.target = target;
    }

    public TaskGraph getSelect() {
        return select;
    }

    public void setSelect(TaskGraph select) {
        this.select = select;
    }

    public TaskGraph getGuard() {
        return guard;
    }

    public void setGuard(TaskGraph guard) {
        this.guard = guard;
    }

    public TaskGraph getSynchronization() {
        return synchronization;
    }

    public void setSynchronization(TaskGraph synchronization) {
        this.synchronization = synchronization;
    }

    public TaskGraph getUpdate() {
        return update;
    }

    public void setUpdate(TaskGraph update) {
        this.update = update;
    }

    public TaskGraph getProbability() {
        return probability;
    }

    public void setProbability(TaskGraph probability) {
        this.probability = probability;
    }

    public String toString() {
        // Prints the endpoints through Location.toString, so an unnamed location with id "id3"
        // shows as _id3.
        return source + "-->" + target;
    }

    public ASTNode.ESync getSyncType() {
        return syncType;
    }

    public void setSyncType(ASTNode.ESync syncType) {
        this.syncType = syncType;
    }

    public boolean isUrgent() {
        return urgent;
    }

    public void setUrgent(boolean urgent) {
        this.urgent = urgent;
    }

    /**
     * Declared as a HashMap but built as a LinkedHashMap, so attributes keep insertion order. The
     * cast in clone works because the clone keeps the LinkedHashMap type.
     */
    private HashMap<String, String> attributes = new LinkedHashMap<>();

    public void addAttribute(String key, String val) {
        attributes.put(key, val);
    }

    /**
     * Returns null for a key that was never added.
     */
    public String getAttributeValue(String key) {
        return attributes.get(key);
    }

    public void setBranchSelect(TaskGraph branchSelect) {
        this.branchSelect = branchSelect;
    }

    public TaskGraph getBranchSelect() {
        return branchSelect;
    }
    public void setBranchUpdate(TaskGraph branchUpdate) {
        this.branchUpdate = branchUpdate;
    }

    public TaskGraph getBranchUpdate() {
        return branchUpdate;
    }

    /**
     * Shallow copy: the task graphs, locations and AST are shared with the original. The
     * attributes map is separate, so adding an attribute to the copy leaves the original
     * unchanged.
     */
    public Edge clone() {
        Edge e = new Edge();
        e.source = source;
        e.target = target;
        e.select = select;
        e.branchSelect = branchSelect;
        e.guard = guard;
        e.synchronization = synchronization;
        e.update = update;
        e.branchUpdate = branchUpdate;
        e.probability = probability;
        e.urgent = urgent;
        e.syncType = syncType;
        e.edgeAST = edgeAST;
        e.attributes = (HashMap<String, String>)attributes.clone();
        return e;
    }
}
