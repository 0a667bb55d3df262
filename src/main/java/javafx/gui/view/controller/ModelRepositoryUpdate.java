/*
 * Refreshes the management window's model list with a repository reply, on the JavaFX thread,
 * listing every model name the repository holds.
 */
package javafx.gui.view.controller;

import elteto.goalmanagement.mape.k.ModelRepository;

class ModelRepositoryUpdate implements Runnable {

    final DeviceSelectionListener listener;

    private final Object repositoryObject;

    ModelRepositoryUpdate(DeviceSelectionListener listener, Object repositoryObject) {
        this.listener = listener;
        this.repositoryObject = repositoryObject;
    }
    @Override
    public void run() {
        listener.controller.modelListView.getItems().clear();
        // Stored so ModelSelectionListener can look up the text of a listed name.
        listener.controller.currentModels = (ModelRepository) repositoryObject;
        listener.controller.modelListView.getItems().addAll(listener.controller.currentModels.keySet());
    }

}
