/*
 * Run on the Swing event thread, it puts the model drawing built by a GUI into the view window's
 * SwingNode, inside a scroll pane.
 */
package javafx.gui.view.controller;

import gui.GUI;

import javafx.embed.swing.SwingNode;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

class ModelPanelUpdater implements Runnable {

    final ModelRepositoryReceiver receiver;

    private final GUI gui;

    private final SwingNode swingNode;

    ModelPanelUpdater(ModelRepositoryReceiver receiver, GUI gui, SwingNode swingNode) {
        this.receiver = receiver;
        this.gui = gui;
        this.swingNode = swingNode;
    }
    @Override
    public void run() {
        JPanel templatesPanel = gui.getTemplatesPanel();
        JScrollPane scrollPane = new JScrollPane();
        // Each scroll-bar arrow or wheel step moves 50 pixels.
        scrollPane.getVerticalScrollBar().setUnitIncrement(50);
        scrollPane.getHorizontalScrollBar().setUnitIncrement(50);
        scrollPane.setViewportView(templatesPanel);
        swingNode.setContent(scrollPane);
    }

}
