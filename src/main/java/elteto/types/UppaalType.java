package elteto.types;

/**
 * A variable of a model. Scalars give an Integer (int, bounded int, bool as 0 or 1, clock, channel
 * id) or a Double; arrays and structs give themselves.
 */
public interface UppaalType {

	public Object getValue();

	/** A new variable of the same kind holding the same value. */
	public UppaalType copy();
}
