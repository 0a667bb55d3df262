/*
 * Unchecked exception that carries only a message string, so callers need not declare it.
 */
package elteto.engine;

public class DeadlockException extends RuntimeException{

	public DeadlockException(String msg){super(msg);}
		
}
