/*
 * Holds an unbounded int; set routes every assignment through setValue, so a subclass that
 * overrides setValue checks each one.
 */
package elteto.types;

public class Int extends Scalar {

	public Int() {
		this(0);
	}

	public Int(int value) {
		this.value.value = value;
	}

	public void setValue(int newValue) {
		value.value = newValue;
	}

	@Override
	public void set(Object newValue) {
		setValue(toInt(newValue));
	}

	@Override
	public Int copy() {
		return new Int((Integer) getValue());
	}
}
