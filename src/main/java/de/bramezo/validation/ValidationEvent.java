/*
 * Signals that a rule finished checking; its source is the value holder whose rule ran.
 */
package de.bramezo.validation;

import java.util.EventObject;

public class ValidationEvent extends EventObject
{
    public ValidationEvent(Object source)
    {
    	super(source);
    }
}
