/*
 * Runnable that, when run, calls the synchronizer's receive once with its channel id and data; any
 * exception is printed to standard output and standard error and is not rethrown.
 */
package elteto.engine;

import java.util.HashMap;

public class Receiver implements Runnable {
	int chanId;
	Synchronizer synchronizer;
	HashMap data;

	public Receiver(int chanId, Synchronizer synchronizer,
			HashMap data) {
		this.chanId = chanId;
		this.synchronizer = synchronizer;
		this.data = data;
	}

	public void run() {
		try {
			this.synchronizer.receive(chanId, data);
		} catch (Exception ex) {
			ex.printStackTrace(System.out);
			ex.printStackTrace();
		}
	}
}
