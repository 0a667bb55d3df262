/*
 * Controller of the model management window. setDevices must run after FXML injection, since it
 * adds the device list to devicesPane and attaches the two selection listeners. Picking a device
 * loads its model names; picking a model shows it and rebinds the buttons. The fields hold the
 * state those listeners share: the current goal manager, its repository and the last file text
 * read.
 */
package javafx.gui.view.controller;

import elteto.goalmanagement.mape.k.ModelRepository;

import gui.GUI;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.collections.ObservableList;
import javafx.embed.swing.SwingNode;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.gui.utility.RemoteGoalManager;
import javafx.scene.control.Button;
import javafx.scene.control.ListView;
import javafx.scene.control.TextField;
import javafx.scene.layout.AnchorPane;
import javafx.stage.Stage;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

public class UpdateModelsController implements Initializable {
    Stage stage;
    @FXML
    AnchorPane devicesPane;
    @FXML
    ListView<String> modelListView;
    @FXML
    Button addButton;
    @FXML
    Button editButton;
    @FXML
    Button removeButton;
    @FXML
    Button selectModelButton;
    @FXML
    Button saveButton;
    @FXML
    Button cancelButton;
    @FXML
    TextField nameTextField;
    @FXML
    AnchorPane modelPane;
    RemoteGoalManager currentGoalManager;
    ModelRepository currentModels;
    /**
     * Starts empty and holds the text of the last file read, which Save sends.
     */
    String currentModelContent="";

    /**
     * Nothing is set up here; listeners are attached in setDevices once the device panes are
     * known.
     */
    @Override
    public void initialize(URL location, ResourceBundle resources) {
    }

    public void setDevices(ObservableList<AnchorPane> devices) {
        ListView<AnchorPane> deviceListView = new ListView(devices);
        // Zero anchors on all four sides stretch the list to fill devicesPane.
        AnchorPane.setLeftAnchor(deviceListView, 0.0);
        AnchorPane.setRightAnchor(deviceListView, 0.0);
        AnchorPane.setTopAnchor(deviceListView, 0.0);
        AnchorPane.setBottomAnchor(deviceListView, 0.0);
        devicesPane.getChildren().add(deviceListView);
        deviceListView.getSelectionModel().selectedItemProperty().addListener(new DeviceSelectionListener(this));
        modelListView.getSelectionModel().selectedItemProperty().addListener(new ModelSelectionListener(this));
    }


    /**
     * Each call adds its own SwingNode to modelPane; a null model gives it no content.
     */
    final void setModelContent(String modelContent) {
        SwingNode swingNode = new SwingNode();
        AnchorPane.setLeftAnchor(swingNode, 0.0);
        AnchorPane.setRightAnchor(swingNode, 0.0);
        AnchorPane.setTopAnchor(swingNode, 0.0);
        AnchorPane.setBottomAnchor(swingNode, 0.0);
        modelPane.getChildren().add(swingNode);
        // The Swing panel is built on the Swing event thread, as Swing components require.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                if (modelContent == null) {
                    swingNode.setContent(null);
                } else {
                    GUI gui = new GUI();
                    gui.setUppaalModel(modelContent);
                    JPanel templatesPanel = gui.getTemplatesPanel();
                    JScrollPane scrollPane = new JScrollPane();
                    scrollPane.getVerticalScrollBar().setUnitIncrement(50);
                    scrollPane.getHorizontalScrollBar().setUnitIncrement(50);
                    scrollPane.setViewportView(templatesPanel);
                    swingNode.setContent(scrollPane);
                }
            }
        });

    }

    public void setStage(Stage stage) {
        this.stage = stage;
    }

    /**
     * true disables Add, Edit and Remove; false enables them.
     */
    final void setLeftButtonsDisable(boolean value) {
        addButton.setDisable(value);
        editButton.setDisable(value);
        removeButton.setDisable(value);

    }

    /**
     * true disables Select model, Save and Cancel; false enables them.
     */
    final void setRightButtonsDisable(boolean value) {
        selectModelButton.setDisable(value);
        saveButton.setDisable(value);
        cancelButton.setDisable(value);
    }

}
