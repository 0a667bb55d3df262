package elteto.types;

/** Counts whole time units; the engine advances it. */
public class Clock extends Scalar {

	public Clock() {
		value.value = 0;
	}

	@Override
	public void set(Object newValue) {
		value.value = toInt(newValue);
	}

	public void tick() {
		value.value = (Integer) getValue() + 1;
	}

	@Override
	public Clock copy() {
		Clock c = new Clock();
		c.set(getValue());
		return c;
	}
}
