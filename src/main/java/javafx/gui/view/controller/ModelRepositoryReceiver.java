/*
 * Handles the repository reply in the device view on the JavaFX thread: it stores the repository,
 * then asks for the active model key. When the key arrives, the matching model text is parsed into
 * a new GUI. Its template instances build the tabs, its drawing goes to the SwingNode, and later
 * transitions update that same drawing.
 */
package javafx.gui.view.controller;

import elteto.goalmanagement.mape.k.ModelRepository;

import gui.GUI;

import javafx.embed.swing.SwingNode;
import javafx.gui.utility.TransitionData;

import javax.swing.SwingUtilities;

class ModelRepositoryReceiver implements Runnable {

    final ViewDeviceController controller;

    private final Object repositoryObject;

    private final SwingNode swingNode;

    ModelRepositoryReceiver(ViewDeviceController controller, Object repositoryObject, SwingNode swingNode) {
        this.controller = controller;
        this.repositoryObject = repositoryObject;
        this.swingNode = swingNode;
    }
    @Override
    public void run() {
        controller.modelRepository = (ModelRepository) repositoryObject;
        // This is set before getActiveModelKey so the reply is handled; a key missing from the
        // repository still sets activeModel but builds nothing and installs no transition handler.
        controller.goalManager.activeModelKeyHandler = (obj) -> {
            String key = (String) obj;
            controller.activeModel = key;
            String modelContent = controller.modelRepository.get(key);
            if (modelContent != null) {
                GUI gui = new GUI();
                gui.setUppaalModel(modelContent);
                controller.setTemplates(gui.getInstances());
                SwingUtilities.invokeLater(new ModelPanelUpdater(this, gui, swingNode));
                controller.goalManager.transitionHandler = (ob) -> {
                    TransitionData transition = (TransitionData) ob;
                    SwingUtilities.invokeLater(new TransitionUpdater(this, gui, transition));
                };

            }

        };
        controller.goalManager.getActiveModelKey();
    }

}
