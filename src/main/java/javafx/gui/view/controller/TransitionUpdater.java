/*
 * Run on the Swing event thread for each reported transition, it moves the drawn current location
 * of the given template to the given location in that GUI.
 */
package javafx.gui.view.controller;

import gui.GUI;

import javafx.gui.utility.TransitionData;

class TransitionUpdater implements Runnable {

    final ModelRepositoryReceiver receiver;

    private final GUI gui;

    private final TransitionData transition;

    TransitionUpdater(ModelRepositoryReceiver receiver, GUI gui, TransitionData transition) {
        this.receiver = receiver;
        this.gui = gui;
        this.transition = transition;
    }
    @Override
    public void run() {
        gui.updateCurrentLocation(transition.templateId, transition.locationId);
    }

}
