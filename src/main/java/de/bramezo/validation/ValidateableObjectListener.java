/*
 * Callbacks for containers of validateable objects: one for a changed object and one for a changed
 * container, each with its own event type.
 */
package de.bramezo.validation;

/**
 * Listens to a ValidateableObjectContainer for added or removed objects and containers.
 */
public interface ValidateableObjectListener
{
    public void validateableObjectChanged(ValidateableObjectEvent evt);

    public void validateableObjectContainerChanged(ValidateableObjectContainerEvent evt);
}
