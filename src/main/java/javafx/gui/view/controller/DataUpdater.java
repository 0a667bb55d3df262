/*
 * Rebuilds one template's tree view from a data message, run on the JavaFX thread through the data
 * handler that TemplatesUpdater installs. It needs the root item that TemplatesUpdater registered
 * under template.id. For the environment section it also rebuilds envData for the variable editor.
 * Keys that pass the filter become "name=value" leaves or createNode subtrees.
 */
package javafx.gui.view.controller;

import elteto.goalmanagement.mape.k.Knowledge;

import com.google.gson.internal.LinkedTreeMap;

import java.util.HashMap;

import javafx.gui.utility.TemplateData;
import javafx.scene.control.TreeItem;

class DataUpdater implements Runnable {

    final TemplatesUpdater updater;

    private final Object templateObject;

    DataUpdater(TemplatesUpdater updater, Object templateObject) {
        this.updater = updater;
        this.templateObject = templateObject;
    }
    @Override
    public void run() {
        TemplateData template = (TemplateData) templateObject;
        TreeItem<String> rootItem = updater.controller.rootItems.get(template.id);
        // Id -2 is the environment; its values are kept for the variable editor
        if (template.id == Knowledge.ENV_SECTION) {
            // A new map replaces the old one on every environment message, so names missing from
            // this message drop out.
            updater.controller.envData = new HashMap<>();
            template.data.keySet().forEach((key) -> {
                // Each entry must have the shape {"value":{"value":number}}, with the number
                // parsed by Gson as a Double; intValue truncates, so 12.7 is stored as 12.
                Double value = (Double) ((LinkedTreeMap<String, Object>) ((LinkedTreeMap<String, Object>) template.data.get(key)).get("value")).get("value");
                updater.controller.envData.put(key, value.intValue());
            });
        }
        // Old children are cleared so each message fully replaces the tree rather than appending
        // to it.
        rootItem.getChildren().clear();

        template.data.keySet().forEach(key -> {
            Object value = template.data.get(key);

            String filter = updater.controller.filterTextField.getText();

            // The match is a case-insensitive prefix test, and an empty filter shows every key;
            // with filter "te", "Temp" is kept but "ctemp" is not.
            if (filter.isEmpty() || !filter.isEmpty() && key.toLowerCase().startsWith(filter.toLowerCase())) {


                if (value instanceof LinkedTreeMap) {
                    LinkedTreeMap<String, Object> childrenData = (LinkedTreeMap<String, Object>) value;
                    // A single-entry map {"value":{"value":5.0}} becomes the leaf "key=5.0",
                    // {"value":7.0} becomes "key=7.0", and {"value":{...}} with no inner "value"
                    // becomes a subtree.
                    if (childrenData.size() == 1) {
                        if (childrenData.containsKey("value")) {
                            Object obj = childrenData.get("value");
                            if (obj instanceof LinkedTreeMap) {
                                LinkedTreeMap<String, Object> tempData = (LinkedTreeMap<String, Object>) obj;
                                if (tempData.containsKey("value")) {
                                    rootItem.getChildren().add(new TreeItem<>(key + "=" + tempData.get("value")));
                                } else {
                                    rootItem.getChildren().add(updater.controller.createNode(key, tempData));

                                }
                            } else {
                                rootItem.getChildren().add(new TreeItem<>(key + "=" + obj));
                            }
                        } else {
                            rootItem.getChildren().add(updater.controller.createNode(key, childrenData));
                        }
                    } else {
                        rootItem.getChildren().add(updater.controller.createNode(key, childrenData));
                    }
                } else {
                    rootItem.getChildren().add(new TreeItem<>(key + "=" + value));

                }
            }
        });
    }

}
