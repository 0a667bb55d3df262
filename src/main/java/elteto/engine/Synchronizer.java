/*
 * Base for channel receivers: subclasses must implement receive, while readyToReceive returns true
 * by default and accepted does nothing.
 */
package elteto.engine;

import java.util.HashMap;

public abstract class Synchronizer {
	public boolean readyToReceive(int channelId) {
		return true;
	}

	public abstract void receive(int channelId, HashMap<String, Object> data);

	public void accepted(int channelId) {
	};
}
