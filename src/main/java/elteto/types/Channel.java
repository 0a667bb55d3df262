package elteto.types;

/** A channel; its value is its id, unique within one model's data. */
public class Channel extends Scalar {

	private final transient boolean urgent, broadcast;

	public Channel(int id, boolean urgent, boolean broadcast) {
		this.value.value = id;
		this.urgent = urgent;
		this.broadcast = broadcast;
	}

	public boolean isUrgent() {
		return urgent;
	}

	public boolean isBroadcast() {
		return broadcast;
	}

	@Override
	public void set(Object newValue) {
		throw new IllegalArgumentException("A channel cannot be assigned");
	}

	@Override
	public Channel copy() {
		return this;
	}
}
