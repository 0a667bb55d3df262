/*
 * Rebuilds the device view for a newly active model on the JavaFX thread, queued by setTemplates.
 * It resets the globals and environment trees and replaces every template tab with one tree per
 * instance. Each root is registered in rootItems by id: 0 for globals, ENV_SECTION for the
 * environment, and the instance id for templates. Only then is the data handler installed, so
 * DataUpdater finds a root for each message.
 */
package javafx.gui.view.controller;

import elteto.goalmanagement.mape.k.Knowledge;

import java.util.HashMap;

import javafx.application.Platform;
import javafx.scene.control.Tab;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;

class TemplatesUpdater implements Runnable {

    private final HashMap<Integer, String> instances;

    final ViewDeviceController controller;

    TemplatesUpdater(ViewDeviceController controller, HashMap<Integer, String> instances) {
        this.controller = controller;
        this.instances = instances;
    }
    @Override
    public void run() {
        controller.stage.setTitle(controller.activeModel);
        // The first two tabs (globals and environment) are kept; template tabs are rebuilt
        if (controller.templatesTabPane.getTabs().size() > 2) {
            // remove(from, to) drops the range [2, size); with five tabs it removes three.
            controller.templatesTabPane.getTabs().remove(2, controller.templatesTabPane.getTabs().size());
        }
        TreeItem<String> globalsRootItem = new TreeItem<>();
        globalsRootItem.setExpanded(true);
        controller.globalsTreeView.setRoot(globalsRootItem);
        controller.globalsTreeView.setShowRoot(false);
        controller.rootItems.put(0, globalsRootItem);
        TreeItem<String> envRootItem = new TreeItem<>();
        envRootItem.setExpanded(true);
        controller.envTreeView.setRoot(envRootItem);
        controller.envTreeView.setShowRoot(false);
        controller.rootItems.put(Knowledge.ENV_SECTION, envRootItem);
        // Tabs follow the HashMap's iteration order of instance ids, which the map does not
        // promise to be sorted.
        instances.keySet().forEach((key) -> {
            Tab tab = new Tab();
            tab.setText(instances.get(key));
            controller.templatesTabPane.getTabs().add(tab);
            TreeView<String> treeView = new TreeView<>();
            tab.setContent(treeView);
            TreeItem<String> rootItem = new TreeItem<>();
            rootItem.setExpanded(true);
            treeView.setRoot(rootItem);
            treeView.setShowRoot(false);
            controller.rootItems.put(key, rootItem);
        });
        controller.goalManager.dataHandler = (object) -> Platform.runLater(new DataUpdater(this, object));
    }

}
