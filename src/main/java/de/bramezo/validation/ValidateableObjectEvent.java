/*
 * Carries the removed and the added value holder of a change; a null side means nothing was
 * removed or added on that side.
 */
package de.bramezo.validation;

import java.util.EventObject;

/**
 * An ObjectEvent : a ValidateableObject was added or removed
 *
 */
public class ValidateableObjectEvent extends EventObject
{
    private ValidateableObject<?> newObject;
    private ValidateableObject<?> oldObject;

    public ValidateableObjectEvent(Object source, ValidateableObject<?> oldObject, ValidateableObject<?> newObject) {
        super(source);

        this.newObject = newObject;
        this.oldObject = oldObject;
    }

    /**
     * When both sides are non-null, isAdded and isRemoved are true together.
     */
    public boolean isAdded() {
        return newObject != null;
    }

    public boolean isRemoved() {
        return oldObject != null;
    }
}
