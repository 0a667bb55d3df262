/*
 * Single-method callback that takes an untyped object, usable as a lambda.
 */
package javafx.gui.utility;

@FunctionalInterface
public interface Handler{
	void handle(Object o);
}
