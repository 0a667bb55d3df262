package elteto.test;

import elteto.engine.ElteToEngine;

public class TestMain {

	public static void main(String[] args) {
		try {
			// Runs the engine on the model named by the first argument, by default a fixed path;
			// failures only print a stack trace.
			ElteToEngine engine = new ElteToEngine(args.length > 0 ? args[0] : "/Users/example-user/Downloads/model.xml", 9000);
			engine.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
