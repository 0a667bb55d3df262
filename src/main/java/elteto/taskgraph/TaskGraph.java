package elteto.taskgraph;

import java.util.List;

import org.antlr.runtime.tree.Tree;

/**
 * The compiled form of an expression, a statement list or a declaration list: a chain of tasks,
 * each one node of the model to evaluate, run or declare in the scope it stands in.
 */
public class TaskGraph {

	/** One task; next is the task that runs after it. */
	public static class Expression {
		final Tree node;
		final int scopeId;
		Expression next;

		Expression(Tree node, int scopeId) {
			this.node = node;
			this.scopeId = scopeId;
		}
	}

	private Expression first;

	public TaskGraph(int scopeId, List<? extends Tree> nodes) {
		Expression last = null;
		for (Tree node : nodes) {
			Expression task = new Expression(node, scopeId);
			if (last == null) first = task;
			else last.next = task;
			last = task;
		}
	}

	Expression getFirst() {
		return first;
	}

	/**
	 * A leads-to property E1 --> E2: left is E1, right is E2 and the time task the condition that
	 * must hold until E2 does.
	 */
	public static class LIVENESS extends TaskGraph {
		private final TaskGraph left, right, timeTask;

		public LIVENESS(TaskGraph left, TaskGraph right, TaskGraph timeTask) {
			super(0, List.of());
			this.left = left;
			this.right = right;
			this.timeTask = timeTask;
		}

		public TaskGraph getLeft() {
			return left;
		}

		public TaskGraph getRight() {
			return right;
		}

		public TaskGraph getTimeTask() {
			return timeTask;
		}
	}
}
