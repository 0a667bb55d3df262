/*
 * A double-valued scalar: set stores a Boolean through toInt and any other value as a Number's
 * double.
 */
package elteto.types;

public class UppaalDouble extends Scalar {

	public UppaalDouble(double value) {
		this.value.value = value;
	}

	@Override
	public void set(Object newValue) {
		value.value = newValue instanceof Boolean ? toInt(newValue) : ((Number) newValue).doubleValue();
	}

	@Override
	public UppaalDouble copy() {
		return new UppaalDouble((Double) getValue());
	}
}
