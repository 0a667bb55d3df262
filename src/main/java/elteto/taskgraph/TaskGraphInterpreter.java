/*
 * Evaluates and executes compiled task graphs against a heap of variable maps, one map per
 * section. The public entry points (interpret, select and selections, bind) each reset the section
 * and the stack through enter and then walk a graph's chain of tasks. run dispatches statements,
 * eval computes values, and variable and lookup resolve names to the mutable variable objects kept
 * in the heap or in stack frames. Variables are built from declared types by create, and values
 * move through read and assign. The entry points are synchronized because they all share the
 * section, scopeId, stack, boundary and undo fields.
 */
package elteto.taskgraph;

import static elteto.ast.UppaalParser.*;
import static elteto.types.Scalar.toInt;

import elteto.ast.ASTNode.ArrayDecl;
import elteto.ast.ASTNode.Block;
import elteto.ast.ASTNode.DeclType;
import elteto.ast.ASTNode.Function;
import elteto.ast.ASTNode.Param;
import elteto.ast.ASTNode.Template;
import elteto.ast.ASTNode.TypeRef;
import elteto.ast.ASTNode.VarDecl;
import elteto.ast.ASTNode.VarDeclList;
import elteto.ast.ASTNode.VarDef;
import elteto.engine.LocationList;
import elteto.goalmanagement.mape.k.Knowledge;
import elteto.symboltable.Scope;
import elteto.symboltable.SymbolTable;
import elteto.types.Bool;
import elteto.types.BoundedInt;
import elteto.types.Channel;
import elteto.types.Clock;
import elteto.types.Int;
import elteto.types.Scalar;
import elteto.types.UppaalArray;
import elteto.types.UppaalDouble;
import elteto.types.UppaalStruct;
import elteto.types.UppaalType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.antlr.runtime.tree.Tree;

/**
 * Runs task graphs over the data sections of a model (0 globals, -1 system declarations,
 * -2 environment, 1.. the instances). Names are looked up in the local frames of the running
 * function, then in the section the graph runs in, then in the globals, the system declarations
 * and the environment. Errors throw.
 */
public class TaskGraphInterpreter {

	/**
	 * Tried in this order once the running section lacks a name, so a global hides a system
	 * declaration of the same name.
	 */
	private static final int[] OUTER_SECTIONS = { 0, -1, Knowledge.ENV_SECTION };

	private SymbolTable symbolTable;
	private HashMap<Integer, TaskGraph> taskGraphs;
	/**
	 * Section number to variable map; the values are the variable objects themselves, which
	 * assignments change in place.
	 */
	private HashMap<Integer, HashMap<String, Object>> heap = new HashMap<>();
	/**
	 * Used only for P.loc tests; while it is null those tests read false.
	 */
	private LocationList currentLocations;
	/**
	 * Instance number to name; instance() scans it to tell an instance name from a struct variable
	 * on the left of a dot.
	 */
	private HashMap<Integer, String> instanceNames;

	private final StackFrame stack = new StackFrame();
	private final Random random = new Random();
	/**
	 * The section whose map is searched first; call switches it to 0 while a function outside any
	 * template runs.
	 */
	private int section;
	/**
	 * Scope for typedef and function lookups; interpret sets it from each task, and call sets it
	 * to the function's scope.
	 */
	private int scopeId;
	/** Frames at or below this index belong to the callers of the running function. */
	private int boundary = -1;
	private TaskGraph.Expression currentTask;
	/**
	 * Never reset, so every channel this interpreter creates gets an id distinct from the others.
	 */
	private int nextChannelId = 0;
	/** While an expression is evaluated, the old values of what it changed, to put back. */
	private List<Object[]> undo;

	/** Ends a function body with its value. */
	private static class Return extends RuntimeException {
		private static final long serialVersionUID = 1L;
		final Object value;

		Return(Object value) {
			// No message, cause or stack trace is kept, because the throw only carries a return
			// value up to call.
			super(null, null, false, false);
			this.value = value;
		}
	}

	public void setSymbolTable(SymbolTable symbolTable) {
		this.symbolTable = symbolTable;
	}

	public SymbolTable getSymbolTable() {
		return symbolTable;
	}

	public void setTaskGraphs(HashMap<Integer, TaskGraph> taskGraphs) {
		this.taskGraphs = taskGraphs;
	}

	public HashMap<Integer, TaskGraph> getTaskGraphs() {
		return taskGraphs;
	}

	/**
	 * The interpreter reads and writes the given maps directly from then on.
	 */
	public void setHeap(HashMap<Integer, HashMap<String, Object>> heap) {
		this.heap = heap;
	}

	public HashMap<Integer, HashMap<String, Object>> getHeap() {
		return heap;
	}

	public void setCurrentLocations(LocationList currentLocations) {
		this.currentLocations = currentLocations;
	}

	public void setInstanceNames(HashMap<Integer, String> instanceNames) {
		this.instanceNames = instanceNames;
	}

	public Object interpret(TaskGraph taskGraph, int section, boolean flag) {
		return interpret(taskGraph, section, flag, null);
	}

	/**
	 * Runs every task of the graph. With flag true the graph is an expression and its value is
	 * returned; with flag false declarations and statements run for their effect and null is
	 * returned. Locals, when given, are names bound for this run only (an edge's select variables).
	 */
	public synchronized Object interpret(TaskGraph taskGraph, int section, boolean flag, HashMap<String, Object> locals) {
		// With locals the bottom frame holds them; boundary -1 keeps that frame visible until a
		// call moves the boundary above it.
		enter(section, locals);
		// A declaration or statement run may declare into this section, so its map is created
		// first; an expression run creates none.
		if (!flag) section(section);
		// Only expression runs are undone, so evaluating a guard or an invariant leaves all data
		// as it was, even writes made inside called functions.
		undo = flag ? new ArrayList<>() : null;
		Object result = null;
		try {
			for (TaskGraph.Expression task = taskGraph.getFirst(); task != null; task = task.next) {
				currentTask = task;
				// Each task records its own scope, so typedefs and functions are found where the
				// task was compiled; result keeps the value of the last task.
				scopeId = task.scopeId;
				result = run(task.node);
			}
		} finally {
			if (undo != null) {
				// Replayed newest first, so a variable written twice ends at its value before the
				// first write: x=1, then x=2, then x=5 logs (x,1) and (x,2), and the replay sets
				// 2, then 1. Being in finally, it also runs after an exception.
				for (int i = undo.size() - 1; i >= 0; i--) ((Scalar) undo.get(i)[0]).set(undo.get(i)[1]);
			}
			undo = null;
		}
		return flag ? result : null;
	}

	/** Gives each select variable of the graph a random value of its range. */
	public synchronized HashMap<String, Object> select(TaskGraph taskGraph, int section) {
		// With no select variables the list holds one empty map, so that map is returned.
		List<HashMap<String, Object>> combinations = selections(taskGraph, section);
		return combinations.get(random.nextInt(combinations.size()));
	}

	/** Every combination of values of the graph's select variables, one map each. */
	public synchronized List<HashMap<String, Object>> selections(TaskGraph taskGraph, int section) {
		enter(section, null);
		List<HashMap<String, Object>> combinations = new ArrayList<>();
		// One empty map to extend; with no tasks it is the whole result.
		combinations.add(new HashMap<>());
		for (TaskGraph.Expression task = taskGraph.getFirst(); task != null; task = task.next) {
			scopeId = task.scopeId;
			// Child 0 of a select node is the name and child 1 its type; range resolves typedefs
			// and evaluates the bounds in this section.
			int[] range = range((DeclType) task.node.getChild(1));
			List<HashMap<String, Object>> next = new ArrayList<>();
			for (HashMap<String, Object> combination : combinations) {
				// Builds the product of all ranges: i:int[0,1] and j:int[2,4] give 2×3 = 6 maps
				// such as {i=0, j=2}.
				for (int value = range[0]; value <= range[1]; value++) {
					HashMap<String, Object> values = new HashMap<>(combination);
					// Each value is a plain Int, so a later write to a select variable is not
					// checked against its range.
					values.put(task.node.getChild(0).getText(), new Int(value));
					next.add(values);
				}
			}
			combinations = next;
		}
		return combinations;
	}

	/**
	 * Binds the template parameters of an instance in its section; the arguments are evaluated
	 * in the system declarations, and a reference parameter shares its argument's variable.
	 */
	public synchronized void bind(int instance, Iterable<Param> params, List<Tree> arguments) {
		// Section -1 makes argument names resolve in the system declarations first, then in the
		// globals and the environment.
		enter(-1, null);
		scopeId = 0;
		HashMap<String, Object> data = section(instance);
		int i = 0;
		// Arguments are matched to parameters by position.
		for (Param param : params) data.put(param.getName(), argument(param, arguments.get(i++)));
	}

	public HashMap<String, Object> section(int section) {
		// Creates a section's map on first use; it keeps its names in insertion order.
		return heap.computeIfAbsent(section, k -> new LinkedHashMap<>());
	}

	/**
	 * Every public entry calls this, so no frame or boundary left over from an earlier run
	 * survives.
	 */
	private void enter(int section, HashMap<String, Object> locals) {
		this.section = section;
		stack.clear();
		boundary = -1;
		if (locals != null) {
			Frame frame = new Frame();
			frame.variables = locals;
			stack.push(frame);
		}
	}

	/**
	 * Statements run for effect; any other node is evaluated as an expression and its value
	 * returned, which is how interpret gets a graph's value.
	 */
	private Object run(Tree n) {
		switch (n.getType()) {
		case VARDECL:
			declare((VarDecl) n);
			return null;
		case BLOCK:
			block((Block) n);
			return null;
		case IF:
			// The else branch is child 2 and exists only when the count says so.
			if (truth(eval(n.getChild(0)))) run(n.getChild(1));
			else if (n.getChildCount() > 2) run(n.getChild(2));
			return null;
		case WHILE:
			while (truth(eval(n.getChild(0)))) run(n.getChild(1));
			return null;
		case DO:
			do run(n.getChild(0)); while (truth(eval(n.getChild(1))));
			return null;
		case FOR:
			// An EMPTY condition, as in for(;;), counts as true; the init and update parts go
			// through run, so they may be declarations or expressions.
			for (run(n.getChild(0)); n.getChild(1).getType() == EMPTY || truth(eval(n.getChild(1))); run(n.getChild(2))) {
				run(n.getChild(3));
			}
			return null;
		case RETURN:
			// Unwinds through run and block to call, which catches it; a bare return yields null.
			throw new Return(n.getChildCount() > 0 ? eval(n.getChild(0)) : null);
		case EMPTY:
			return null;
		default:
			return eval(n);
		}
	}

	/**
	 * Only a block with local declarations gets a frame, so declare puts them there and not in the
	 * section; the pop sits in finally so a Return or an error still leaves the stack balanced.
	 */
	private void block(Block block) {
		VarDeclList locals = block.getVarDeclList();
		if (locals != null) {
			Frame frame = new Frame();
			frame.pushing = 1;
			stack.push(frame);
		}
		try {
			if (locals != null) {
				for (VarDecl varDecl : locals) declare(varDecl);
			}
			Tree statements = block.getStatements();
			for (int i = 0; i < statements.getChildCount(); i++) run(statements.getChild(i));
		} finally {
			if (locals != null) stack.pop();
		}
	}

	/**
	 * Each name gets a fresh variable built from the shared declared type plus its own dimensions.
	 */
	private void declare(VarDecl varDecl) {
		for (VarDef varDef : varDecl.getVarDefList()) {
			UppaalType variable = create(varDecl.getVarType(), varDef.getArrayDecl());
			// The initializer runs before the name is stored, so a name in it refers to an earlier
			// binding, not to this variable.
			if (varDef.getInitializer() != null) initialize(variable, varDef.getInitializer());
			(stack.isEmpty() ? section(section) : stack.peek().variables).put(varDef.getName(), variable);
		}
	}

	/**
	 * Initializer lists map onto the elements of an array or a struct by position, in the order
	 * the map yields its values, recursing for nested lists; missing elements keep their defaults.
	 */
	private void initialize(Object variable, Tree initializer) {
		if (initializer.getType() != INITLIST) {
			assign(variable, eval(initializer));
			return;
		}
		List<Object> elements = new ArrayList<>(((Map<?, ?>) variable).values());
		for (int i = 0; i < initializer.getChildCount(); i++) initialize(elements.get(i), initializer.getChild(i));
	}

	/**
	 * An id with no scope falls back to the global declarations.
	 */
	private Scope scope() {
		Scope scope = symbolTable.getScopeRecursively(scopeId);
		return scope != null ? scope : symbolTable.globalDeclaration;
	}

	/** A typedef'd type brought to the type it names, with the dimensions it adds. */
	private DeclType resolve(DeclType type, List<Tree> sizes) {
		// The variable's own dimensions come first, then those added by each typedef level; so
		// x[5] of a type whose typedef adds [2] gets sizes [5, 2], five arrays of two.
		for (ArrayDecl dims : type.getArrayDecls()) addSizes(sizes, dims);
		if (type.getTypeId() instanceof TypeRef) {
			return resolve(scope().getTypeDef(((TypeRef) type.getTypeId()).getId()), sizes);
		}
		return type;
	}

	private static void addSizes(List<Tree> sizes, ArrayDecl dims) {
		if (dims != null) {
			for (int i = 0; i < dims.getChildCount(); i++) sizes.add(dims.getChild(i));
		}
	}

	private UppaalType create(DeclType type, ArrayDecl dims) {
		List<Tree> sizes = new ArrayList<>();
		addSizes(sizes, dims);
		boolean urgent = type.has(URGENT), broadcast = type.has(BROADCAST);
		DeclType resolved = resolve(type, sizes);
		// An urgent or broadcast qualifier on the written type or on the type it resolves to both
		// count.
		return create(resolved, sizes, 0, urgent || resolved.has(URGENT), broadcast || resolved.has(BROADCAST));
	}

	/**
	 * Builds one array level per dimension, creating each element afresh, so no two elements share
	 * a variable.
	 */
	private UppaalType create(DeclType type, List<Tree> sizes, int dim, boolean urgent, boolean broadcast) {
		if (dim < sizes.size()) {
			UppaalArray array = new UppaalArray();
			int size = size(sizes.get(dim));
			for (int i = 0; i < size; i++) array.put(i, create(type, sizes, dim + 1, urgent, broadcast));
			return array;
		}
		Tree id = type.getTypeId();
		switch (id.getType()) {
		case INT:
			// int without a range child is an unbounded Int; with one it is a BoundedInt that
			// starts at 0 moved into its range.
			if (id.getChildCount() == 0) return new Int();
			int[] range = range(type);
			return new BoundedInt(range[0], range[1]);
		case BOOL:
			return new Bool(false);
		case DOUBLE_KW:
			return new UppaalDouble(0);
		case CLOCK:
			return new Clock();
		case CHAN:
			return new Channel(nextChannelId++, urgent, broadcast);
		case STRUCT:
			UppaalStruct struct = new UppaalStruct();
			for (int i = 0; i < id.getChildCount(); i++) {
				VarDecl field = (VarDecl) id.getChild(i);
				for (VarDef varDef : field.getVarDefList()) {
					// Fields go through the two-argument create, so typedef'd field types and
					// field arrays resolve as variables do.
					struct.put(varDef.getName(), create(field.getVarType(), varDef.getArrayDecl()));
				}
			}
			return struct;
		default:
			throw new IllegalArgumentException("Unknown type: " + id.getText());
		}
	}

	/** An array size: a number, or a range typedef whose values index the array. */
	private int size(Tree n) {
		if (n.getType() == ID && symbolTable != null && scope().isTypeDef(n.getText())) {
			int[] range = range(scope().getTypeDef(n.getText()));
			return range[1] - range[0] + 1;
		}
		// Otherwise the size is an expression evaluated now, in the current section.
		return toInt(eval(n));
	}

	private int[] range(DeclType type) {
		Tree id = resolve(type, new ArrayList<>()).getTypeId();
		// Child 0 of a bounded INT node holds the two bound expressions: int[-2,3] gives {-2, 3}.
		if (id.getType() != INT || id.getChildCount() == 0) throw new IllegalArgumentException("Not a range: " + type.toStringTree());
		return new int[] { toInt(eval(id.getChild(0).getChild(0))), toInt(eval(id.getChild(0).getChild(1))) };
	}

	private Object eval(Tree n) {
		int type = n.getType();
		switch (type) {
		case NUMBER:
			return Integer.valueOf(n.getText());
		case DOUBLE:
			return Double.valueOf(n.getText());
		case TRUE:
			return true;
		case FALSE:
			return false;
		case ID:
		case INDEX:
			// A name or an index reads the variable's current value, not the variable object.
			return read(variable(n));
		case FIELD:
			Integer instance = instance(n.getChild(0));
			HashMap<String, Object> data = instance == null ? null : heap.get(instance);
			// When the left side names an instance and the right side is not one of its variables,
			// the dot is a location test.
			if (instance != null && (data == null || !data.containsKey(n.getChild(1).getText()))) {
				// P.loc: true while instance P is in the location named loc
				return currentLocations != null && currentLocations.exists(instance, n.getChild(1).getText());
			}
			return read(variable(n));
		case CALL:
			return call(n);
		case COND:
			return truth(eval(n.getChild(0))) ? eval(n.getChild(1)) : eval(n.getChild(2));
		case NEG:
			Object value = eval(n.getChild(0));
			// A Double stays a Double; anything else, a Boolean included, becomes an int.
			return value instanceof Double ? -(Double) value : (Object) (-toInt(value));
		case NOT:
			return !truth(eval(n.getChild(0)));
		case AND:
		case AND_KW:
			// Java's && and || short-circuit, so the right operand and its side effects are
			// skipped when the left decides.
			return truth(eval(n.getChild(0))) && truth(eval(n.getChild(1)));
		case OR:
		case OR_KW:
			return truth(eval(n.getChild(0))) || truth(eval(n.getChild(1)));
		case IMPLY:
			return !truth(eval(n.getChild(0))) || truth(eval(n.getChild(1)));
		case PREINC:
		case PREDEC:
		case POSTINC:
		case POSTDEC:
			// The operand must be a Scalar. Reading before and after the write lets the pre forms
			// return the new value and the post forms the old one: with x=3, x++ gives 3 and ++x
			// gives 4, and each leaves x at 4.
			Scalar counter = (Scalar) variable(n.getChild(0));
			Object old = read(counter);
			assign(counter, toInt(old) + (type == PREINC || type == POSTINC ? 1 : -1));
			return type == PREINC || type == PREDEC ? read(counter) : old;
		case ASSIGN:
		case COLONASSIGN:
			Object target = variable(n.getChild(0));
			assign(target, eval(n.getChild(1)));
			// The value is read back after the write, so the target's conversion shows: assigning
			// 5 to a bool yields true.
			return read(target);
		case PLUSASSIGN:
		case MINUSASSIGN:
		case MULASSIGN:
		case DIVASSIGN:
		case MODASSIGN:
		case ORASSIGN:
		case ANDASSIGN:
		case XORASSIGN:
		case SHLASSIGN:
		case SHRASSIGN:
			Object variable = variable(n.getChild(0));
			// The compound operator becomes its plain binary operator, applied to the current
			// value and the evaluated right side.
			assign(variable, binary(COMPOUND.get(type), read(variable), eval(n.getChild(1))));
			return read(variable);
		default:
			// Every other node is a binary operator; the left operand is evaluated first.
			return binary(type, eval(n.getChild(0)), eval(n.getChild(1)));
		}
	}

	private static final Map<Integer, Integer> COMPOUND = Map.of(PLUSASSIGN, PLUS, MINUSASSIGN, MINUS,
			MULASSIGN, STAR, DIVASSIGN, SLASH, MODASSIGN, PERCENT, ORASSIGN, BITOR, ANDASSIGN, BITAND,
			XORASSIGN, XOR, SHLASSIGN, SHL, SHRASSIGN, SHR);

	/**
	 * Comparisons go first and are made on doubles, so ints and doubles compare by value and true
	 * equals 1.
	 */
	private static Object binary(int op, Object a, Object b) {
		switch (op) {
		case LT: return number(a) < number(b);
		case LE: return number(a) <= number(b);
		case GT: return number(a) > number(b);
		case GE: return number(a) >= number(b);
		case EQ: return number(a) == number(b);
		case NEQ: return number(a) != number(b);
		}
		// Arithmetic is in double when either side is a Double: 7/2 gives 3 but 7/2.0 gives 3.5. A
		// double with %, a bitwise operator or a shift reaches the throw.
		if (a instanceof Double || b instanceof Double) {
			double x = number(a), y = number(b);
			switch (op) {
			case PLUS: return x + y;
			case MINUS: return x - y;
			case STAR: return x * y;
			case SLASH: return x / y;
			}
		} else {
			// Int arithmetic follows Java, wrapping on overflow and throwing ArithmeticException
			// on division or remainder by zero.
			int x = toInt(a), y = toInt(b);
			switch (op) {
			case PLUS: return x + y;
			case MINUS: return x - y;
			case STAR: return x * y;
			case SLASH: return x / y;
			case PERCENT: return x % y;
			case BITAND: return x & y;
			case BITOR: return x | y;
			case XOR: return x ^ y;
			case SHL: return x << y;
			case SHR: return x >> y;
			}
		}
		throw new IllegalArgumentException("Unknown operator: " + tokenNames[op]);
	}

	/** The variable object that a name, an index or a field denotes. */
	private Object variable(Tree n) {
		switch (n.getType()) {
		case ID:
			return lookup(n.getText());
		case INDEX:
			Object array = variable(n.getChild(0));
			int index = toInt(eval(n.getChild(1)));
			// A missing key covers a negative index, one past the end, and an indexed value that
			// is not an array.
			if (!(array instanceof UppaalArray) || !((UppaalArray) array).containsKey(index)) {
				throw new IndexOutOfBoundsException("Index " + index + " out of range: " + n.toStringTree());
			}
			return ((UppaalArray) array).get(index);
		case FIELD:
			Integer instance = instance(n.getChild(0));
			// An instance name leads to that instance's section map; any other left side must be a
			// struct variable.
			Object owner = instance != null ? heap.get(instance) : variable(n.getChild(0));
			Object field = owner instanceof Map ? ((Map<?, ?>) owner).get(n.getChild(1).getText()) : null;
			if (field == null) throw new IllegalArgumentException("Unknown field: " + n.toStringTree());
			return field;
		default:
			throw new IllegalArgumentException("Not a variable: " + n.toStringTree());
		}
	}

	private Object lookup(String name) {
		int frame = stack.findFrame(name);
		// Frames above the boundary hide section names; frames of callers are skipped.
		if (frame > boundary) return stack.get(frame).variables.get(name);
		HashMap<String, Object> own = heap.get(section);
		// The running section hides the outer sections.
		if (own != null && own.containsKey(name)) return own.get(name);
		for (int outer : OUTER_SECTIONS) {
			HashMap<String, Object> data = heap.get(outer);
			if (data != null && data.containsKey(name)) return data.get(name);
		}
		throw new IllegalArgumentException("Unknown name: " + name);
	}

	/** The number of the instance that a plain name names, or null. */
	private Integer instance(Tree n) {
		// Only a bare name can name an instance.
		if (n.getType() != ID || instanceNames == null) return null;
		for (Map.Entry<Integer, String> entry : instanceNames.entrySet()) {
			if (entry.getValue().equals(n.getText())) return entry.getKey();
		}
		return null;
	}

	private Object call(Tree n) {
		String name = n.getChild(0).getText();
		Function function = function(name);
		TaskGraph body = taskGraphs == null ? null : taskGraphs.get(function.getScopeId());
		if (body == null) throw new IllegalArgumentException("Unknown function: " + name);
		Frame frame = new Frame();
		// returnSF is the caller's top frame index; set as the boundary, it hides every frame up
		// to and including the caller's.
		frame.returnTask = currentTask;
		frame.returnSF = stack.size() - 1;
		Tree arguments = n.getChild(1);
		int i = 0;
		for (Param param : function.getParameters()) {
			// Arguments are evaluated before the frame is pushed, so they see the caller's locals
			// and scope.
			frame.variables.put(param.getName(), argument(param, arguments.getChild(i++)));
		}
		int callerBoundary = boundary, callerScope = scopeId, callerSection = section;
		stack.push(frame);
		boundary = frame.returnSF;
		scopeId = function.getScopeId();
		// A template function keeps the caller's section, the instance that called it; any other
		// runs with section 0, so its names reach the globals first.
		if (!inTemplate(function)) section = 0;
		try {
			// Running off the end of the body returns null.
			for (TaskGraph.Expression task = body.getFirst(); task != null; task = task.next) run(task.node);
			return null;
		} catch (Return r) {
			return r.value;
		} finally {
			// Truncating to the caller's size also drops any block frames the body left above its
			// own frame.
			stack.setSize(frame.returnSF + 1);
			boundary = callerBoundary;
			scopeId = callerScope;
			section = callerSection;
			currentTask = frame.returnTask;
		}
	}

	/** A function of a template sees the instance's names; any other sees the globals first. */
	private static boolean inTemplate(Function function) {
		// Walks up the syntax tree from the function node.
		for (Tree t = function; t != null; t = t.getParent()) {
			if (t instanceof Template) return true;
		}
		return false;
	}

	private Object argument(Param param, Tree argument) {
		// A reference parameter shares the caller's variable, so writes through it change the
		// argument.
		if (param.isReference()) return variable(argument);
		// A value parameter gets a fresh variable of its type, so conversion and range checks
		// apply on entry: 7 for an int[0,5] parameter throws ArithmeticException.
		UppaalType value = create(param.getParamType(), param.getArrayDecl());
		assign(value, eval(argument));
		return value;
	}

	private Function function(String name) {
		if (symbolTable != null) {
			// Scopes are searched from the current one outward, so an inner function hides an
			// outer one of the same name.
			for (Scope scope = scope(); scope != null; scope = scope.getParent()) {
				for (Iterator<Map.Entry<String, Object>> it = scope.declIterator(); it.hasNext();) {
					Map.Entry<String, Object> decl = it.next();
					if (decl.getKey().equals(name) && decl.getValue() instanceof Function) return (Function) decl.getValue();
				}
			}
		}
		throw new IllegalArgumentException("Unknown function: " + name);
	}

	private static Object read(Object variable) {
		// A Bool reads as a Boolean, another scalar as its Number, and an array or a struct as
		// itself.
		if (variable instanceof Bool) return ((Bool) variable).isTrue();
		return variable instanceof Scalar ? ((Scalar) variable).getValue() : variable;
	}

	@SuppressWarnings("unchecked")
	private void assign(Object variable, Object value) {
		if (variable instanceof Scalar) {
			// The old value is logged before set, so the undo in interpret can restore it.
			if (undo != null) undo.add(new Object[] { variable, ((Scalar) variable).getValue() });
			((Scalar) variable).set(value);
		} else if (variable instanceof Map && value instanceof Map) {
			// Arrays and structs are assigned element by element over the target's keys, each
			// source element read first.
			for (Map.Entry<Object, Object> entry : ((Map<Object, Object>) variable).entrySet()) {
				assign(entry.getValue(), read(((Map<Object, Object>) value).get(entry.getKey())));
			}
		} else {
			throw new IllegalArgumentException("Cannot assign " + value);
		}
	}

	public static boolean truth(Object value) {
		// A number is true when non-zero after truncation to int, so 0.5 counts as false.
		return value instanceof Boolean ? (Boolean) value : toInt(value) != 0;
	}

	private static double number(Object value) {
		// Booleans become 1 or 0 through toInt.
		return value instanceof Double ? (Double) value : toInt(value);
	}
}
