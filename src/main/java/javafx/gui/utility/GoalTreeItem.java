/*
 * Tree item that wraps a Goal and builds its subtree lazily. The first getChildren call turns each
 * sub-goal into a child item that shares this item's goal manager and shows a green or red circle
 * depending on the goal's status. The isLeaf result is computed once and then cached. Device items
 * are never leaves, while other items are leaves when their goal has no sub-goals.
 */
package javafx.gui.utility;

import elteto.goalmanagement.Goal;

import java.util.List;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.Node;
import javafx.scene.control.TreeItem;
import javafx.scene.paint.Color;
import javafx.scene.shape.Circle;

public class GoalTreeItem extends TreeItem<Goal> {
	private RemoteGoalManager goalManager;
	private boolean isDevice = false;
	private boolean isLeaf;

	public GoalTreeItem() {
		super();
	}

	/**
	 * Used for device rows, which get no status circle.
	 */
	public GoalTreeItem(RemoteGoalManager goalManager, Goal goal, boolean isDevice) {
		super(goal);
		this.goalManager = goalManager;
		this.isDevice = isDevice;
		setExpanded(true);
	}

	public GoalTreeItem(RemoteGoalManager goalManager, Goal goal) {
		super(goal);
		Circle circle = null;
		boolean status = goal.isStatus();
		// Each circle has a radius of 8: a goal whose status is true gets dark green, and any
		// other goal gets dark red.
		if (status) {
			circle = new Circle(8, Color.DARKGREEN);
		} else {
			circle = new Circle(8, Color.DARKRED);
		}
		setGraphic(circle);
		this.goalManager = goalManager;
		setExpanded(true);
	}

	public GoalTreeItem(Goal goal, Node graphic) {
		super(goal, graphic);
	}


	public void setGoalManager(RemoteGoalManager goalManager) {
		this.goalManager = goalManager;
	}

	public RemoteGoalManager getGoalManager() {
		return goalManager;
	}

	public boolean isDevice() {
		return isDevice;
	}

	private boolean isFirstTimeChildren = true;
	private boolean isFirstTimeLeaf = true;

	@Override
	public ObservableList<TreeItem<Goal>> getChildren() {
		// Children are built only on the first call, so sub-goals added to the Goal afterwards
		// never appear under this item.
		if (isFirstTimeChildren) {
			isFirstTimeChildren = false;

			// First getChildren() call, so we actually go off and
			// determine the children of the Goal contained in this TreeItem.
			super.getChildren().setAll(buildChildren());
		}
		return super.getChildren();
	}

	public boolean isLeaf() {
		if (isFirstTimeLeaf) {
			// Device items skip reading the goal, so they report non-leaf even if their value is
			// null.
			if (isDevice) {
				isFirstTimeLeaf = false;
				isLeaf = false;
			} else {
				isFirstTimeLeaf = false;
				Goal goal = getValue();
				isLeaf = goal.getSubGoals().isEmpty();
			}
		}
		return isLeaf;
	}

	private ObservableList<TreeItem<Goal>> buildChildren() {
		Goal goal = getValue();
		// A null goal, or one with no sub-goals, yields an empty list.
		if (goal != null && !goal.getSubGoals().isEmpty()) {
			List<Goal> subGoals = goal.getSubGoals();
			if (!subGoals.isEmpty()) {
				ObservableList<TreeItem<Goal>> children = FXCollections.observableArrayList();

				for (Goal subGoal : subGoals) {
					children.add(new GoalTreeItem(getGoalManager(), subGoal));
				}

				return children;
			}
		}

		return FXCollections.emptyObservableList();
	}

}
