package elteto.engine;

/**
 * Callback that identifies a signal only by its integer channel id.
 */
public interface ChannelReceiver {
	/**
	 * Receives a signal
	 * @param channelId Id of used channel 
	 */
	public void receiveChannel(int channelId);
}
