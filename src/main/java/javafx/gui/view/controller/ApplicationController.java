package javafx.gui.view.controller;

import elteto.goalmanagement.Goal;
import elteto.goalmanagement.mape.k.GoalModel;

import java.net.URL;
import java.util.List;
import java.util.Optional;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.geometry.Insets;
import javafx.gui.MainApplication;
import javafx.gui.utility.DialogResult;
import javafx.gui.utility.GoalTreeItem;
import javafx.gui.utility.RemoteGoalManager;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonBar;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Dialog;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.TextField;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.GridPane;
import javafx.stage.Stage;

/**
 * This is the main controller class of the application. It is responsible for
 * controlling the different views of the application.
 *
 */

public class ApplicationController implements Initializable {

    /**
     * Also used as the owner of every dialog opened here, so it must be set before any of those
     * buttons is pressed.
     */
    private Stage stage;

    @FXML
    ListView<AnchorPane> deviceListView;

    @FXML
    Button connectButton;

    @FXML
    Button updateGoalsButton;

    @FXML
    Button updateModelsButton;

    @FXML
    TreeView<Goal> goalsTreeView;

    /**
     * Hidden root whose children are the top-level goal items of the devices that have connected
     * at least once.
     */
    TreeItem<Goal> rootItem = new TreeItem<Goal>();

    private ObservableList<AnchorPane> devices =
            FXCollections.observableArrayList();

    @Override
    public void initialize(URL location, ResourceBundle resources) {

        // The root is hidden so that each device's own item shows at the top level of the tree.
        goalsTreeView.setRoot(rootItem);
        goalsTreeView.setShowRoot(false);

        initializeButtons();

    }

    /**
     * Set the stage of the controller
     *
     * @param stage the stage of controller
     */
    public void setStage(Stage stage) {
        this.stage = stage;
    }

    /**
     * Adds "Device 0" and "Device 1", both at localhost:9000, appended to the end of the list.
     */
    public void createFakeDevice() {
        for (int i = 0; i < 2; i++)
            addDevice("Device " + i, "localhost:9000", -1, -1);
    }

    private void initializeButtons() {

        connectButton.setOnAction(event -> {
            // Prefills "localhost:" so that only the port has to be typed.
            DialogResult result =
                    createDeviceDialog("Add Device", "Device", "localhost:");

            if (result.isOK()) {
                List<String> values = result.getValues();
                // DialogResult values are in the order the dialog adds them: name first, then URL.
                addDevice(values.get(0), values.get(1), -1, -1);
            }

        });

        updateGoalsButton.setOnAction(event -> {
            try {
                FXMLLoader loader = new FXMLLoader();
                loader.setLocation(
                        MainApplication.class.getResource("view/UpdateGoalsDialog.fxml"));
                AnchorPane pane = loader.load();
                Stage dialogStage = new Stage();
                dialogStage.setTitle("Update Goals");
                UpdateGoalsController controller =
                        loader.<UpdateGoalsController>getController();
                controller.setStage(dialogStage);
                // Passes the same rootItem reference, so the dialog's tree holds the same goal
                // items as the main tree.
                controller.setRootGoal(rootItem);
                // Must follow setRootGoal, because the selection listener compares against
                // goalsTreeView.getRoot().
                controller.setGoalsTreeView();
                Scene dialogScene = new Scene(pane);
                dialogScene.getStylesheets()
                        .add(MainApplication.class.getResource("view/" +
                                "application.css")
                                .toExternalForm());
                // initOwner has to be called before the stage is shown, or JavaFX throws.
                dialogStage.initOwner(stage);
                dialogStage.setScene(dialogScene);
                dialogStage.show();
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        });

        updateModelsButton.setOnAction(event -> {

            try {
                FXMLLoader loader = new FXMLLoader();
                loader.setLocation(MainApplication.class.getResource(
                        "view/UpdateModelsDialog.fxml"));
                AnchorPane pane = loader.load();
                Stage dialogStage = new Stage();
                dialogStage.setTitle("Model Updation Manager");
                UpdateModelsController controller =
                        loader.<UpdateModelsController>getController();
                controller.setStage(dialogStage);
                controller.setDevices(devices);
                Scene dialogScene = new Scene(pane);
                dialogScene.getStylesheets()
                        .add(MainApplication.class.getResource(
                                "view/application.css").toExternalForm());
                dialogStage.initOwner(stage);
                dialogStage.setScene(dialogScene);
                dialogStage.show();
            } catch (Exception exception) {
                exception.printStackTrace();
            }

        });
    }

    private DialogResult createDeviceDialog(String title, String name,
                                            String url) {
        Dialog<DialogResult> dialog = new Dialog<>();
        dialog.setTitle(title);

        ButtonType okButtonType =
                new ButtonType("OK", ButtonBar.ButtonData.OK_DONE);

        // OK is the only button type, so the converter below sees either okButtonType or a close
        // with no OK.
        dialog.getDialogPane().getButtonTypes().setAll(okButtonType);

        GridPane grid = new GridPane();
        grid.setHgap(10);
        grid.setVgap(10);
        grid.setPadding(new Insets(20, 40, 10, 20));

        TextField nameField = new TextField();

        nameField.setText(name);

        TextField urlField = new TextField();
        urlField.setText(url);

        grid.add(new Label("Name: "), 0, 0);
        grid.add(nameField, 1, 0);
        grid.add(new Label("URL: "), 0, 1);
        grid.add(urlField, 1, 1);

        dialog.getDialogPane().setContent(grid);

        // Deferred because showAndWait has not yet shown the dialog; the focus request runs once
        // the dialog's event loop picks it up.
        Platform.runLater(() -> nameField.requestFocus());

        dialog.setResultConverter(dialogButton -> {

            // A result that is not set OK carries no values, so callers must check isOK() before
            // reading them.
            DialogResult result = new DialogResult();

            if (dialogButton == okButtonType) {
                result.setOK();
                result.addValues(nameField.getText(), urlField.getText());
            }

            return result;
        });

        // Blocks until the dialog closes, running a nested event loop on the JavaFX thread.
        Optional<DialogResult> results = dialog.showAndWait();

        return results.get();


    }

    /**
     * Adds new connected device with a specific name and URL to the
     * application views
     *
     * @param name the name
     * @param url  the URL
     * @param deviceIndex Device index
     * @param itemIndex index of the item in the device list view
     */
    public void addDevice(String name, String url, int deviceIndex,
                          int itemIndex) {

        // Create a new pane for new device
        AnchorPane itemPane = new AnchorPane();

        // Create goal manager for new device
        RemoteGoalManager goalManager = new RemoteGoalManager(name,url);

        // The device's top-level tree item, titled with the device name; it enters the tree only
        // after a successful connect.
        GoalTreeItem rootGoalItem =
                new GoalTreeItem(goalManager, new Goal(name, ""),
                        true);

        // Add a handler that rebuilds the device's goals when its goal model arrives
        goalManager.goalModelHandler = object -> {

            GoalModel gm = (GoalModel) object;


            // Changes to the tree are posted with Platform.runLater so they run on the JavaFX
            // application thread, whichever thread calls this handler.
            synchronized (rootItem) {
                Platform.runLater(new Runnable() {
                    @Override
                    public void run() {
                        // Clears the device's children first, so each goal model received replaces
                        // the previous goals instead of adding to them.
                        rootGoalItem.getChildren()
                                .clear();
                        gm.getGoals()
                                .forEach(goal -> rootGoalItem.getChildren()
                                        .add(new GoalTreeItem(goalManager, goal)));
                    }
                });
            }
        };

        // Create a new pane for new device
        AnchorPane devicePane = new AnchorPane();

        // Set Goal Manager for the new pane
        devicePane.setUserData(goalManager);

        Label label = new Label(name);
        devicePane.getChildren()
                .add(label);

        // Create a new label for device name
        Label nameLabel = new Label();
        nameLabel.setLayoutY(5);
        nameLabel.setText(name);

        // Create a new label for device url
        Label urlLabel = new Label();
        urlLabel.setLayoutY(5);
        urlLabel.setText(url);

        // Create an edit button for device
        Button editButton = new Button();

        // Set preferred width and height
        editButton.setPrefWidth(32);
        editButton.setPrefHeight(32);
        // These ids are the hooks for the stylesheet and for lookups.
        editButton.setId("editDeviceButton");

        // Set action
        editButton.setOnAction(event -> {

            // Open an edit dialog
            DialogResult result = createDeviceDialog("Edit Device",
                    nameLabel.getText(), urlLabel.getText());

            // If clicked on OK button
            if (result.isOK()) {
                // Values come back in the order name, URL.
                List<String> values = result.getValues();
                String newName = values.get(0);
                String newUrl = values.get(1);

                // Change name label
                nameLabel.setText(newName);

                rootGoalItem.getValue().setTitle(newName);

                label.setText(newName);

                // If URL of device has changed
                if (!urlLabel.getText()
                        .equals(newUrl)) {
                    // Positions are read before removal so the rebuilt device goes back into the
                    // same slots. A device that never connected is not in devices, so its index is
                    // -1 and the rebuilt one is appended.
                    int tempDeviceIndex = devices.indexOf(devicePane);
                    int tempItemIndex =
                            deviceListView.getItems()
                                    .indexOf(itemPane);

                    // Delete the device
                    deviceListView.getItems()
                            .remove(itemPane);
                    devices.remove(devicePane);
                    rootItem.getChildren()
                            .remove(rootGoalItem);

                    // Add the edited device
                    addDevice(newName, newUrl, tempDeviceIndex, tempItemIndex);
                }
            }
        });

        // Create a delete button for device
        Button deleteButton = new Button();
        // Set preferred width and height for it
        deleteButton.setPrefWidth(32);
        deleteButton.setPrefHeight(32);
        deleteButton.setId("deleteButton");

        //Set action for delete button
        deleteButton.setOnAction(event -> {

            // Show a warning alert
            Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
            alert.setTitle("Warning");
            alert.setHeaderText(null);
            alert.setContentText("Are you sure you want to delete this " +
                    "connection?");
            Optional<ButtonType> result = alert.showAndWait();

            // If click on OK
            if (result.get() == ButtonType.OK) {
                deviceListView.getItems()
                        .remove(itemPane);
                devices.remove(devicePane);
                rootItem.getChildren()
                        .remove(rootGoalItem);
            } else
                alert.close();
        });

        // Create a new view button
        Button viewButton = new Button();
        // Disable it at the beginning
        viewButton.setDisable(true);
        // Set preferred width and height for it
        viewButton.setPrefWidth(32);
        viewButton.setPrefHeight(32);
        viewButton.setId("viewButton");

        // Set action for button
        viewButton.setOnAction(event -> {
            try {
                // Open a dialog for viewing the device
                FXMLLoader loader = new FXMLLoader();
                loader.setLocation(
                        MainApplication.class.getResource("view/ViewDeviceDialog.fxml"));
                AnchorPane pane = loader.load();

                Stage dialogStage = new Stage();

                ViewDeviceController controller =
                        loader.<ViewDeviceController>getController();
                controller.setStage(dialogStage);
                controller.setGoalManager(goalManager);
                controller.setModel();
                Scene dialogScene = new Scene(pane);
                dialogScene.getStylesheets()
                        .add(MainApplication.class.getResource("view" +
                                "/application.css").toExternalForm());
                dialogStage.initOwner(stage);
                dialogStage.setScene(dialogScene);
                dialogStage.show();
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        });

        // Set a button for device
        Button refreshButton = new Button();
        // Set preferred width and height for it
        refreshButton.setPrefWidth(32);
        refreshButton.setPrefHeight(32);
        refreshButton.setId("refreshButton");

        // Set action for button
        refreshButton.setOnAction(event -> {

            // Try to connect to the device
            boolean connected = goalManager.connect();

            // If we were able to connect
            if (connected) {

                // Add the rootGoal to the TreeView
                if (!rootItem.getChildren()
                        .contains(rootGoalItem))
                    rootItem.getChildren()
                            .add(rootGoalItem);

                // Add the new pane to the list of panes
                if (!devices.contains(devicePane)) {
                    // deviceIndex -1 means append; any other value restores the position held
                    // before an edit.
                    if (deviceIndex != -1)
                        devices.add(deviceIndex, devicePane);
                    else
                        devices.add(devicePane);
                }

                // Viewing needs a live connection, so the button is enabled only here and disabled
                // again on failure.
                viewButton.setDisable(false);

            }

            // If we were unable to connect
            else {

                // Show a warning alert
                Alert alert = new Alert(Alert.AlertType.WARNING);
                alert.setTitle("Warning Dialog");
                alert.setHeaderText(null);
                alert.setContentText(
                        "Unable to connect: \"" + nameLabel.getText() + "\" " +
                                "at URL: \"" + urlLabel.getText() + "\"");
                alert.showAndWait();

                // Disable the button
                viewButton.setDisable(true);
            }
        });

        AnchorPane.setLeftAnchor(refreshButton, 10.0);
        AnchorPane.setLeftAnchor(nameLabel, 60.0);
        AnchorPane.setLeftAnchor(urlLabel, 180.0);
        // The buttons are 32 wide and their right anchors are 40 apart, e.g. 10 + 32 = 42 leaves
        // an 8 pixel gap before the next one at 50.
        AnchorPane.setRightAnchor(editButton, 90.0);
        AnchorPane.setRightAnchor(deleteButton, 50.0);
        AnchorPane.setRightAnchor(viewButton, 10.0);

        itemPane.getChildren()
                .setAll(refreshButton, nameLabel, urlLabel, editButton,
                        deleteButton, viewButton);

        // itemIndex -1 means append; any other value restores the position held before an edit.
        if (itemIndex != -1)
            deviceListView.getItems()
                    .add(itemIndex, itemPane);
        else
            deviceListView.getItems()
                    .add(itemPane);
    }


}
