/*
 * Wraps a List as a validateable value, passing List.class as the value type and adding size and
 * indexed access on top.
 */
package de.bramezo.validation.objects;

import de.bramezo.validation.AbstractValidateableObject;

import java.util.List;

/**
 * A validateable List. Its elements are read through size() and get(int); a null list has no
 * elements.
 */
public class VList<E> extends AbstractValidateableObject<List<E>>
{
    @SuppressWarnings("unchecked")
    public VList(List<E> value)
    {
        // List.class has the raw type Class<List>; casting through Class<?> turns it into
        // Class<List<E>> with an unchecked warning, which the annotation silences.
        super((Class<List<E>>) (Class<?>) List.class);
        setValue(value);
    }

    public int size()
    {
        return getValue() == null ? 0 : getValue().size();
    }

    public E get(int index)
    {
        return getValue().get(index);
    }
}
