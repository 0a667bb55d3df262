/*
 * Reacts to a model being picked in the management list: it shows the model's name and drawing and
 * rebinds the buttons to act on that model. Add and Edit both disable the left buttons and enable
 * file selection. A chosen file is read into currentModelContent and shown, after which Save sends
 * it under the name in the text field.
 */
package javafx.gui.view.controller;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.stage.FileChooser;

class ModelSelectionListener implements ChangeListener<String> {

    final UpdateModelsController controller;

    ModelSelectionListener(UpdateModelsController controller) {
        this.controller = controller;
    }

    @Override
    public void changed(ObservableValue<? extends String> selectedItem, String old_val, String new_val) {
        if (selectedItem != null) {
            controller.setLeftButtonsDisable(false);
            String modelName = selectedItem.getValue();
            controller.nameTextField.setText(modelName);
            controller.setModelContent(controller.currentModels.get(modelName));
            // setOnAction replaces the previous handler, so every button acts on the most recently
            // selected model.
            controller.addButton.setOnAction(event
                    -> {
                controller.setLeftButtonsDisable(true);
                controller.selectModelButton.setDisable(false);
            });
            controller.editButton.setOnAction(event
                    -> {
                controller.setLeftButtonsDisable(true);
                controller.selectModelButton.setDisable(false);
            });
            controller.removeButton.setOnAction(event
                    -> {
                controller.setLeftButtonsDisable(true);
                // Deletes by the name captured at selection, not by the text field.
                controller.currentGoalManager.deleteModel(modelName);
            });
            controller.selectModelButton.setOnAction(event
                    -> {
                FileChooser fileChooser = new FileChooser();
                fileChooser.setTitle("Select model");
                FileChooser.ExtensionFilter extension = new FileChooser.ExtensionFilter("Uppaal XML file((*.xml)", "*.xml");
                fileChooser.getExtensionFilters().add(extension);
                File file = fileChooser.showOpenDialog(controller.stage);
                if (file != null) {
                    try {
                        // The bytes are decoded with the platform default charset; a read failure
                        // is only printed, leaving the earlier content in place.
                        controller.currentModelContent = new String(Files.readAllBytes(file.toPath()));
                        // runLater queues the display until this handler returns.
                        Platform.runLater(new ModelFileLoader(this));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            });
            controller.saveButton.setOnAction(event
                    -> {
                controller.setRightButtonsDisable(true);
                // Uses the text field, so an edited name saves the content under that name.
                controller.currentGoalManager.updateModel(controller.nameTextField.getText(), controller.currentModelContent);
            });
            controller.cancelButton.setOnAction(event
                    -> {
                controller.setRightButtonsDisable(true);
            });
        }
    }

}
