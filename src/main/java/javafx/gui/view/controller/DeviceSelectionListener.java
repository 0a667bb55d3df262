/*
 * Reacts to a device being picked in the device list: the pane's user data is taken as that
 * device's RemoteGoalManager and made current, then its model repository is requested.
 */
package javafx.gui.view.controller;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.gui.utility.RemoteGoalManager;
import javafx.scene.layout.AnchorPane;

class DeviceSelectionListener implements ChangeListener<AnchorPane> {

    final UpdateModelsController controller;

    DeviceSelectionListener(UpdateModelsController controller) {
        this.controller = controller;
    }

    @Override
    public void changed(ObservableValue<? extends AnchorPane> selectedItem, AnchorPane old_val, AnchorPane new_val) {
        controller.currentGoalManager = (RemoteGoalManager) selectedItem.getValue().getUserData();
        // The handler is set before the request so the reply is caught, and runLater moves the
        // list update onto the JavaFX thread.
        controller.currentGoalManager.modelRepositoryHandler = (object)
                -> Platform.runLater(new ModelRepositoryUpdate(this, object));
        controller.currentGoalManager.getModelRepository();
    }

}
