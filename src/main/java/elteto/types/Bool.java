package elteto.types;

/** Holds 0 or 1; expressions read it as a Boolean. */
public class Bool extends Scalar {

	public Bool(boolean value) {
		this.value.value = value ? 1 : 0;
	}

	@Override
	public void set(Object newValue) {
		value.value = toInt(newValue) != 0 ? 1 : 0;
	}

	public boolean isTrue() {
		return (Integer) getValue() != 0;
	}

	@Override
	public Bool copy() {
		return new Bool(isTrue());
	}
}
