package elteto.goalmanagement;

/**
 * Receives the key of the adapted active model and the key of the model active before it.
 */
public interface ActiveModelProbe {
	
	public void activeModelAdapted(String activeKey, String previousKey);

}
