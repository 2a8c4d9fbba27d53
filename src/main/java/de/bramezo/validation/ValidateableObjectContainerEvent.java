/*
 * Reports a change in a container's children by carrying the removed and the added container,
 * either of which may be null.
 */
package de.bramezo.validation;

import java.util.EventObject;

public class ValidateableObjectContainerEvent extends EventObject {

	private ValidateableObjectContainer newContainer;
	private ValidateableObjectContainer oldContainer;
	
    public ValidateableObjectContainerEvent(Object source, ValidateableObjectContainer oldContainer, ValidateableObjectContainer newContainer)
    {
    	super(source);
    	
    	this.newContainer = newContainer;
    	this.oldContainer = oldContainer;
    }

    /**
     * Both flags can be true at once, for example old B and new C for a replacement; the adapters
     * then handle both the removal and the addition.
     */
    public boolean isContainerAdded() {
    	return newContainer != null;
    }

    public boolean isContainerRemoved() {
    	return oldContainer != null;
    }

    public ValidateableObjectContainer getNewContainer()
    {
		return newContainer;
	}

    public ValidateableObjectContainer getOldContainer()
    {
		return oldContainer;
	}
}
