package elteto.types;

/**
 * A variable holding one number. The number sits in a cell of its own, so Gson writes a scalar as
 * {"value":{"value":N}}, the form the clients read.
 */
public abstract class Scalar implements UppaalType {

	static class Cell {
		Number value;
	}

	protected final Cell value = new Cell();

	@Override
	public Object getValue() {
		return value.value;
	}

	/** Assigns an Integer, Double or Boolean, converted to this kind. */
	public abstract void set(Object newValue);

	/** An Integer, Double or Boolean (1 or 0) as an int. */
	public static int toInt(Object o) {
		if (o instanceof Boolean) return ((Boolean) o) ? 1 : 0;
		return ((Number) o).intValue();
	}

	@Override
	public String toString() {
		return String.valueOf(getValue());
	}
}
