/*
 * Forwards model changes to the engine: changeModel passes the model string straight to
 * updateModel, and addGlobalData returns false when adding global data throws an IOException or
 * RecognitionException, and true otherwise.
 */
package elteto.adaptation;

import elteto.engine.ElteToEngine;

import java.io.IOException;

import org.antlr.runtime.RecognitionException;

public class ActiveModelEffector {

	ElteToEngine engine;
	
	public ActiveModelEffector(ElteToEngine engine) {
		this.engine = engine;
	}

	public void changeModel(String model){
		this.engine.updateModel(model);
	}
	
	public boolean addGlobalData(String xmlModel){
		try {
			this.engine.addGlobalDataOfModel(xmlModel);
		} catch (IOException | RecognitionException e) {
			return false;
		}
		return true;
	}
	
	
}
