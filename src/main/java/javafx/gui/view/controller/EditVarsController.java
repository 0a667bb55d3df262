package javafx.gui.view.controller;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import javafx.fxml.FXML;
import javafx.gui.utility.RemoteGoalManager;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.layout.GridPane;
import javafx.stage.Stage;

/**
 * Controller for EditVarsDialog: one row per environment variable, its value editable; Save sends
 * all values to the device and closes the dialog.
 */
public class EditVarsController {

    @FXML
    GridPane varsGridPane;

    RemoteGoalManager goalManager;
    Stage stage;
    /**
     * Value fields by variable name, in name order.
     */
    Map<String, TextField> fields = new TreeMap<>();

    public void initialize(RemoteGoalManager goalManager, Stage stage, HashMap<String, Integer> envData) {
        this.goalManager = goalManager;
        this.stage = stage;
        fields.clear();
        varsGridPane.getChildren().clear();
        envData.forEach((name, value) -> fields.put(name, new TextField(String.valueOf(value))));
        int row = 0;
        for (Map.Entry<String, TextField> entry : fields.entrySet()) {
            varsGridPane.addRow(row++, new Label(entry.getKey()), entry.getValue());
        }
    }

    @FXML
    void save() {
        HashMap<String, Integer> envData = new HashMap<>();
        fields.forEach((name, field) -> envData.put(name, Integer.valueOf(field.getText().trim())));
        goalManager.updateEnvData(envData);
        stage.close();
    }
}
