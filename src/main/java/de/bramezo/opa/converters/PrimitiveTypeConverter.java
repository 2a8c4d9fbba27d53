/*
 * Passes values unchanged in both directions, so storing and reading see the same object.
 */
package de.bramezo.opa.converters;

import de.bramezo.opa.AbstractConverter;

public class PrimitiveTypeConverter extends AbstractConverter
{
    @Override
    public Object fromObject(Object object)
    {
        return object;
    }

    @Override
    public Object toObject(Object object)
    {
        return object;
    }
}
