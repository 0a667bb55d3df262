/*
 * Controller of the window that watches one device. The caller sets the goal manager and stage,
 * then calls setModel, which starts a chain of replies: repository, active model key, template
 * tabs, then live data and transitions. The helper runnables that handle those replies read and
 * write this controller's fields. createNode turns a nested data map into a tree, and the
 * environment tree's context menu opens a variable editor with the current envData.
 */
package javafx.gui.view.controller;

import elteto.goalmanagement.mape.k.ModelRepository;

import com.google.gson.internal.LinkedTreeMap;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.embed.swing.SwingNode;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.gui.MainApplication;
import javafx.gui.utility.RemoteGoalManager;
import javafx.scene.Scene;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TabPane;
import javafx.scene.control.TextField;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;
import javafx.scene.layout.AnchorPane;
import javafx.stage.Stage;

public class ViewDeviceController implements Initializable {

    @FXML
    TreeView<String> globalsTreeView;
    @FXML
    TreeView<String> envTreeView;
    @FXML
    TabPane templatesTabPane;
    @FXML
    TextField filterTextField;
    @FXML
    AnchorPane modelPane;
    /**
     * Filled by ModelRepositoryReceiver; maps model keys to model text.
     */
    ModelRepository modelRepository;
    Stage stage;
    /**
     * Key of the model being shown, also used as the window title.
     */
    String activeModel;
    RemoteGoalManager goalManager;
    /**
     * Tree roots by template id, filled by TemplatesUpdater and read by DataUpdater.
     */
    Map<Integer, TreeItem<String>> rootItems = new HashMap<>();
    /**
     * Environment variable values by name, truncated to int; DataUpdater replaces the whole map on
     * each environment message.
     */
    HashMap<String, Integer> envData = new HashMap<>();

    @Override
    public void initialize(URL location, ResourceBundle resources) {
    }

    /**
     * Needs goalManager, so setGoalManager must be called first; the SwingNode is made here so
     * each later reply draws into the same node.
     */
    public void setModel() {
        SwingNode swingNode = new SwingNode();
        AnchorPane.setLeftAnchor(swingNode, 0.0);
        AnchorPane.setRightAnchor(swingNode, 0.0);
        AnchorPane.setTopAnchor(swingNode, 0.0);
        AnchorPane.setBottomAnchor(swingNode, 0.0);
        modelPane.getChildren().add(swingNode);
        goalManager.modelRepositoryHandler = (object) -> Platform.runLater(new ModelRepositoryReceiver(this, object, swingNode));
        goalManager.getModelRepository();
    }

    /**
     * Queues TemplatesUpdater on the JavaFX thread, so this can be called from a thread other than
     * the JavaFX one.
     */
    final void setTemplates(HashMap<Integer, String> instances) {

        Platform.runLater(new TemplatesUpdater(this, instances));


    }

    public void setStage(Stage stage) {
        this.stage = stage;
    }

    public void setGoalManager(RemoteGoalManager goalManager) {
        this.goalManager = goalManager;
        ContextMenu contextMenu = new ContextMenu();
        // The menu item is attached to the environment tree only.
        MenuItem item = new MenuItem("Edit Variables");
        item.setOnAction(event -> {
            try {
                FXMLLoader loader = new FXMLLoader();
                loader.setLocation(MainApplication.class.getResource("view/EditVarsDialog.fxml"));
                AnchorPane pane = loader.load();
                Stage dialogStage = new Stage();
                dialogStage.setTitle("Edit Variables");
                EditVarsController controller = loader.getController();
                // The dialog gets the envData map present now; later environment messages assign a
                // new map instead of changing this one.
                controller.initialize(goalManager, dialogStage, envData);
                Scene dialogScene = new Scene(pane);
                dialogScene.getStylesheets().add(MainApplication.class.getResource("view/application.css").toExternalForm());
                // initOwner must be called before the stage is shown; it ties the dialog to this
                // window.
                dialogStage.initOwner(stage);
                dialogStage.setScene(dialogScene);
                dialogStage.show();
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        });
        contextMenu.getItems().add(item);
        envTreeView.setContextMenu(contextMenu);
    }

    /**
     * Builds an expanded subtree named name with one child per entry, using the same flattening as
     * DataUpdater. For data {"a":{"value":{"value":1.0}},"b":2.0} it returns name with the leaves
     * "a=1.0" and "b=2.0".
     */
    public TreeItem<String> createNode(String name, LinkedTreeMap<String, Object> data) {
        TreeItem<String> rootItem = new TreeItem<>(name);
        data.keySet().forEach((key) -> {
            Object value = data.get(key);
            if (value instanceof LinkedTreeMap) {
                LinkedTreeMap<String, Object> childrenData = (LinkedTreeMap<String, Object>) value;
                // A single-entry map whose key is not "value" (a one-member struct or array)
                // recurses, and a "value" that is not a map is shown as it is.
                if (childrenData.size() == 1) {
                    if (childrenData.containsKey("value")) {
                        Object obj = childrenData.get("value");
                        if (obj instanceof LinkedTreeMap) {
                            LinkedTreeMap<String, Object> tempData = (LinkedTreeMap<String, Object>) obj;
                            if (tempData.containsKey("value")) {
                                rootItem.getChildren().add(new TreeItem<>(key + "=" + tempData.get("value")));
                            } else {
                                rootItem.getChildren().add(createNode(key, tempData));
                            }
                        } else {
                            rootItem.getChildren().add(new TreeItem<>(key + "=" + obj));
                        }
                    } else {
                        rootItem.getChildren().add(createNode(key, childrenData));
                    }
                } else {
                    // Maps with two or more entries always become subtrees, one level deeper.
                    rootItem.getChildren().add(createNode(key, childrenData));
                }
            } else {
                rootItem.getChildren().add(new TreeItem<>(key + "=" + value));

            }

        });
        rootItem.setExpanded(true);
        return rootItem;

    }

}
