/*
 * Wraps a String as a validateable value of type String, set from the constructor argument.
 */
package de.bramezo.validation.objects;

import de.bramezo.validation.AbstractValidateableObject;

/**
 * A validateable String.
 */
public class VString extends AbstractValidateableObject<String>
{
    public VString(String value)
    {
        super(String.class);
        setValue(value);
    }
}
