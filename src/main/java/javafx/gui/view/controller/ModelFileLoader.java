/*
 * Queued after a model file is read, it shows the file's text in the model pane and enables Save
 * and Cancel for it.
 */
package javafx.gui.view.controller;

class ModelFileLoader implements Runnable {

    final ModelSelectionListener listener;

    ModelFileLoader(ModelSelectionListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.controller.setModelContent(listener.controller.currentModelContent);
        listener.controller.saveButton.setDisable(false);
        listener.controller.cancelButton.setDisable(false);
    }
}
