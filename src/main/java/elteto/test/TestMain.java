package elteto.test;

import elteto.engine.ElteToEngine;

public class TestMain {

	public static void main(String[] args) {
		try {
			// Runs the engine on a hard-coded model path; failures only print a stack trace.
			ElteToEngine engine = new ElteToEngine("/Users/example-user/Downloads/model.xml", 9000);
			engine.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
