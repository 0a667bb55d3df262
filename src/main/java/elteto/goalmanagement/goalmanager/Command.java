/*
 * Serializable message pairing a CommandType with any number of string arguments; the varargs
 * array is stored and returned without copying.
 */
package elteto.goalmanagement.goalmanager;

import java.io.Serializable;

public class Command implements Serializable{
	
	private static final long serialVersionUID = -1332359372163976446L;
	CommandType command;
	String[] data;
	
	public Command(CommandType command, String... data) {
		super();
		this.command = command;
		this.data = data;
	}

	public CommandType getCommand() {
		return command;
	}

	public String[] getData() {
		return data;
	}

}
