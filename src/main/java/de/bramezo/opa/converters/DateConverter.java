/*
 * A Date goes to the database as a Timestamp with the same milliseconds, null stays null, and
 * values read back are cast to Date.
 */
package de.bramezo.opa.converters;

import de.bramezo.opa.AbstractConverter;

import java.sql.Timestamp;
import java.util.Date;

public class DateConverter extends AbstractConverter
{
    @Override
    public Object fromObject(Object object)
    {
        return object == null ? null : new Timestamp(((Date)object).getTime());
    }

    @Override
    public Object toObject(Object object)
    {
        // A Timestamp passes this cast because it extends Date.
        return (Date) object;
    }

}
