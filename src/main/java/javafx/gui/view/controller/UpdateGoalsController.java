/*
 * Backs the goal editing dialog for the goals tree it is given. Selecting a tree item fills the
 * form and rewires the add, edit, remove, save and cancel handlers against that item's
 * RemoteGoalManager. The left buttons (add, edit, remove) choose an action, and the right buttons
 * (save and cancel) commit or drop it. Each change is sent to the manager, and the goal model is
 * then requested again. setRootGoal must run before setGoalsTreeView, since the selection listener
 * compares items against the tree's root.
 */
package javafx.gui.view.controller;

import elteto.goalmanagement.Goal;
import elteto.goalmanagement.mape.k.ModelRepository;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;
import javafx.scene.layout.AnchorPane;
import javafx.stage.Stage;
import javafx.gui.utility.GoalTreeItem;
import javafx.gui.utility.RemoteGoalManager;

/**
 * This is a controller class for UpdateGoalsDialog in which user manages
 * the goals of a connected device
 *
 */

public class UpdateGoalsController implements Initializable {

    @FXML
    TextField titleTextField;

    @FXML
    TextArea expressionTextArea;

    @FXML
    ChoiceBox<String> modelChoiceBox;

    @FXML
    AnchorPane goalsPane;

    @FXML
    Button saveButton;

    @FXML
    Button cancelButton;

    @FXML
    Button addButton;

    @FXML
    Button editButton;

    @FXML
    Button removeButton;

    @FXML
    TreeView<Goal> goalsTreeView;


    /**
     * Holds "add" or "edit", set by a goal item's add or edit button and read by its save button.
     * It starts empty, so save does nothing for a goal until one of them is clicked. It is never
     * reset, so it carries over to later selections.
     */
    String action = "";

    @Override
    public void initialize(URL location, ResourceBundle resources) {

    }

    /**
     * The stage is accepted but not stored, so this controller keeps no reference to its dialog
     * window.
     */
    public void setStage(Stage stage) {

    }


    /**
     * The given item is used as the root directly, so device items that the caller adds to it or
     * removes from it show up here. The root is hidden, so each device appears as a top-level
     * entry.
     */
    public void setRootGoal(TreeItem<Goal> rootItem) {
        goalsTreeView.setRoot(rootItem);
        goalsTreeView.setShowRoot(false);
    }


    /**
     * Registers one selection listener for the dialog's lifetime. Each new selection replaces the
     * button handlers installed for the previous one, so only the latest item's manager and goal
     * receive actions.
     */
    public void setGoalsTreeView() {

        goalsTreeView.getSelectionModel()
                .selectedItemProperty()
                .addListener(new ChangeListener<TreeItem<Goal>>() {
                    @Override
                    public void changed(ObservableValue<? extends TreeItem<Goal>> observable, TreeItem<Goal> old_val, TreeItem<Goal> new_val) {

                        // Get the selected tree item
                        GoalTreeItem selectedItem = (GoalTreeItem)
                                observable.getValue();

                        // If the selected item is not root
                        if (selectedItem != null && !goalsTreeView.getRoot()
                                .equals(selectedItem)) {

                            // Get selected goal
                            Goal selectedGoal = selectedItem.getValue();

                            // Get the connected goal manager for selected item
                            RemoteGoalManager goalManager =
                                    selectedItem.getGoalManager();

                            // For a goal item, the repository handler is installed before the
                            // request is sent. It runs later through Platform.runLater, so the
                            // title, expression and model key set below are already in place when
                            // the key list arrives.
                            if (!selectedItem.isDevice()) {
                                // Add handler to show the model repository
                                goalManager.modelRepositoryHandler = object -> Platform.runLater(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The choice box is cleared before refilling, so keys from
                                        // a previously selected goal's manager do not linger. The
                                        // key shown is kept, as clearing drops it.
                                        String modelKey = modelChoiceBox.getValue();
                                        modelChoiceBox.getItems()
                                                .clear();
                                        modelChoiceBox.getItems()
                                                .addAll(((ModelRepository)
                                                        object).keySet());
                                        modelChoiceBox.setValue(modelKey);
                                    }
                                });

                                // Get the model repository
                                goalManager.getModelRepository();

                                // Assign values
                                titleTextField.setText(selectedGoal.getTitle());
                                expressionTextArea.setText(selectedGoal.getExpression());
                                // The goal's own model key is shown at once, before the repository
                                // keys have arrived.
                                modelChoiceBox.setValue(selectedGoal.getModelKey());
                            }

                            // If a device is clicked enable add button only
                            if (selectedItem.isDevice()) {
                                // A device node has no goal of its own to edit or remove, so only
                                // add is offered.
                                addButton.setDisable(false);
                                editButton.setDisable(true);
                                removeButton.setDisable(true);

                                // Set action
                                addButton.setOnAction(event -> {

                                    // Disable the left buttons
                                    setLeftButtonsDisable(true);
                                    // Enable the right buttons
                                    setRightButtonsDisable(false);

                                });

                                // Set action
                                saveButton.setOnAction(event -> {

                                    // Add handler for new goal
                                    goalManager.newGoalHandler = (object) -> {
                                        // The manager supplies a blank goal through this handler.
                                        // The form fields are read when the goal arrives, not when
                                        // save was clicked, so edits made in between are included.
                                        Goal newGoal = (Goal) object;

                                        // Assign values
                                        newGoal.setTitle(titleTextField.getText());
                                        newGoal.setExpression(expressionTextArea.getText());
                                        newGoal.setModelKey(modelChoiceBox.getValue());

                                        try {
                                            // The new goal is attached directly under the device.
                                            // If this throws, the stack trace is printed and the
                                            // goal model is still requested.
                                            goalManager.addRootGoal(newGoal);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                        // Show the updated goal model
                                        goalManager.getGoalModel();

                                    };

                                    // Create a new goal
                                    goalManager.getNewGoal();

                                    // Save and cancel are disabled as soon as the request is sent,
                                    // before the new goal arrives.
                                    setRightButtonsDisable(true);

                                });
                            }

                            // If a subgoal is clicked enable the left buttons
                            else {
                                // A goal node can have children added, or be edited or removed, so
                                // all three left buttons are enabled.
                                setLeftButtonsDisable(false);

                                // If remove button is clicked
                                removeButton.setOnAction(event -> {

                                    // If parent is a device
                                    if (((GoalTreeItem)
                                            selectedItem.getParent())
                                            .isDevice())
                                        goalManager.deleteGoalWithID(selectedGoal.getId());

                                    else {
                                        // A nested goal is deleted by the pair of parent id and
                                        // child id, while a goal directly under a device is
                                        // deleted by its own id alone.
                                        Goal parentGoal = selectedItem.getParent()
                                                .getValue();
                                        goalManager.deleteGoal(parentGoal.getId(), selectedGoal.getId());
                                    }
                                    // The model is requested again so the tree can reflect the
                                    // deletion.
                                    goalManager.getGoalModel();
                                    // The selected goal has been deleted, so add, edit and remove
                                    // stay off until another item is selected.
                                    setLeftButtonsDisable(true);
                                });

                                // If edit button is clicked
                                editButton.setOnAction(event -> {
                                    setRightButtonsDisable(false);
                                    setLeftButtonsDisable(true);
                                    action = "edit";
                                });

                                // If add button is clicked
                                addButton.setOnAction(event -> {
                                    setRightButtonsDisable(false);
                                    setLeftButtonsDisable(true);
                                    action = "add";
                                });

                                // Save button is clicked
                                saveButton.setOnAction(event -> {

                                    // If edit button was clicked
                                    if (action.equals("edit")) {
                                        // The goal object held by the tree item is changed in
                                        // place before it is sent with updateGoal. The item's
                                        // value therefore changes locally even before the
                                        // refreshed model arrives.
                                        Goal goal = selectedGoal;
                                        goal.setTitle(titleTextField.getText());
                                        goal.setExpression(expressionTextArea.getText());
                                        goal.setModelKey(modelChoiceBox.getValue());
                                        goalManager.updateGoal(goal);
                                        goalManager.getGoalModel();
                                    }

                                    // If add button was clicked
                                    else if (action.equals("add")) {
                                        // The new goal becomes a child of the selected goal,
                                        // identified by its id.
                                        goalManager.newGoalHandler = object -> {

                                            Goal newGoal = (Goal) object;

                                            newGoal.setTitle(titleTextField.getText());
                                            newGoal.setExpression(expressionTextArea.getText());
                                            newGoal.setModelKey(modelChoiceBox.getValue());

                                            goalManager.addGoal(selectedGoal.getId(), newGoal);
                                            goalManager.getGoalModel();
                                        };
                                        goalManager.getNewGoal();

                                        // Disables Save and Cancel, so the goal is added only once.
                                        setRightButtonsDisable(true);
                                    }
                                });

                                // Save and cancel start disabled and are enabled only after add or
                                // edit is clicked.
                                setRightButtonsDisable(true);
                            }

                            // Set action
                            cancelButton.setOnAction(event -> {
                                // Cancel only disables save and cancel. The fields keep their
                                // edited text, and the left buttons stay disabled until the
                                // selection changes.
                                setRightButtonsDisable(true);
                            });
                        }
                        // Otherwise disable all buttons
                        else {
                            // This branch runs when the selection becomes null or the root is
                            // selected.
                            clearFields();
                            setLeftButtonsDisable(true);
                            setRightButtonsDisable(true);
                        }
                    }
                });
    }

    /**
     * The model key choices are cleared too, so they come back only after the next repository
     * response.
     */
    final void clearFields() {
        titleTextField.clear();
        expressionTextArea.clear();
        modelChoiceBox.getItems()
                .clear();
    }

    /**
     * Toggles the action buttons (add, edit, remove) together.
     */
    final void setLeftButtonsDisable(boolean value) {
        addButton.setDisable(value);
        editButton.setDisable(value);
        removeButton.setDisable(value);
    }

    /**
     * Toggles the commit buttons (save, cancel) together.
     */
    final void setRightButtonsDisable(boolean value) {

        saveButton.setDisable(value);
        cancelButton.setDisable(value);
    }
}
