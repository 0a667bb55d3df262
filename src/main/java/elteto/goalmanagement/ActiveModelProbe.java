package elteto.goalmanagement;

/**
 * Receives the key and model string of an adapted active model.
 */
public interface ActiveModelProbe {
	
	public void activeModelAdapted(String activeKey, String activeModelString);

}
