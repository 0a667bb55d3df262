package tools;

public class GMLHelper {

	/**
	 * Brings typed text into the escaped form that model files use; &amp; goes first so the other
	 * escapes are not escaped again.
	 */
	public static String escapeHtml(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
