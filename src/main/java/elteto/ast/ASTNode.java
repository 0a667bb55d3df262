/*
 * Holds the parse tree of a model: each node is an ANTLR CommonTree, and the nested classes add
 * typed accessors that find their parts among the direct children by Java class, by token type or
 * by position. ScopeOwner nodes draw increasing scope ids from one static counter, and the file's
 * own scope is fixed at 0. Labels, synchronisations and declaration lists are turned into
 * TaskGraphs under these ids. UppaalXmlFile.getAllTaskGraphs collects one graph for each
 * declaration scope and for each function body.
 */
package elteto.ast;

import elteto.symboltable.SymbolTable;
import elteto.taskgraph.TaskGraph;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.antlr.runtime.CommonToken;
import org.antlr.runtime.tree.CommonTree;
import org.antlr.runtime.tree.Tree;

/**
 * A node of the parsed model. The nested classes are the node types that the grammar's rewrite
 * rules create; expressions and statements stay plain CommonTree nodes typed by their token.
 */
public class ASTNode extends CommonTree {

	public static SymbolTable symbolTable;

	/** Scope ids of scope owners; 0 is the file's own init scope. */
	private static final AtomicInteger scopeIds = new AtomicInteger();

	public enum ESync {
		SEND, RECV
	}

	private String inputText;

	public ASTNode(int type) {
		// The node's text is the token name from the parser's table, not source text, so type must
		// be a valid index into tokenNames.
		super(new CommonToken(type, UppaalParser.tokenNames[type]));
	}

	public String getInputText() {
		return inputText;
	}

	public void setInputText(String inputText) {
		this.inputText = inputText;
	}

	/** The first direct child of that class, or null. */
	<T> T child(Class<T> type) {
		// Only direct children are searched, and the first match wins; a second child of the same
		// class is never returned.
		for (int i = 0; i < getChildCount(); i++) {
			if (type.isInstance(getChild(i))) return type.cast(getChild(i));
		}
		return null;
	}

	/** The direct children of that class, in order. */
	<T> List<T> children(Class<T> type) {
		List<T> list = new LinkedList<>();
		for (int i = 0; i < getChildCount(); i++) {
			if (type.isInstance(getChild(i))) list.add(type.cast(getChild(i)));
		}
		return list;
	}

	/** The first direct child of that token type, or null. */
	@SuppressWarnings("unchecked")
	<T extends Tree> T ofType(int tokenType) {
		for (int i = 0; i < getChildCount(); i++) {
			// The cast is unchecked, so if the node's class does not fit T, the ClassCastException
			// is raised at the caller's assignment, not here.
			if (getChild(i).getType() == tokenType) return (T) getChild(i);
		}
		return null;
	}

	/** The text of the first ID child. */
	String id() {
		// Gives null when the node has no ID child.
		Tree t = ofType(UppaalParser.ID);
		return t == null ? null : t.getText();
	}

	/** Scope id of the nearest enclosing template, or the init scope. */
	int enclosingScopeId() {
		// The walk starts at this node, so a Template gives its own id. Other scope owners on the
		// way, such as Function or Block, are passed over, and nodes outside any template fall
		// back to the file's scope 0.
		for (Tree t = this; t != null; t = t.getParent()) {
			if (t instanceof Template) return ((Template) t).getScopeId();
		}
		return 0;
	}

	public static class ASTList<T> extends ASTNode implements Iterable<T> {
		public ASTList(int type) {
			super(type);
		}

		@SuppressWarnings("unchecked")
		public T get(int i) {
			// Unchecked cast: the list trusts that its children are of type T.
			return (T) getChild(i);
		}

		public int size() {
			return getChildCount();
		}

		@SuppressWarnings("unchecked")
		@Override
		public Iterator<T> iterator() {
			return new ASTListIterator(this);
		}
	}

	/** A node that owns a scope of declarations. */
	public static class ScopeOwner extends ASTNode {
		/**
		 * The initialiser runs at construction, so ids follow creation order starting at 1. The
		 * counter is static, so ids keep growing across every tree built in the same JVM and never
		 * reuse the file's 0.
		 */
		private final int scopeId = scopeIds.incrementAndGet();

		public ScopeOwner(int type) {
			super(type);
		}

		public int getScopeId() {
			return scopeId;
		}
	}

	public static class UppaalXmlFile extends ASTNode {
		public UppaalXmlFile(int type) {
			super(type);
		}

		/**
		 * Not a ScopeOwner; the fixed 0 matches the fallback of enclosingScopeId.
		 */
		public int getScopeId() {
			return 0;
		}

		public DeclList getGlobalDeclarations() {
			return child(DeclList.class);
		}

		public ASTList<Template> getTemplates() {
			// Null when the file has no TEMPLATES child.
			return ofType(UppaalParser.TEMPLATES);
		}

		public SystemDecl getSystemDeclarations() {
			return child(SystemDecl.class);
		}

		/**
		 * The initialisation graph of each declaration scope (0 for the globals, the system
		 * declarations' and each template's scope id) and the body of each function under the
		 * function's scope id.
		 */
		public HashMap<Integer, TaskGraph> getAllTaskGraphs(SymbolTable symbolTable) {
			HashMap<Integer, TaskGraph> graphs = new HashMap<>();
			// Globals first, then the system declarations, then each template; every scope gets
			// its own map key, so the order only decides which put runs first.
			addDeclarations(graphs, getScopeId(), getGlobalDeclarations());
			addDeclarations(graphs, getSystemDeclarations().getScopeId(), getSystemDeclarations().getDeclarations());
			for (Template template : getTemplates()) {
				addDeclarations(graphs, template.getScopeId(), template.getDeclarations());
			}
			return graphs;
		}

		/**
		 * Each function's graph holds just its statement block and is keyed by the function's own
		 * scope id. The scope's graph holds all its variable declarations in order. For example, a
		 * template with scope id 3 and one function with id 7 yields the keys 3 and 7.
		 */
		private static void addDeclarations(HashMap<Integer, TaskGraph> graphs, int scopeId, DeclList declList) {
			List<Tree> varDecls = new LinkedList<>();
			if (declList != null) {
				// Only variable declarations go into the scope's graph; typedefs from
				// getTypeDefList are not added.
				for (VarDecl varDecl : declList.getVarDeclList()) varDecls.add(varDecl);
				for (Function function : declList.getFunctionList()) {
					graphs.put(function.getScopeId(), new TaskGraph(function.getScopeId(), List.of(function.getStatementBlock())));
				}
			}
			// Put even when declList is null, so every scope asked for has an entry, possibly with
			// an empty list.
			graphs.put(scopeId, new TaskGraph(scopeId, varDecls));
		}
	}

	public static class SystemDecl extends ScopeOwner {
		public SystemDecl(int type) {
			super(type);
		}

		public DeclList getDeclarations() {
			return child(DeclList.class);
		}

		public List<Instantiation> getInstantiations() {
			List<Instantiation> list = new LinkedList<>();
			Tree instantiations = ofType(UppaalParser.INSTANTIATIONS);
			// Every child of the INSTANTIATIONS node is cast, so a child of another class raises
			// ClassCastException.
			for (int i = 0; i < instantiations.getChildCount(); i++) list.add((Instantiation) instantiations.getChild(i));
			return list;
		}

		/** The names on the system line, in order. */
		public List<String> getProcessNames() {
			List<String> names = new LinkedList<>();
			Tree processes = ofType(UppaalParser.PROCESSES);
			// The names are the token texts of the PROCESSES node's children.
			for (int i = 0; i < processes.getChildCount(); i++) names.add(processes.getChild(i).getText());
			return names;
		}
	}

	/** P = T(args); in the system declarations. */
	public static class Instantiation extends ASTNode {
		public Instantiation(int type) {
			super(type);
		}

		public String getName() {
			// Child 0 is the process name, child 1 the template name and child 2 the argument
			// list.
			return getChild(0).getText();
		}

		public String getTemplateName() {
			return getChild(1).getText();
		}

		public List<Tree> getArguments() {
			List<Tree> args = new LinkedList<>();
			Tree list = getChild(2);
			for (int i = 0; i < list.getChildCount(); i++) args.add(list.getChild(i));
			return args;
		}
	}

	public static class Template extends ScopeOwner {
		public Template(int type) {
			super(type);
		}

		public String getName() {
			return id();
		}

		public ParamList getParameters() {
			return child(ParamList.class);
		}

		public DeclList getDeclarations() {
			return child(DeclList.class);
		}

		public ASTList<Location> getLocations() {
			return ofType(UppaalParser.LOCATIONS);
		}

		public ASTList<BranchPoint> getBranchPoints() {
			return ofType(UppaalParser.BRANCHPOINTS);
		}

		public ASTList<Transition> getTransitions() {
			return ofType(UppaalParser.TRANSITIONS);
		}

		public Init getInitialLocation() {
			return child(Init.class);
		}
	}

	/** A node whose first child is its attribute list. */
	public static class Attributed extends ASTNode {
		public Attributed(int type) {
			super(type);
		}

		public ASTList<Attribute> getAttributes() {
			return ofType(UppaalParser.ATTRS);
		}

		/** The value of the attribute with that name, or null. */
		public String getAttribute(String name) {
			for (Attribute a : getAttributes()) {
				// The first attribute with that name wins.
				if (a.getId().equals(name)) return a.getValue();
			}
			return null;
		}
	}

	public static class Attribute extends ASTNode {
		public Attribute(int type) {
			super(type);
		}

		public String getId() {
			return getChild(0).getText();
		}

		public String getValue() {
			String quoted = getChild(1).getText();
			// Drops the first and last character, so the quoted text "id0" gives id0. A text
			// shorter than two characters throws StringIndexOutOfBoundsException.
			return quoted.substring(1, quoted.length() - 1);
		}
	}

	public static class Location extends Attributed {
		public Location(int type) {
			super(type);
		}

		/** Null when the location has no name. */
		public String getName() {
			NameAttributes name = getNameAttributes();
			// The name is the ID child of the NameAttributes node, not an attribute value.
			return name == null ? null : name.id();
		}

		public NameAttributes getNameAttributes() {
			return child(NameAttributes.class);
		}

		public Invariant getInvariant() {
			return child(Invariant.class);
		}

		public ExponentialRate getExponentialRate() {
			return child(ExponentialRate.class);
		}

		public LocType getLocType() {
			return child(LocType.class);
		}
	}

	public static class NameAttributes extends Attributed {
		public NameAttributes(int type) {
			super(type);
		}
	}

	public static class LocType extends ASTNode {
		public LocType(int type) {
			super(type);
		}

		public boolean isUrgent() {
			// Only the first child decides; a LocType is either urgent or committed, never both.
			return getChild(0).getType() == UppaalParser.URGENT_TAG;
		}

		public boolean isCommitted() {
			return getChild(0).getType() == UppaalParser.COMMITTED_TAG;
		}
	}

	public static class BranchPoint extends Attributed {
		public BranchPoint(int type) {
			super(type);
		}
	}

	/** A reference to a location by its id (attribute ref). */
	public static class LocRef extends Attributed {
		public LocRef(int type) {
			super(type);
		}

		public String getLocationID() {
			return getAttribute("ref");
		}
	}

	public static class Source extends LocRef {
		public Source(int type) {
			super(type);
		}

		public LocRef getLocRef() {
			// Source and Target are location references themselves, so this returns the node
			// itself.
			return this;
		}
	}

	public static class Target extends Source {
		public Target(int type) {
			super(type);
		}
	}

	public static class Init extends LocRef {
		public Init(int type) {
			super(type);
		}

		public String getInitialLocationId() {
			return getLocationID();
		}
	}

	public static class Transition extends ASTNode {
		public Transition(int type) {
			super(type);
		}

		public Source getSource() {
			// Positional: child 0 must be a Source and child 1 a Target. Because Target extends
			// Source, a Target in position 0 would also pass this cast.
			return (Source) getChild(0);
		}

		public Target getTarget() {
			return (Target) getChild(1);
		}

		public Select getSelect() {
			return child(Select.class);
		}

		public Guard getGuard() {
			return child(Guard.class);
		}

		public Synchronisation getSynchronisation() {
			return child(Synchronisation.class);
		}

		public Assignment getAssignment() {
			return child(Assignment.class);
		}

		public Probability getProbability() {
			return child(Probability.class);
		}
	}

	/** A label: its attributes, then its expressions, which getFirst compiles. */
	public static class Label extends Attributed {
		public Label(int type) {
			super(type);
		}

		public TaskGraph getFirst() {
			List<Tree> content = new LinkedList<>();
			for (int i = 0; i < getChildCount(); i++) {
				// Children are skipped by token type, not by class; all other children keep their
				// order as the graph's roots.
				if (getChild(i).getType() != UppaalParser.ATTRS) content.add(getChild(i));
			}
			// The graph takes the scope of the enclosing template, so names in the label resolve
			// there.
			return new TaskGraph(enclosingScopeId(), content);
		}
	}

	public static class Invariant extends Label {
		public Invariant(int type) {
			super(type);
		}
	}

	public static class ExponentialRate extends Label {
		public ExponentialRate(int type) {
			super(type);
		}
	}

	public static class Select extends Label {
		public Select(int type) {
			super(type);
		}
	}

	public static class Guard extends Label {
		public Guard(int type) {
			super(type);
		}
	}

	public static class Assignment extends Label {
		public Assignment(int type) {
			super(type);
		}
	}

	public static class Probability extends Label {
		public Probability(int type) {
			super(type);
		}
	}

	/** The root of a single goal expression. */
	public static class ChannelExpr extends Label {
		public ChannelExpr(int type) {
			super(type);
		}
	}

	public static class Synchronisation extends Attributed {
		public Synchronisation(int type) {
			super(type);
		}

		/** The channel expression. */
		public TaskGraph getFirst() {
			// Only child 0 of the SyncExpr, the channel expression, is compiled; child 1 is the
			// direction token that getSyncType reads.
			return new TaskGraph(enclosingScopeId(), List.of(getSyncExpr().getChild(0)));
		}

		public SyncExpr getSyncExpr() {
			return child(SyncExpr.class);
		}

		public ASTList<Attribute> getAttributeList() {
			return getAttributes();
		}
	}

	public static class SyncExpr extends ASTNode {
		public SyncExpr(int type) {
			super(type);
		}

		public ESync getSyncType() {
			// Any token other than QUESTION counts as a send.
			return getChild(1).getType() == UppaalParser.QUESTION ? ESync.RECV : ESync.SEND;
		}
	}

	public static class DeclList extends ASTNode {
		public DeclList(int type) {
			super(type);
		}

		public ASTList<TypeDef> getTypeDefList() {
			return ofType(UppaalParser.TYPEDEFLIST);
		}

		public ASTList<Function> getFunctionList() {
			return ofType(UppaalParser.FUNCLIST);
		}

		public VarDeclList getVarDeclList() {
			return child(VarDeclList.class);
		}
	}

	public static class VarDeclList extends ASTList<VarDecl> {
		public VarDeclList(int type) {
			super(type);
		}
	}

	public static class ParamList extends ASTList<Param> {
		public ParamList(int type) {
			super(type);
		}
	}

	public static class TypeDef extends ASTNode {
		public TypeDef(int type) {
			super(type);
		}

		public DeclType getOriginalType() {
			return child(DeclType.class);
		}

		public List<VarDef> getVarDefList() {
			return children(VarDef.class);
		}
	}

	/** Type prefixes, the type itself, then the dimensions of a typedef'd array. */
	public static class DeclType extends ASTNode {
		public DeclType(int type) {
			super(type);
		}

		/** A copy with its own child list, so children added to it stay apart. */
		@Override
		public DeclType clone() {
			// The copy has no parent, and its list holds the same child nodes. Only the list is
			// new, so adding to or removing from one node's children leaves the other's unchanged.
			DeclType copy = new DeclType(getType());
			// A node without children gives a copy whose list is also null.
			if (children != null) copy.children = new java.util.ArrayList<Object>(children);
			return copy;
		}

		/** The type itself: a TypeRef for a named type, else the keyword node. */
		public Tree getTypeId() {
			// Prefix tokens and array dimensions are skipped. For example, children CONST, URGENT,
			// TypeRef give the TypeRef, and null is returned when only prefixes are present.
			for (int i = 0; i < getChildCount(); i++) {
				int t = getChild(i).getType();
				if (t != UppaalParser.CONST && t != UppaalParser.URGENT && t != UppaalParser.BROADCAST
						&& t != UppaalParser.META && t != UppaalParser.ARRAYDECL) return getChild(i);
			}
			return null;
		}

		public boolean has(int prefix) {
			// Looks only at direct children, so a prefix is found whatever its position among
			// them.
			return ofType(prefix) != null;
		}

		public List<ArrayDecl> getArrayDecls() {
			return children(ArrayDecl.class);
		}
	}

	public static class TypeRef extends ASTNode {
		public TypeRef(int type) {
			super(type);
		}

		public String getId() {
			return id();
		}
	}

	public static class ArrayDecl extends ASTNode {
		public ArrayDecl(int type) {
			super(type);
		}
	}

	public static class VarDecl extends ASTNode {
		public VarDecl(int type) {
			super(type);
		}

		public DeclType getVarType() {
			return child(DeclType.class);
		}

		public List<VarDef> getVarDefList() {
			return children(VarDef.class);
		}
	}

	public static class VarDef extends ASTNode {
		public VarDef(int type) {
			super(type);
		}

		public String getName() {
			return id();
		}

		public ArrayDecl getArrayDecl() {
			return child(ArrayDecl.class);
		}

		/** The initialiser: an expression or an INITLIST, or null. */
		public Tree getInitializer() {
			Tree last = getChild(getChildCount() - 1);
			// The initialiser is the last child unless the definition has only one child, its ID,
			// or ends in an ArrayDecl. For example, children ID, ArrayDecl, expr give expr, while
			// ID, ArrayDecl gives null.
			return getChildCount() > 1 && !(last instanceof ArrayDecl) ? last : null;
		}
	}

	public static class Param extends ASTNode {
		public Param(int type) {
			super(type);
		}

		public String getName() {
			return id();
		}

		public DeclType getParamType() {
			return child(DeclType.class);
		}

		public boolean isReference() {
			// A parameter is a reference when it has a BITAND child, the & token.
			return ofType(UppaalParser.BITAND) != null;
		}

		public ArrayDecl getArrayDecl() {
			return child(ArrayDecl.class);
		}
	}

	public static class Function extends ScopeOwner {
		public Function(int type) {
			super(type);
		}

		public String getId() {
			return id();
		}

		public String getName() {
			return id();
		}

		public ParamList getParameters() {
			return child(ParamList.class);
		}

		public Block getStatementBlock() {
			return child(Block.class);
		}
	}

	public static class Block extends ScopeOwner {
		public Block(int type) {
			super(type);
		}

		/** Null when the block declares no local variables. */
		public VarDeclList getVarDeclList() {
			return child(VarDeclList.class);
		}

		public CommonTree getStatements() {
			// Returns the STATEMENTS node, or null when the block has none.
			return ofType(UppaalParser.STATEMENTS);
		}
	}
}
