package javafx.gui.utility;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Outcome of a dialog: whether OK was pressed and the entered values in the order added.
 */
public class DialogResult {
	private boolean ok;
	private final List<String> values = new ArrayList<String>();

	public void setOK() {
		ok = true;
	}

	public boolean isOK() {
		return ok;
	}

	public void addValues(String... values) {
		this.values.addAll(Arrays.asList(values));
	}

	public List<String> getValues() {
		return values;
	}
}
