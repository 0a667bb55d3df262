package elteto.types;

/**
 * An int[min,max]. It starts at 0 brought into its range and refuses a value outside it.
 */
public class BoundedInt extends Int {

	private final transient int min, max;

	public BoundedInt(int min, int max) {
		super(Math.max(min, Math.min(max, 0)));
		this.min = min;
		this.max = max;
	}

	@Override
	public void setValue(int newValue) {
		if (newValue < min || newValue > max) {
			throw new ArithmeticException("Value " + newValue + " out of range [" + min + "," + max + "]");
		}
		super.setValue(newValue);
	}

	public int getMin() {
		return min;
	}

	public int getMax() {
		return max;
	}

	@Override
	public BoundedInt copy() {
		BoundedInt c = new BoundedInt(min, max);
		c.setValue((Integer) getValue());
		return c;
	}
}
