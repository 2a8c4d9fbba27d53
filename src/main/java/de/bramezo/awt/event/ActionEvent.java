/*
 * An event carrying its source and the action command string given at construction; the command is
 * returned unchanged, null included.
 */
package de.bramezo.awt.event;

import java.util.EventObject;

/**
 * An action of a button or text field, with the action command of its source.
 */
public class ActionEvent extends EventObject
{
	private String actionCommand;

	public ActionEvent(Object source, String actionCommand)
	{
		super(source);
		this.actionCommand = actionCommand;
	}

	public String getActionCommand()
	{
		return actionCommand;
	}
}
